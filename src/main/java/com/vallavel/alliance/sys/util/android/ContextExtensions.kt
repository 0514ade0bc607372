package com.vallavel.alliance.sys.util.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import timber.log.Timber

/** Opens url with whatever handles it; a url that nothing opens is only logged. */
fun Context.safeLaunchUrl(url: String?) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        Timber.w(e, "Could not open $url")
    }
}
