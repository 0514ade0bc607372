/*
 * Creates a push provider's channels; FCMProviderManager calls it on registration.
 */
package com.vallavel.alliance.sys.providers.interfaces.messaging

interface NotificationChannelManager {
    fun createNotificationChannels()
}
