package com.vallavel.alliance.sdks.lava.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vallavel.alliance.sys.util.android.safeLaunchUrl

/** Opens the deeplink of a Lava notification that was tapped. */
class LavaDeeplinkBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.safeLaunchUrl(intent.getStringExtra("deeplink"))
    }
}
