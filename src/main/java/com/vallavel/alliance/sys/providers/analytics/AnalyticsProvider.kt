/*
 * Both maps drop entries whose value is null, so keys with unset values never reach partners.
 */
package com.vallavel.alliance.sys.providers.analytics

import com.vallavel.alliance.sys.redux.state.PurchaseState
import com.vallavel.alliance.sys.redux.state.TrackingState

/** Turns tracking and purchase state into an event name and its parameters. */
class AnalyticsProvider {
    fun buildEventName(state: TrackingState): String? = state.event?.let(::eventName)

    fun buildEventName(state: PurchaseState): String? = state.event?.let(::eventName)

    /**
     * The source is added last, so it replaces any parameter already named source.
     */
    fun trackingEventMapAsStrings(state: TrackingState): Map<String, String> =
        asStrings(state.parameters + ("source" to state.source))

    fun purchaseEventMapAsStrings(state: PurchaseState): Map<String, String> = asStrings(state.parameters)

    /**
     * Trims, lowercases, and turns each run of non-word characters into one underscore. For
     * example, " Partner Clicked!" becomes "partner_clicked_".
     */
    private fun eventName(event: String) = event.trim().lowercase().replace(Regex("\\W+"), "_")

    private fun asStrings(parameters: Map<String, String?>): Map<String, String> =
        parameters.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
}
