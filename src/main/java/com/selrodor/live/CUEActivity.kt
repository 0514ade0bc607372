package com.selrodor.live

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.selrodor.cuelightshow.AppLog
import com.selrodor.live.fragments.CUEHomeWebFragment
import com.selrodor.live.fragments.CUELightShowFragment
import com.selrodor.live.fragments.CUEOnboardingFragment
import com.selrodor.live.model.CUEData
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** The CUE screen: onboarding first, then the light show with the CUE data of the api key. */
class CUEActivity : AppCompatActivity(), CUEPermissionController {
    private lateinit var apiKey: String
    private var navigationEnabled = false
    private var privacy = false
    private lateinit var sectionSelector: TextView

    var cueData: CUEData? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cue_activity)
        apiKey = intent.getStringExtra("arg:api_key").orEmpty()
        navigationEnabled = intent.getBooleanExtra("arg:enable_navigation_menu", false)
        privacy = intent.getBooleanExtra("arg:privacy", false)
        sectionSelector = findViewById(R.id.cue_section_selector)
        setupSectionSelector(null)
        setSectionSelectorVisibility(true)
        if (savedInstanceState == null) show(CUEOnboardingFragment.newInstance())
    }

    override fun onPermissionsAccepted() = show(CUEHomeWebFragment.newInstance())

    /** The section selector is part of the navigation, so it shows only when navigation is enabled. */
    fun setSectionSelectorVisibility(visible: Boolean) {
        sectionSelector.visibility = if (visible && navigationEnabled) View.VISIBLE else View.GONE
    }

    fun setupSectionSelector(section: String?) {
        sectionSelector.text = section ?: getString(R.string.cue_light_show)
    }

    private val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.cue_fragment_container)

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.cue_fragment_container, fragment).commit()
    }

    /** Asks the CUE server for the data of the api key, with the user's consent, and hands it to the light show. */
    fun fetchCUEData() {
        val url = "${getString(R.string.cue_server_url)}/cue/${Uri.encode(apiKey)}?privacy=$privacy"
        thread {
            val data = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.reader().use { Gson().fromJson(it, CUEData::class.java) }
                } else {
                    AppLog.addTo("No CUE data for this api key (HTTP ${connection.responseCode})")
                    null
                }
            } catch (e: IOException) {
                AppLog.addTo("CUE data request failed: $e")
                null
            }
            if (data != null) runOnUiThread {
                cueData = data
                (currentFragment as? CUELightShowFragment)?.takeIf { it.view != null }?.onCUEDataUpdate(data)
            }
        }
    }
}
