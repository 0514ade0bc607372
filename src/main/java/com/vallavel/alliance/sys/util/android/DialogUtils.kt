/*
 * Builds the consent dialog from two parallel string arrays, matched by index:
 * privacy_category_keys supplies the preference keys and privacy_category_labels the shown labels.
 */
package com.vallavel.alliance.sys.util.android

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.vallavel.alliance.R
import com.vallavel.alliance.sys.privacy.util.AlliancePrivacyUtil

object DialogUtils {
    /** The consent dialog: one switch per privacy category; saving stores each status, then onDismiss runs. */
    fun showPrivacyDialog(activity: Activity, onDismiss: () -> Unit) {
        val keys = activity.resources.getStringArray(R.array.privacy_category_keys)
        val statuses = AlliancePrivacyUtil.consentStatusMap
        // A category with no stored status starts unchecked, as does one stored as 0; any other
        // number starts checked.
        val checked = BooleanArray(keys.size) { (statuses[keys[it]] ?: 0) != 0 }
        AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_title)
            .setMultiChoiceItems(R.array.privacy_category_labels, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.privacy_save) { _, _ ->
                keys.forEachIndexed { i, key -> AlliancePrivacyUtil.updateConsentStatus(key, if (checked[i]) 1 else 0) }
            }
            .setOnDismissListener { onDismiss() }
            .show()
    }
}
