package com.vallavel.alliance

import android.content.Intent
import android.net.Uri
import com.selrodor.live.CUEActivity
import com.vallavel.alliance.ui.activities.splash.SplashComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmokeTest : AppTestSupport() {
    @Test
    fun cueLink() {
        Robolectric.buildActivity(SplashComposeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("alliance://cue_audio_launcher"))).setup()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CUEActivity::class.java.name, started.component?.className)
        val cue = Robolectric.buildActivity(CUEActivity::class.java, started).setup().get()
    }
}
