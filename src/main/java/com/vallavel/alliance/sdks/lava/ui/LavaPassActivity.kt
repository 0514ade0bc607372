/*
 * Opens a Lava member pass from the URI that launched the activity by passing it to the Lava SDK's
 * deep-link handler. On success, it records a screen-viewed analytics action and finishes. On
 * failure, it logs an error and shows the privacy dialog, but only when the environment includes
 * oneTrust; it then finishes when that dialog is dismissed.
 */
package com.vallavel.alliance.sdks.lava.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.extensions.dispatchMainThread
import com.vallavel.alliance.sys.logging.LogStash
import com.vallavel.alliance.sys.redux.actions.ScreenViewedAnalyticsAction
import com.vallavel.alliance.sys.util.android.DialogUtils
import com.lava.lavasdk.Lava
import com.lava.lavasdk.ResultListener

class LavaPassActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is the full data URI of the launching intent; without one, no SDK call is made.
        val dataString = intent.dataString
        if (dataString != null) {
            Lava.instance.handleDeepLink(this, dataString, object : ResultListener {
                override fun onResult(
                    success: Boolean,
                    message: String
                ) {
                    if (!success) {

                        // With the oneTrust flag off, nothing in this failure branch runs.
                        if (CoreModule.env.includes.oneTrust) {
                            LogStash.e(
                                "Lava Pass Failed To Load - $message",
                                "LavaProvider.kt",
                                "launch",
                                "Lava",
                                "Lava Pass Launch Failed",
                                "Lava",
                                data = mapOf("message" to message)
                            )

                            // A plain this here would be the anonymous ResultListener, so the
                            // activity is named explicitly.
                            DialogUtils.showPrivacyDialog(this@LavaPassActivity) {
                                finish()
                            }
                        }


                    } else {
                        // The analytics action goes to the main store on the main thread before
                        // the activity closes.
                        CoreModule.mainStore.dispatchMainThread(ScreenViewedAnalyticsAction(title = "Lava Member Pass"))
                        finish()
                    }
                }
            })
        }
    }
}
