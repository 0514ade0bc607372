package com.selrodor.live.view.cameracontrols

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The row of camera controls shown over the camera show. */
class CameraControlsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
