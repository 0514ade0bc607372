package com.vallavel.alliance.sdks.cue.providers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.vallavel.alliance.sdks.cue.R
import com.vallavel.alliance.sys.debug.base.data.SdkInformation
import com.vallavel.alliance.sys.logging.LogStash
import com.vallavel.alliance.sys.privacy.interfaces.PrivacySettingObserver
import com.vallavel.alliance.sys.privacy.util.AlliancePrivacyUtil
import com.vallavel.alliance.sys.providers.ProviderManager
import com.vallavel.alliance.sys.providers.ResourceProvider
import com.vallavel.alliance.sys.providers.interfaces.DeepLinkable
import com.vallavel.alliance.sys.providers.interfaces.LaunchableSdkProvider
import com.selrodor.live.CUEActivity
import timber.log.Timber

/**
 * Private constructor: instances come only from init, which registers the same instance under two
 * keys.
 */
class SelroDorProvider private constructor(context: Context) : LaunchableSdkProvider, DeepLinkable {

    /**
     * Only the application context is kept, so this provider, held by ProviderManager, never
     * retains an activity.
     */
    private val mContext: Context = context.applicationContext

    /**
     * Starts false, so until the observer reports a status, every launch passes privacy as false.
     */
    private var mConsentStatus = false

    private val mPrivacySettingObserver: PrivacySettingObserver = object : PrivacySettingObserver {
        override fun onPrivacySettingChanged(status: Int) {
            updateSDKConsent(status)
        }

        override fun getCurrentSDKPrivacyStatus(): String {
            return if (mConsentStatus) "Consented" else "Revoked"
        }
    }

    init {
        // Registering in init attaches the observer before ProviderManager can hand this instance
        // out.
        AlliancePrivacyUtil.registerObserverForPrivacyGUIDUpdates("cue", mPrivacySettingObserver)
    }

    private fun updateSDKConsent(status: Int) {
        LogStash.d(
            "Updating Consent Status for cue to $status",
            "SelroDorProvider.kt",
            "updateSDKConsent",
            "OneTrust",
            "Consent Updated",
            "OneTrust",
        )
        // Only 0 counts as revoked; any other status, including negative values, counts as
        // consent.
        if (status == 0) {
            Timber.v("OneTrust-CUE onPrivacyStatusChanged $status = Disabled")
            mConsentStatus = false
        } else {
            Timber.v("OneTrust-CUE onPrivacyStatusChanged $status = Enabled")
            mConsentStatus = true
        }
    }

    companion object {

        /**
         * Initializes the provider for use in the application.
         *
         * @param context the Android context in which the provider will be initialised; its application context is kept.
         */
        @JvmStatic
        fun init(context: Context) {
            val selroDorProvider = SelroDorProvider(context)

            // register `selroDor` as an SdkProvider with the Alliance SDK and give it the SelroDorProvider provider to help it fulfill its duties
            ProviderManager.addSdkProvider("selrodor", selroDorProvider)

            // Start listening to deep link requests to launch the `selroDor` SDK. Use the SelroDorProvider provider to help fulfill that request
            ProviderManager.registerDeepLinkable("cue_audio_launcher", selroDorProvider)
        }
    }

    override fun launch(context: Context?, args: Bundle?) {
        // With a null context nothing is launched and nothing is logged.
        context?.let { activity ->

            val intent = Intent(activity, CUEActivity::class.java).apply {

                putExtra("arg:api_key", ResourceProvider.getString(R.string.CUE_AUDIO_API_KEY))
                putExtra("arg:enable_navigation_menu", true)
                // Consent is read when the intent is built, so a later change does not reach a
                // screen that is already open.
                putExtra("arg:privacy", mConsentStatus)
            }

            activity.startActivity(intent)
        }
    }

    override fun handleDeepLink(context: Context?, uri: Uri, args: Bundle) {
        // The uri is not read, so every deep link to this key opens the same screen.
        launch(context, args)
    }

    override fun getSdkInformation(): MutableList<SdkInformation> {
        val list: MutableList<SdkInformation> = ArrayList()
        list.add(SdkInformation("Cue Audio", "3.x"))
        return list
    }
}
