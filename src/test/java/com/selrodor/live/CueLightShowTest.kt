/*
 * Robolectric tests of the light-show feature reached through the splash's cue_audio_launcher
 * link. launchIntent runs the splash on that link and takes the activity it started. openShow
 * grants camera and audio, marks the terms accepted, skips the onboarding permission pages, and
 * starts CUEActivity from that intent. The other helpers reach into the shared WebView singleton
 * and the home fragment's views, so each test acts on the same page the activity shows. Page
 * messages go straight to the CueSDK object registered as the cueSDK JavaScript interface.
 */
package com.selrodor.live

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.selrodor.cuelightshow.CueSDK
import com.selrodor.cuelightshow.CueWebChromeClient
import com.selrodor.cuelightshow.CueWebViewClient
import com.selrodor.live.fragments.CUEHomeWebFragment
import com.selrodor.live.fragments.CUEOnboardingFragment
import com.selrodor.live.fragments.WebViewSingleton
import com.selrodor.live.utils.cue.CUESettings
import com.vallavel.alliance.AppTestSupport
import com.vallavel.alliance.sys.privacy.util.AlliancePrivacyUtil
import com.vallavel.alliance.ui.activities.splash.SplashComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CueLightShowTest : AppTestSupport() {
    private val app = RuntimeEnvironment.getApplication()

    /** The intent that the splash starts for alliance://cue_audio_launcher. */
    private fun launchIntent(): Intent {
        // setup drives the splash through onCreate, where ProviderManager routes the link. The
        // started activity is then read from the application's shadow, not the splash's.
        Robolectric.buildActivity(SplashComposeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("alliance://cue_audio_launcher"))).setup()
        return shadowOf(app).nextStartedActivity
    }

    /** Opens the light show with nothing left to ask, and waits for the page to load. */
    private fun openShow(apiKey: String? = null): ActivityController<CUEActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Without these settings the activity opens on the onboarding fragment, as the onboarding
        // test shows, and the helpers that cast to the home fragment would fail.
        CUESettings.get(app).apply { isTermsAccepted = true; skip(CUESettings.PERM_FAKE.toTypedArray()) }
        // An explicit key replaces the one the link put in arg:api_key.
        val intent = launchIntent().apply { apiKey?.let { putExtra("arg:api_key", it) } }
        val controller = Robolectric.buildActivity(CUEActivity::class.java, intent).setup()
        // Only the default key waits for the WebView to record a loaded url; with a custom key,
        // the caller does its own waiting.
        if (apiKey == null) idleUntil { webView().let { shadowOf(it).lastLoadedUrl != null } }
        return controller
    }

    /**
     * A singleton, so the same WebView outlives recreate and destroy of the activity; the later
     * assertions rely on this.
     */
    private fun webView(): WebView = WebViewSingleton.getInstance(app)
    private fun home(activity: CUEActivity) = activity.supportFragmentManager.findFragmentById(R.id.cue_fragment_container) as CUEHomeWebFragment
    private fun <T : View> CUEActivity.view(id: Int): T = home(this).requireView().findViewById(id)
    private fun logText(activity: CUEActivity) = activity.view<EditText>(R.id.logText).text.toString()
    private fun lastJs() = shadowOf(webView()).lastEvaluatedJavascript
    /** The camera that the page's client holds open for the torch, if any. */
    private fun torchCamera(): Camera? {
        // Reads the private camera field by reflection, and the tests treat null as no camera
        // held. Renaming that field breaks every torch assertion.
        val controller = (shadowOf(webView()).webViewClient as CueWebViewClient).cameraController
        return controller.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(controller) as Camera?
    }

    /**
     * Calls the bridge directly, as page JavaScript would, with a JSON array of id, topic and
     * value.
     */
    private fun postMessage(message: String) = (shadowOf(webView()).getJavascriptInterface("cueSDK") as CueSDK).postMessage(message)

    @Test
    fun linkLaunchesCueWithKeyNavigationAndConsent() {
        // The link's intent carries the api key from the cue SDK's resources, enables the
        // navigation menu, and sets arg:privacy to false. The section selector is visible only
        // with navigation enabled.
        val intent = launchIntent()
        assertEquals(CUEActivity::class.java.name, intent.component?.className)
        assertEquals(app.getString(com.vallavel.alliance.sdks.cue.R.string.CUE_AUDIO_API_KEY), intent.getStringExtra("arg:api_key"))
        assertTrue(intent.getBooleanExtra("arg:enable_navigation_menu", false))
        assertFalse(intent.getBooleanExtra("arg:privacy", true))
        val activity = Robolectric.buildActivity(CUEActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cue_section_selector).visibility)
        // An intent without extras leaves the section selector hidden.
        val plain = Robolectric.buildActivity(CUEActivity::class.java, Intent(app, CUEActivity::class.java)).setup().get()
        assertEquals(View.GONE, plain.findViewById<View>(R.id.cue_section_selector).visibility)
    }

    @Test
    fun onboardingAsksEachGroupThenOpensTheShow() {
        val activity = Robolectric.buildActivity(CUEActivity::class.java, launchIntent()).setup().get()
        val onboarding = activity.supportFragmentManager.findFragmentById(R.id.cue_fragment_container) as CUEOnboardingFragment
        val root = onboarding.requireView()
        val pager = root.findViewById<ViewPager>(R.id.cue_onboarding_pager)
        assertEquals(4, pager.adapter!!.count)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.exit_button).visibility)
        // Submitting the invitation page stores the terms as accepted and moves the pager to page
        // 1.
        pager.findViewById<View>(R.id.cue_invitation_submit).performClick()
        assertTrue(CUESettings.get(app).isTermsAccepted)
        assertEquals(1, pager.currentItem)
        onboarding.onPageSubmitClick(arrayOf(Manifest.permission.CAMERA), 0)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // A denied result (-1, PackageManager's PERMISSION_DENIED) keeps the pager on the same
        // page; a granted one (0) advances it to page 2.
        onboarding.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        assertEquals(1, pager.currentItem)
        onboarding.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        assertEquals(2, pager.currentItem)
        // Skipping the audio page drops RECORD_AUDIO from the permissions onboarding still asks
        // for.
        onboarding.onPageSkipClick(arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        assertFalse(Manifest.permission.RECORD_AUDIO in CUESettings.get(app).getOnBoardingPermissions(app))
        // Submitting the PERM_FAKE group on page 2 ends onboarding. Idling the main looper lets
        // the swap to the home fragment take place.
        onboarding.onPageSubmitClick(CUESettings.PERM_FAKE.toTypedArray(), 2)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.cue_fragment_container) is CUEHomeWebFragment)
    }

    @Test
    fun lightShowLoadsThePageOfTheKeyOncePerUrl() {
        val controller = openShow()
        val activity = controller.get()
        // The default key loads the demo show page straight away.
        assertEquals("http://localhost:8765/shows/demo/", shadowOf(webView()).lastLoadedUrl)
        // The log panel appears and the fetched data is logged, both asynchronously.
        idleUntil { activity.view<View>(R.id.logLayout).visibility == View.VISIBLE }
        idleUntil { logText(activity).contains("CUE data") }
        // After another url is loaded, re-sending the same data does not load the show page again.
        webView().loadUrl("about:other")
        home(activity).onCUEDataUpdate(activity.cueData!!)
        assertEquals("about:other", shadowOf(webView()).lastLoadedUrl)
        // After recreate, the show page is loaded once more.
        controller.recreate()
        idleUntil { shadowOf(webView()).lastLoadedUrl == "http://localhost:8765/shows/demo/" }
    }

    @Test
    fun unknownKeyGetsNoData() {
        // The unknown key ends in an HTTP 404 logged in the panel, and no data is kept.
        val activity = openShow("no-such-show").get()
        idleUntil { logText(activity).contains("No CUE data for this api key (HTTP 404)") }
        assertNull(activity.cueData)
    }

    @Test
    fun logPanelButtons() {
        val activity = openShow().get()
        // A known file in the cache lets the show, clear and show-again steps be checked by name.
        File(app.cacheDir, "old.txt").writeText("x")
        activity.view<View>(R.id.showCacheButton).performClick()
        idleUntil { logText(activity).contains("Cache contains the files:\nold.txt\n") }
        activity.view<View>(R.id.clearCacheButton).performClick()
        idleUntil { logText(activity).contains("Deleted old.txt\nCache is finished to be cleared") }
        assertFalse(File(app.cacheDir, "old.txt").exists())
        activity.view<View>(R.id.showCacheButton).performClick()
        // After clearing, the listing is empty, so the log ends with the header and two newlines.
        idleUntil { logText(activity).endsWith("Cache contains the files:\n\n") }
        activity.view<View>(R.id.prefetchButton).performClick()
        // Prefetch writes schedule.json, holding a timeline, into the cache and logs it.
        idleUntil { File(app.cacheDir, "schedule.json").exists() && logText(activity).contains("Prefetched") }
        assertTrue(File(app.cacheDir, "schedule.json").readText().contains("timeline"))
        activity.view<View>(R.id.copyLogButton).performClick()
        // Copy puts the log text on the clipboard.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertTrue(clip.contains("Prefetched"))
        activity.view<View>(R.id.emptyLogButton).performClick()
        idleUntil { logText(activity).isEmpty() }
    }

    @Test
    fun pageBridgeDrivesTorchCameraTimelineAndTone() {
        val activity = openShow().get()
        // Registers a back-facing camera in the shadow so the torch has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        postMessage("""[1, "torch", "on"]""")
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torchCamera()!!.parameters.flashMode)
        postMessage("""[2, "torch", "off"]""")
        // Opening the back camera view turns the torch message into a no-op: the next torch on
        // leaves no camera held.
        postMessage("""[3, "camera", "back"]""")
        assertEquals(View.VISIBLE, activity.view<View>(R.id.cameraLayout).visibility)
        postMessage("""[3, "torch", "on"]""")
        assertNull(torchCamera())
        // An active timeline shows the break button and hides refresh; an inactive one hides break
        // and also closes the camera layout.
        postMessage("""[4, "timeline", "active"]""")
        assertEquals(View.VISIBLE, activity.view<View>(R.id.breakTimelineButton).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.refreshButton).visibility)
        postMessage("""[5, "timeline", "inactive"]""")
        assertEquals(View.GONE, activity.view<View>(R.id.breakTimelineButton).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.cameraLayout).visibility)
        // Input that is not a JSON array is only logged.
        postMessage("not json")
        idleUntil { logText(activity).contains("Malformed page message: not json") }
        // Losing the network sends the page an offline message with a null id.
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.first()
        network.onLost(org.robolectric.shadows.ShadowNetwork.newInstance(1))
        assertTrue(lastJs().contains("""[null,"network","offline"]"""))
        // Feeds the recorder a 1000 Hz sine at 44100 samples per second with amplitude 8000. For
        // example, sample 11 gives 2π·1000·11/44100 ≈ 1.567 rad, sin ≈ 1, so about 8000, the
        // quarter-cycle peak. A tone request for 1000 is then answered to the page under the same
        // id 6.
        org.robolectric.shadows.ShadowAudioRecord.setSource(object : org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                for (i in 0 until size) data[offset + i] = (8000 * Math.sin(2 * Math.PI * 1000 * i / 44100.0)).toInt().toShort()
                return size
            }
        })
        postMessage("""[6, "tone", "1000"]""")
        idleUntil { lastJs().contains("""[6,"tone","1000"]""") }
    }

    @Test
    fun refreshBreakTimelineAndBack() {
        val controller = openShow()
        val activity = controller.get()
        // The timeline is reported active before the fragment is removed, and again after the new
        // fragment appears.
        postMessage("""[0, "timeline", "active"]""")
        activity.supportFragmentManager.beginTransaction().remove(home(activity)).commitNow()
        // With no fragment in the container, onPermissionsAccepted adds a fresh home fragment,
        // which the later view lookups through home() require.
        activity.onPermissionsAccepted()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        postMessage("""[1, "timeline", "active"]""")
        // Break sends the page a timelineBreak message with a null id.
        activity.view<View>(R.id.breakTimelineButton).performClick()
        assertTrue(lastJs().contains("""[null,"timelineBreak",null]"""))
        webView().loadUrl("about:blank")
        // While the timeline is active, back does not finish the activity; once the timeline is
        // inactive, it does.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.view<View>(R.id.refreshButton).performClick()
        // Refresh reloads the WebView exactly once.
        assertEquals(1, shadowOf(webView()).reloadInvocations)
        postMessage("""[2, "timeline", "inactive"]""")
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingBlanksThePageAndPagesReleaseHardware() {
        val controller = openShow()
        val activity = controller.get()
        postMessage("""[1, "torch", "on"]""")
        // Torch on opens a camera. A page start reported through the client then releases it.
        assertTrue(torchCamera() != null)
        (shadowOf(webView()).webViewClient as CueWebViewClient).onPageStarted(webView(), "http://localhost:8765/shows/demo/", null)
        assertNull(torchCamera())
        // The chrome client turns a file chooser into a start-for-result request and passes the
        // picked uri back to the page's callback.
        val chrome = shadowOf(webView()).webChromeClient as CueWebChromeClient
        var picked: Array<Uri>? = null
        chrome.onShowFileChooser(webView(), ValueCallback { picked = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        })
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://pick/1")))
        assertEquals(Uri.parse("content://pick/1"), picked!!.single())
        // Destroying the activity blanks the page and sends the page a torch-off message with id
        // 9999.
        controller.destroy()
        assertEquals("about:blank", shadowOf(webView()).lastLoadedUrl)
        assertTrue(lastJs().contains("[9999, \"torch\", \"off\"]"))
    }

    @Test
    fun consentChangeReachesTheNextLaunch() {
        // Consent stored under the cue key is read at each launch: status 1 sets arg:privacy true,
        // and status 0 sets it false.
        AlliancePrivacyUtil.updateConsentStatus("cue", 1)
        assertTrue(launchIntent().getBooleanExtra("arg:privacy", false))
        AlliancePrivacyUtil.updateConsentStatus("cue", 0)
        assertFalse(launchIntent().getBooleanExtra("arg:privacy", true))
    }
}
