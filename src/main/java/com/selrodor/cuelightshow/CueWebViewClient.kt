package com.selrodor.cuelightshow

import android.hardware.Camera
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.webkit.WebViewClient
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.cos

/** The light show page's client: it owns the torch and the microphone listening that the page starts. */
open class CueWebViewClient : WebViewClient() {
    val cameraController = CameraController()
    private var toneListener: Thread? = null

    /** Listens on the microphone until a tone of the given frequency is heard, then reports it once. */
    fun startToneListening(frequency: Int, onTone: () -> Unit) {
        stopToneListening()
        toneListener = thread(name = "cue-tone") {
            val size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                .coerceAtLeast(4096)
            val record = try {
                AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
            } catch (e: RuntimeException) {
                AppLog.addTo("Tone listening unavailable: ${e.message}")
                return@thread
            }
            val samples = ShortArray(size / 2)
            record.startRecording()
            try {
                while (!Thread.currentThread().isInterrupted) {
                    val count = record.read(samples, 0, samples.size)
                    if (count > 0 && toneLevel(samples, count, frequency) > 0.5) {
                        onTone()
                        break
                    }
                }
            } finally {
                record.stop()
                record.release()
            }
        }
    }

    fun stopToneListening() {
        toneListener?.interrupt()
        toneListener = null
    }

    companion object {
        private const val SAMPLE_RATE = 44100

        /** Goertzel: the share of the block's energy at the frequency, about 1 for a pure tone. */
        private fun toneLevel(samples: ShortArray, count: Int, frequency: Int): Double {
            val coefficient = 2 * cos(2 * PI * frequency / SAMPLE_RATE)
            var s1 = 0.0
            var s2 = 0.0
            var energy = 0.0
            for (i in 0 until count) {
                val x = samples[i].toDouble()
                val s = x + coefficient * s1 - s2
                s2 = s1
                s1 = s
                energy += x * x
            }
            val power = s1 * s1 + s2 * s2 - coefficient * s1 * s2
            return if (energy == 0.0) 0.0 else power / (energy * count / 2)
        }
    }
}

/** The torch outside a camera show: the back camera is held open while the torch is on. */
class CameraController : CameraControl {
    private var camera: Camera? = null

    override fun setTorch(on: Boolean) {
        try {
            val opened = camera ?: Camera.open()?.also { camera = it } ?: return AppLog.addTo("No camera for the torch")
            opened.parameters = opened.parameters.apply {
                flashMode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            }
            if (on) opened.startPreview() else release()
        } catch (e: RuntimeException) {
            AppLog.addTo("Torch unavailable: ${e.message}")
        }
    }

    fun release() {
        camera?.release()
        camera = null
    }
}
