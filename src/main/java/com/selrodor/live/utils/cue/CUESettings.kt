package com.selrodor.live.utils.cue

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import com.selrodor.live.R
import java.io.Serializable

/** The onboarding state, kept in preferences: accepted terms and skipped permissions. */
class CUESettings private constructor(private val preferences: SharedPreferences) {
    /** One onboarding page: its text and the permissions of its group. */
    class PermissionPage(@StringRes val title: Int, val permissions: Array<String>) : Serializable

    var isTermsAccepted: Boolean
        get() = preferences.getBoolean("terms_accepted", false)
        set(value) = preferences.edit().putBoolean("terms_accepted", value).apply()

    private val skipped: Set<String>
        get() = preferences.getStringSet("skipped", null).orEmpty()

    /** The light show's permissions, less those the user skipped. */
    fun getOnBoardingPermissions(context: Context): Array<String> =
        GROUPS.flatMap { it.second.asList() }.filter { it !in skipped }.toTypedArray()

    /** One page for each group that holds one of the permissions, in the groups' order. */
    fun preparePermPages(permissions: Array<String>?): Array<PermissionPage> = GROUPS.mapNotNull { (title, group) ->
        group.filter { it in permissions.orEmpty() }.takeIf { it.isNotEmpty() }?.let { PermissionPage(title, it.toTypedArray()) }
    }.toTypedArray()

    fun skip(permissions: Array<String>) {
        preferences.edit().putStringSet("skipped", skipped + permissions).apply()
    }

    companion object {
        /** Not a system permission: its page asks the user to turn the volume up. */
        const val PERM_VOLUME = "com.selrodor.live.permission.VOLUME"

        @JvmField
        val PERM_FAKE: Set<String> = setOf(PERM_VOLUME)

        private val GROUPS = listOf(
            R.string.cue_page_camera to arrayOf(Manifest.permission.CAMERA),
            R.string.cue_page_microphone to arrayOf(Manifest.permission.RECORD_AUDIO),
            R.string.cue_page_volume to arrayOf(PERM_VOLUME),
        )

        @JvmStatic
        fun get(context: Context) = CUESettings(context.getSharedPreferences("cue_settings", Context.MODE_PRIVATE))
    }
}
