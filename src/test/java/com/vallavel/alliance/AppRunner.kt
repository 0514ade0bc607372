/*
 * Starts the app under Robolectric at its splash activity, or with the deep link from the link
 * property. It then builds each activity the previous one started until no start is queued. The
 * last activity not finishing becomes the screen: its visible texts, and those of a showing
 * dialog, are printed, and its decor view is saved as target/screen.png.
 */
package com.vallavel.alliance

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vallavel.alliance.ui.activities.splash.SplashComposeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Does the host's part only: starts the app (with -Dlink=alliance://<key> if given), follows the
 * activities it starts, prints the texts on the screen and saves target/screen.png.
 * mvn -B test -Dtest=AppRunner -Dlink=alliance://cue_audio_launcher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner : AppTestSupport() {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = Intent(app, SplashComposeActivity::class.java)
        // An empty property counts as absent, and setClass keeps the link intent aimed at the
        // splash activity.
        System.getProperty("link")?.takeIf { it.isNotEmpty() }?.let { intent = Intent(Intent.ACTION_VIEW, Uri.parse(it)).setClass(app, SplashComposeActivity::class.java) }
        var screen: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent!!.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            // Activities that finish during setup, such as a forwarding splash, never become the
            // screen.
            if (!activity.isFinishing) screen = activity
            // Takes the next queued start; null ends the loop.
            intent = shadowOf(app).nextStartedActivity
        }
        idleUntil { true }
        Thread.sleep(1000)
        idleUntil { true }
        val root = screen!!.window.decorView
        println("Screen: ${screen!!.javaClass.name}")
        printTexts(root)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { printTexts(it.window!!.decorView) }
        // createBitmap rejects a zero side, which a view that was never laid out has, so each side
        // is at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        // The walk is depth-first, and a hidden or gone view drops its whole subtree. Buttons
        // print too, since they are TextViews.
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
