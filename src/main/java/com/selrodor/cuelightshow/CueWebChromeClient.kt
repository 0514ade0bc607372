package com.selrodor.cuelightshow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher

/** Opens the page's file chooser through the launcher and hands the picked file back to the page. */
class CueWebChromeClient(
    private val activity: Activity,
    private val launcher: ActivityResultLauncher<Intent>,
) : WebChromeClient() {
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(
        webView: WebView?,
        callback: ValueCallback<Array<Uri>>?,
        params: FileChooserParams?,
    ): Boolean {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = callback
        launcher.launch(params?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).setType("*/*"))
        return true
    }

    fun handleActivityResult(resultCode: Int, data: Intent?) {
        val uri = data?.data
        filePathCallback?.onReceiveValue(if (resultCode == Activity.RESULT_OK && uri != null) arrayOf(uri) else null)
        filePathCallback = null
        AppLog.addTo("File chooser of ${activity.localClassName} closed with result $resultCode")
    }
}
