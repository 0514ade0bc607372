/*
 * On a handled deep link, the activity finishes before any layout is set, so its views stay
 * uninitialised. Otherwise it shows a button to the inbox, and a text listing the name and version
 * from each SDK information entry of every registered provider. Each resume recomputes the unread
 * total shown on the button.
 */
package com.vallavel.alliance.ui.activities.splash

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.vallavel.alliance.R
import com.vallavel.alliance.components.inbox.InboxActivity
import com.vallavel.alliance.sys.providers.FCMProviderManager
import com.vallavel.alliance.sys.providers.ProviderManager

/** The launcher: routes an alliance://<key> link, else shows the inbox entry and the SDK information. */
class SplashComposeActivity : AppCompatActivity() {
    private lateinit var inboxEntry: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = intent.data
        if (link != null && ProviderManager.handleDeepLink(this, link)) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        inboxEntry = findViewById(R.id.inbox_entry)
        inboxEntry.setOnClickListener { startActivity(Intent(this, InboxActivity::class.java)) }
        findViewById<TextView>(R.id.sdk_information).text = ProviderManager.sdkProviders.values
            .flatMap { it.getSdkInformation() }
            .joinToString("\n") { "${it.name} ${it.version}" }
    }

    override fun onResume() {
        super.onResume()
        // After a handled deep link, onCreate returned before setting up the views, so there is
        // nothing to update.
        if (!::inboxEntry.isInitialized) return
        val providers = FCMProviderManager.pushProviders.filter { it.supportsInboxCount }
        // Each provider's callback writes its own slot and the label shows the sum, so answers may
        // arrive in any order. For example, with counts 2 and 3 the label goes 0, then 2 or 3,
        // then 5.
        val counts = IntArray(providers.size)
        // Starting at 0 hides the total from the last resume while answers are pending. With no
        // inbox providers, the label stays at 0.
        inboxEntry.text = getString(R.string.inbox_entry, 0)
        providers.forEachIndexed { i, provider ->
            provider.getUnreadMessageCount { count ->
                runOnUiThread {
                    counts[i] = count
                    inboxEntry.text = getString(R.string.inbox_entry, counts.sum())
                }
            }
        }
    }
}
