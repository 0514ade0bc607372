package com.vallavel.alliance

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.vallavel.alliance.sys.providers.FCMProviderManager

class AllianceMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) = FCMProviderManager.onMessageReceived(message)

    override fun onNewToken(token: String) = FCMProviderManager.onNewToken(token)
}
