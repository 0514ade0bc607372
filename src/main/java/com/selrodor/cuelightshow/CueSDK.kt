package com.selrodor.cuelightshow

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONException

/**
 * The page's `cueSDK` object. The page posts JSON arrays [id, command, argument]: torch on/off,
 * camera (show the camera), timeline active/inactive, tone <Hz>/off. Native messages reach the
 * page's window.cueNative as [id, command, argument] too.
 */
class CueSDK(private val activity: Activity, private val webView: WebView) {
    private var onSwitchTimelineActive: ((Boolean) -> Unit)? = null
    private var onCameraShow: ((String) -> Unit)? = null
    private var previewCameraControl: CameraControl? = null

    init {
        webView.addJavascriptInterface(this, "cueSDK")
    }

    fun setOnSwitchTimelineActive(listener: (Boolean) -> Unit) {
        onSwitchTimelineActive = listener
    }

    fun setOnCameraShow(listener: (String) -> Unit) {
        onCameraShow = listener
    }

    /** While the camera preview runs, the torch goes through its camera. */
    fun setPreviewCameraControl(control: CameraControl?) {
        previewCameraControl = control
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        val parts = try {
            JSONArray(message)
        } catch (e: JSONException) {
            AppLog.addTo("Malformed page message: $message")
            return
        }
        activity.runOnUiThread { handle(parts.opt(0), parts.optString(1), parts.optString(2)) }
    }

    private fun handle(id: Any?, command: String, argument: String) {
        val client = webView.webViewClient as? CueWebViewClient
        when (command) {
            "torch" -> (previewCameraControl ?: client?.cameraController)?.setTorch(argument == "on")
            "camera" -> onCameraShow?.invoke(argument)
            "timeline" -> onSwitchTimelineActive?.invoke(argument == "active")
            "tone" -> {
                val frequency = argument.toIntOrNull()
                if (frequency == null) client?.stopToneListening()
                else client?.startToneListening(frequency) { activity.runOnUiThread { send(id, "tone", argument) } }
            }
            else -> AppLog.addTo("Unknown page command: $command")
        }
    }

    fun notifyInternetConnection(status: String) = send(null, "network", status)

    fun notifyTimelineBreak() = send(null, "timelineBreak", null)

    private fun send(id: Any?, command: String, argument: Any?) {
        webView.evaluateJavascript("window.cueNative && window.cueNative(${JSONArray(listOf(id, command, argument))});", null)
    }
}
