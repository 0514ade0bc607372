package com.selrodor.cuelightshow

import android.app.Activity
import android.net.ConnectivityManager
import android.net.Network
import android.webkit.WebView
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

/** Joins the light show WebView to its client, the network state and the cache. */
class WebViewLink(private val activity: Activity, private val webView: WebView, client: CueWebViewClient) {
    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = client
    }

    fun navigateTo(url: String) = webView.loadUrl(url)

    /** Downloads the show's schedule.json, which lies beside the page at pageUrl, into the cache. */
    fun prefetchJSONData(pageUrl: String) {
        thread {
            try {
                val url = URL(URL(pageUrl), "schedule.json")
                val file = File(activity.cacheDir, "schedule.json")
                url.openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                AppLog.addTo("Prefetched $url (${file.length()} bytes)")
            } catch (e: IOException) {
                AppLog.addTo("Prefetch of $pageUrl failed: $e")
            }
        }
    }

    /** Reports "online" and "offline" as the default network comes and goes. */
    fun setOnNetworkStatusChange(listener: (String) -> Unit) {
        activity.getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = activity.runOnUiThread { listener("online") }

                override fun onLost(network: Network) = activity.runOnUiThread { listener("offline") }
            },
        )
    }
}
