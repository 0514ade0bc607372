package com.vallavel.alliance.ui.views.nativebridge

/** Runs JavaScript in the page, as the caller's WebView does. */
fun interface JavascriptExecutor {
    fun executeJavascript(js: String)
}
