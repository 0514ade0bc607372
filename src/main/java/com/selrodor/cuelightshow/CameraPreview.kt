package com.selrodor.cuelightshow

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.AttributeSet
import android.view.TextureView
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Turns the torch of a camera on or off. */
fun interface CameraControl {
    fun setTorch(on: Boolean)
}

/** The camera show: a live camera preview whose camera also serves the torch while it runs. */
class CameraPreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), TextureView.SurfaceTextureListener {
    private val textureView = TextureView(context).also { addView(it) }
    private var camera: Camera? = null
    private var onCameraActivated: ((CameraControl) -> Unit)? = null

    init {
        textureView.surfaceTextureListener = this
    }

    fun setOnCameraActivated(listener: (CameraControl) -> Unit) {
        onCameraActivated = listener
    }

    /** Asks for the camera permission when it is missing, and tells onDenied that it is. */
    fun checkAndRequestPermissions(activity: Activity, onDenied: () -> Unit) {
        if (hasPermission()) return
        onDenied()
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 0)
    }

    /** Opens the camera facing `facing` ("front", else the back one) and shows its preview. */
    fun startCamera(facing: String) {
        if (!hasPermission()) return AppLog.addTo("The camera show needs the camera permission")
        releaseCamera()
        val wanted = if (facing == "front") Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        val info = Camera.CameraInfo()
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull { Camera.getCameraInfo(it, info); info.facing == wanted }
            ?: return AppLog.addTo("No $facing camera for the camera show")
        val opened = Camera.open(id)
        camera = opened
        textureView.surfaceTexture?.let { opened.setPreviewTexture(it) }
        opened.startPreview()
        visibility = VISIBLE
        onCameraActivated?.invoke(CameraControl { on ->
            opened.parameters = opened.parameters.apply {
                flashMode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            }
        })
    }

    fun releaseCamera() {
        camera?.run {
            stopPreview()
            release()
        }
        camera = null
        visibility = GONE
    }

    private fun hasPermission() =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        camera?.setPreviewTexture(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
}
