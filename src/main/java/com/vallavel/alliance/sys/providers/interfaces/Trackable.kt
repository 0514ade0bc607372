package com.vallavel.alliance.sys.providers.interfaces

import com.vallavel.alliance.data.models.extras.AnalyticsLogging
import timber.log.Timber

data class TrackedEvent(val event: String, val parameters: Map<String, String>?)

interface Trackable {
    /** The partner's event for eventName from the mapping, with the partner tag added; null when unmapped. */
    fun evaluate(
        eventName: String,
        parameters: Map<String, String>,
        mapping: Map<String, String>,
        partnerTag: String,
        analyticsLogging: AnalyticsLogging,
    ): TrackedEvent? {
        val partnerEvent = mapping[eventName] ?: return null
        if (analyticsLogging.enabled) Timber.v("${analyticsLogging.direction} $eventName -> $partnerEvent ($partnerTag)")
        return TrackedEvent(partnerEvent, parameters + ("partner_tag" to partnerTag))
    }
}
