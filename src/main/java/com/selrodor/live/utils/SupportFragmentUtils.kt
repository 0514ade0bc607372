package com.selrodor.live.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object SupportFragmentUtils {
    /** The parent fragment, else the activity, as the listener; it throws when that is not one. */
    @JvmStatic
    fun <T> getListener(fragment: Fragment, listenerClass: Class<T>): T =
        listenerClass.cast(fragment.parentFragment?.takeIf(listenerClass::isInstance) ?: fragment.activity) as T

    /** The permissions not yet granted, or null when all are. */
    @JvmStatic
    fun checkPermissions(context: Context, permissions: Array<String>): Array<String>? =
        permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
            .takeIf { it.isNotEmpty() }?.toTypedArray()
}
