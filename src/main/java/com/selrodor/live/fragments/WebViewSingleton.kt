package com.selrodor.live.fragments

import android.content.Context
import android.webkit.WebView

/** The one light show WebView of the application, kept across fragments. */
object WebViewSingleton {
    private var webView: WebView? = null

    fun getInstance(context: Context): WebView =
        webView?.takeIf { it.context == context.applicationContext }
            ?: WebView(context.applicationContext).also { webView = it }
}
