/*
 * updateConsentStatus first writes the status to the alliance_privacy preferences. It then
 * notifies the observers registered for that exact key, and then every all-category observer
 * together with the key. consentStatusMap reads the whole preference file back on each access and
 * casts each value to Int. Observers are held in memory with no way to remove them, and
 * registering the same observer twice makes it hear each change twice.
 */
package com.vallavel.alliance.sys.privacy.util

import android.content.Context
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.privacy.interfaces.PrivacySettingObserver

/** Consent status (0 = revoked) per category or SDK id, kept in preferences; observers hear each change. */
object AlliancePrivacyUtil {
    private val guidObservers = mutableMapOf<String, MutableList<PrivacySettingObserver>>()
    private val categoryObservers = mutableListOf<PrivacySettingObserver>()

    private val preferences
        get() = CoreModule.appContext.getSharedPreferences("alliance_privacy", Context.MODE_PRIVATE)

    val consentStatusMap: Map<String, Int>
        get() = preferences.all.mapValues { it.value as Int }

    fun registerObserverForPrivacyGUIDUpdates(guid: String, observer: PrivacySettingObserver) {
        guidObservers.getOrPut(guid) { mutableListOf() }.add(observer)
    }

    fun registerObserverForAllPrivacyCategoryUpdates(observer: PrivacySettingObserver) {
        categoryObservers.add(observer)
    }

    fun updateConsentStatus(key: String, status: Int) {
        preferences.edit().putInt(key, status).apply()
        guidObservers[key]?.forEach { it.onPrivacySettingChanged(status) }
        categoryObservers.forEach { it.onPrivacyCategorySettingChanged(key, status) }
    }
}
