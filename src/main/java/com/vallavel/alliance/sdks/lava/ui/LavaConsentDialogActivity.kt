/*
 * Hosts the privacy dialog and nothing else. It logs that consent was insufficient for the
 * feature, shows the dialog over itself, and closes once the dialog's dismiss callback runs.
 */
package com.vallavel.alliance.sdks.lava.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vallavel.alliance.sys.logging.LogStash
import com.vallavel.alliance.sys.util.android.DialogUtils

class LavaConsentDialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The log entry is written on every creation, before the dialog appears.
        LogStash.i(
            log = "Launching OneTrust Alert Box because consent flag is insufficient to access the Feature. We received the callback event.",
            sdk = "Lava",
            event = "Lava",
            fileName = javaClass.simpleName
        )

        // Close the activity once the privacy dialog is dismissed
        DialogUtils.showPrivacyDialog(this) {
            finish()
        }
    }
}
