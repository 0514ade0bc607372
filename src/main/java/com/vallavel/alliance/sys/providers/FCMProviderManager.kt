/*
 * Registration keeps at most one entry per providerKey: a new registration replaces the old one
 * and creates the provider's notification channels. pushProviders re-sorts on each read, and equal
 * priorities keep their registration order because sortedBy is stable. A message goes only to the
 * first provider that claims it, while a new token goes to every provider.
 */
package com.vallavel.alliance.sys.providers

import com.google.firebase.messaging.RemoteMessage
import com.vallavel.alliance.sys.providers.interfaces.messaging.PushProvider
import timber.log.Timber

/** Hands pushes and token changes to the push providers, the lowest priority number asked first. */
object FCMProviderManager {
    private val receivers = mutableListOf<Pair<Int, PushProvider>>()

    val pushProviders: List<PushProvider>
        get() = receivers.sortedBy { it.first }.map { it.second }

    fun registerReceiverWithPriority(priority: Int, provider: PushProvider) {
        receivers.removeAll { it.second.providerKey == provider.providerKey }
        receivers.add(priority to provider)
        provider.notificationChannelManager.createNotificationChannels()
    }

    fun onMessageReceived(message: RemoteMessage) {
        val provider = pushProviders.firstOrNull { it.canHandleMessage(message) }
        if (provider == null) Timber.w("No push provider handles message ${message.messageId}")
        provider?.onMessageReceived(message)
    }

    fun onNewToken(token: String) = pushProviders.forEach { it.onTokenRefresh(token) }
}
