package com.vallavel.alliance.sdks.lava.providers

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.vallavel.alliance.sdks.lava.R
import com.vallavel.alliance.sys.providers.interfaces.messaging.NotificationChannelManager

/** The channel that Lava's notifications are posted on. */
class LavaNotificationChannelManager(private val context: Application) : NotificationChannelManager {
    override fun createNotificationChannels() {
        val channel = NotificationChannel("lava", context.getString(R.string.lava_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
}
