/*
 * Consent-change callbacks; each has a default, so implementers override only what they need.
 */
package com.vallavel.alliance.sys.privacy.interfaces

interface PrivacySettingObserver {
    fun onPrivacySettingChanged(status: Int) {}

    fun getCurrentSDKPrivacyStatus(): String = ""

    fun onPrivacyCategorySettingChanged(category: String, status: Int) {}
}
