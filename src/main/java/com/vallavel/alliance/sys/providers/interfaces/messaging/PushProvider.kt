/*
 * A push messaging partner as FCMProviderManager sees it. It claims messages through
 * canHandleMessage, receives tokens, and serves inbox data to the screens. providerKey is its
 * identity at registration, and supportsInboxCount decides whether the splash adds its unread
 * count.
 */
package com.vallavel.alliance.sys.providers.interfaces.messaging

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.vallavel.alliance.data.models.extras.InboxMessage
import com.vallavel.alliance.data.models.extras.PushTrackingModel
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.extensions.dispatchMainThread

interface PushProvider {
    var isMainProvider: Boolean
    var supportsInboxCount: Boolean
    var notificationChannelManager: NotificationChannelManager
    var providerKey: String

    fun onTokenRefresh(token: String)

    fun canHandleMessage(message: RemoteMessage): Boolean

    fun onMessageReceived(message: RemoteMessage)

    fun getUnreadMessageCount(callback: (Int) -> Unit)

    suspend fun getInboxMessages(containerName: String): List<InboxMessage>

    fun markAllMessagesAsRead()

    fun deleteMessage(message: InboxMessage)

    fun handleInboxMessageClicked(context: Context, message: InboxMessage)

    fun trackInboxMessagesViewed(messages: List<InboxMessage>)

    fun trackInboxMessageClicked(message: InboxMessage)

    /**
     * Dispatches the model into the main store on the main thread, where appReducer turns it into
     * a push_received tracking event.
     */
    fun trackPush(model: PushTrackingModel) = dispatchMainThread(CoreModule.mainStore, model)
}
