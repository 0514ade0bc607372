package com.vallavel.alliance.data.models.extras

import com.vallavel.alliance.constants.AnalyticsDirection
import com.vallavel.alliance.sys.providers.constants.MessageProvider
import org.rekotlin.Action
import java.util.Date

data class InboxMessage(
    val id: String?,
    val title: String,
    val body: String?,
    val read: Boolean,
    val deeplink: String?,
    val provider: MessageProvider,
    val createdAt: Date,
    val containerName: String,
)

/** What a push provider did with a push; dispatched to the store as an action. */
data class PushTrackingModel(
    val provider: String,
    val title: String?,
    val details: String,
    val shown: Boolean,
    val shownError: String?,
    val payload: Map<String, String>,
) : Action

data class AnalyticsLogging(val enabled: Boolean, val direction: AnalyticsDirection)
