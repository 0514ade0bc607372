/*
 * Hosts a light-show web page in a shared WebView and links it to a CueSDK instance and a camera
 * preview. onCreateView attaches the singleton WebView, wires SDK, network, camera and back-press
 * callbacks, and routes AppLog output into an on-screen log. onCUEDataUpdate navigates the WebView
 * when the data's URL changes, and the view model keeps that URL and the log flag. SDK timeline
 * events drive setActiveShow, which toggles the show controls. onDestroyView detaches the WebView
 * and onDetach blanks it.
 */
package com.selrodor.live.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import com.selrodor.cuelightshow.AppLog
import com.selrodor.cuelightshow.CameraPreview
import com.selrodor.cuelightshow.CueSDK
import com.selrodor.cuelightshow.CueWebChromeClient
import com.selrodor.cuelightshow.CueWebViewClient
import com.selrodor.cuelightshow.IoUtils
import com.selrodor.cuelightshow.WebViewLink
import com.selrodor.live.CUEActivity
import com.selrodor.live.R
import com.selrodor.live.model.CUEData

class CUEHomeWebFragment : CUELightShowFragment() {
    private val viewModel: CUEHomeWebViewModel by viewModels()

    private lateinit var webView: WebView
    private lateinit var webViewContainer: View
    private lateinit var webViewLayout: ViewGroup
    private lateinit var cameraPreview: CameraPreview
    private lateinit var logLayout: View
    private lateinit var logText: EditText
    private lateinit var clearCacheButton: Button
    private lateinit var showCacheButton: Button
    private lateinit var prefetchButton: Button
    private lateinit var copyLogButton: Button
    private lateinit var emptyLogButton: Button
    private lateinit var breakTimelineButton: ImageButton
    private lateinit var refreshButton: ImageButton

    private lateinit var webViewLink: WebViewLink
    private lateinit var cueWebChromeClient: CueWebChromeClient

    lateinit var cueSDK: CueSDK
    /**
     * Set only through setActiveShow. While true, the back button sends a timeline break instead
     * of leaving the screen.
     */
    private var isActiveShow: Boolean = false

    fun setActiveShow(setActive: Boolean) {
        isActiveShow = setActive
        // The break-timeline button shows only while a show is active, the refresh button only while
        // none is. Leaving an active show also releases the camera and clears the SDK's preview control.
        breakTimelineButton.visibility = if (isActiveShow) View.VISIBLE else View.GONE

        if (isActiveShow) {
            refreshButton.visibility = View.GONE
        } else {
            refreshButton.visibility = View.VISIBLE
            cameraPreview.releaseCamera()
            cueSDK.setPreviewCameraControl(null)
        }

        // Both calls run on every switch, whether the show starts or ends, so the instructions
        // button and section selector stay hidden.
        mInstructionsButton.visibility = View.GONE
        setSectionSelectorVisibility(false)
    }

    companion object {
        fun newInstance() = CUEHomeWebFragment()
    }

    /**
     * Registered as a property initializer, so registration happens at construction, before the
     * fragment is started, as the Activity Result API requires. Results go back to the chrome
     * client that started the activity.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            cueWebChromeClient.handleActivityResult(result.resultCode, result.data)
        }

    /**
     * Posting to logText's queue lets AppLog call this from any thread. Each entry becomes one
     * line, so "a" then "b" gives "a\nb\n".
     */
    private val addToLog: (String) -> Unit = { logLine ->
        logText.post {
            logText.text.append(logLine).append('\n')
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val activity = requireActivity() as CUEActivity
        val view = inflater.inflate(R.layout.cue_fragment_home_web, container, false)
        webViewContainer = view.findViewById(R.id.webViewContainer)
        webViewLayout = view.findViewById(R.id.webViewLayout)
        breakTimelineButton = view.findViewById(R.id.breakTimelineButton)
        refreshButton = view.findViewById(R.id.refreshButton)

        // The same WebView outlives this view, so it is attached here and removed again in
        // onDestroyView.
        webView = WebViewSingleton.getInstance(requireContext())
        webViewLayout.addView(webView)
        cueWebChromeClient = CueWebChromeClient(activity, activityResultLauncher)
        webView.webChromeClient = cueWebChromeClient

        cueSDK = CueSDK(activity, webView)
        // The SDK may report from a non-UI thread, and setActiveShow changes view visibility, so
        // it is moved onto the UI thread first.
        cueSDK.setOnSwitchTimelineActive { setActive ->
            activity.runOnUiThread {
                setActiveShow(setActive)
                AppLog.addTo("Timeline switched to active: ${setActive}")
            }
        }

        webViewLink = WebViewLink(activity, webView, object : CueWebViewClient() {
            // Each new page load releases the camera controller and stops tone listening before
            // the next page can claim them again.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                cameraController.release()
                stopToneListening()
            }
        })

        webViewLink.setOnNetworkStatusChange { status ->
            cueSDK.notifyInternetConnection(status)
            AppLog.addTo("Network connection is ${status.uppercase()} (Lightshow WebView)")
        }

        breakTimelineButton.setOnClickListener {
            cueSDK.notifyTimelineBreak()
        }

        refreshButton.setOnClickListener {
            webView.reload()
        }

        // Handle onBackPressed
        activity.onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // During a show, back sends a timeline break and stays on this screen. Otherwise
                // the callback disables itself before dispatching again, so the dispatcher skips
                // it and goes to the next handler or the default action instead of calling back
                // here without end.
                override fun handleOnBackPressed() {
                    if (isActiveShow) {
                        cueSDK.notifyTimelineBreak()
                    } else {
                        isEnabled = false
                        activity.onBackPressedDispatcher.onBackPressed()
                    }
                }
            },
        )

        cameraPreview = view.findViewById(R.id.cameraLayout)
        // The camera control reaches the SDK only once the preview reports it active.
        // setActiveShow(false) takes it back by passing null.
        cameraPreview.setOnCameraActivated {
            cueSDK.setPreviewCameraControl(it)
        }
        cueSDK.setOnCameraShow {
            cameraPreview.startCamera(it)
        }
        cameraPreview.checkAndRequestPermissions(activity) {
            println("Please set up Camera permission")
        }

        logLayout = view.findViewById(R.id.logLayout)
        logText = view.findViewById(R.id.logText)

        adjustLogButtons(view, activity)

        // logText is assigned above, so the handler never touches an uninitialized view. From here
        // on, AppLog output lands in this fragment's log box.
        AppLog.logHandler = addToLog
        adjustLogVisible(viewModel.isLogVisible)

        return view
    }

    /**
     * Binds the log panel's buttons. The cache buttons build their text inside a post block, so
     * that work runs on the UI thread.
     */
    private fun adjustLogButtons(view: View, activity: CUEActivity) {
        clearCacheButton = view.findViewById(R.id.clearCacheButton)
        clearCacheButton.setOnClickListener {
            logText.post {
                val logLine = "Cache is started to be cleared\n${IoUtils.clearCache(activity)}Cache is finished to be cleared"
                logText.text.append(logLine).append('\n')
            }
        }

        showCacheButton = view.findViewById(R.id.showCacheButton)
        showCacheButton.setOnClickListener {
            logText.post {
                val logLine = "Cache contains the files:\n${IoUtils.showCache(activity)}"
                logText.text.append(logLine).append('\n')
            }
        }

        prefetchButton = view.findViewById(R.id.prefetchButton)
        prefetchButton.setOnClickListener {
            // currentUrl is null until onCUEDataUpdate has navigated somewhere, and again after
            // onDetach. A tap in that state does nothing.
            val scheduleJsonUrl = viewModel.currentUrl
            if (scheduleJsonUrl != null) {
                webViewLink.prefetchJSONData(scheduleJsonUrl)
            }
        }

        copyLogButton = view.findViewById(R.id.copyLogButton)
        copyLogButton.setOnClickListener {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(
                ClipData.newPlainText("Copied Log", logText.text.toString())
            )
        }
        emptyLogButton = view.findViewById(R.id.emptyLogButton)
        emptyLogButton.setOnClickListener {
            logText.post {
                logText.text.clear()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A view can have only one parent, so the singleton WebView must leave this layout before
        // a later onCreateView adds it to a new one.
        webViewLayout.removeView(webView)
    }

    override fun onDetach() {
        // The WebView is a shared singleton, so blank its page and turn the torch off
        // before any other fragment uses it. The blanked page is no longer currentUrl, so a
        // recreated fragment loads it again.
        webView.loadUrl("about:blank")
        viewModel.currentUrl = null
        webView.evaluateJavascript("cueSDK.postMessage(JSON.stringify([9999, \"torch\", \"off\"]));", null)
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()

        // Hide every additional navigation element, except the webView container
        mInstructionsButton.visibility = View.GONE
        setSectionSelectorVisibility(false)
        // Every sibling of webViewContainer in the shared content container is hidden, so only the
        // web view shows.
        for (i in 0 until mContentContainer.childCount) {
            val child = mContentContainer.getChildAt(i)
            if (child != webViewContainer) {
                child.visibility = View.GONE
            }
        }
    }

    override fun onCUEDataUpdate(cueData: CUEData) {
        super.onCUEDataUpdate(cueData)
        // A null URL skips the whole update, so the log flag and the section selector keep their
        // previous state.
        val url = cueData.versionTwoUrl

        if (url != null) {
            val activity = requireActivity() as CUEActivity

            // Comparing with true turns a null flag into false, so the log is hidden unless the
            // data asks for it.
            viewModel.isLogVisible = cueData.versionTwoLogVisible == true
            adjustLogVisible(viewModel.isLogVisible)

            // Navigation happens only when the URL changes. If A arrives twice, it loads once. If
            // B arrives next, it loads, and B becomes currentUrl.
            if (viewModel.currentUrl != url) {
                webViewLink.navigateTo(url)

                viewModel.currentUrl = url
            }

            setupSectionSelector(null)
        }
    }

    private fun adjustLogVisible(isVisible: Boolean) {
        // Posted so the change runs on the UI thread after pending view work, and so calls from
        // onCreateView act on the attached layout.
        logLayout.post {
            logLayout.visibility =
                if (isVisible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }
}
