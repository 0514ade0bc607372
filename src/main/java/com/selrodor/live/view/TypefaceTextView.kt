package com.selrodor.live.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The light show's text view; its typeface comes from android:fontFamily in the layout. */
class TypefaceTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
