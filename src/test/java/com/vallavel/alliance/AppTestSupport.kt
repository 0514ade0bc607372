package com.vallavel.alliance

import android.os.Looper
import com.google.firebase.FirebaseApp
import cueserver.CueServer
import org.junit.After
import org.robolectric.Shadows.shadowOf

/** What every app test shares: the CUE stand-in server, waiting on the main looper, a clean Firebase. */
abstract class AppTestSupport {
    init {
        CueServer.start(8765)
    }

    @After
    fun clearFirebase() = FirebaseApp.clearInstancesForTest()

    /** Runs the main looper until condition holds (background work posts its results there). */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
