package com.vallavel.alliance.sdks.lava.providers

import com.lava.lavasdk.ResultListener
import timber.log.Timber

/** Logs Lava's answer to a consent change. */
class PrivacyResultListener : ResultListener {
    override fun onResult(success: Boolean, message: String) {
        Timber.v("OneTrust-Lava consent update ($success): $message")
    }
}
