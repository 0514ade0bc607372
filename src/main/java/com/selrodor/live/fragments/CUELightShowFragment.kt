package com.selrodor.live.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrodor.cuelightshow.AppLog
import com.selrodor.live.CUEActivity
import com.selrodor.live.R
import com.selrodor.live.model.CUEData

/** A light show section of CUEActivity: its views, the section selector and the CUE data (fetched once it shows). */
abstract class CUELightShowFragment : Fragment() {
    protected lateinit var mInstructionsButton: View
    protected lateinit var mContentContainer: ViewGroup

    private val cueActivity: CUEActivity
        get() = requireActivity() as CUEActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mInstructionsButton = view.findViewById(R.id.cue_ls_instructions)
        mContentContainer = view.findViewById(R.id.cue_ls_content_container)
        val cueData = cueActivity.cueData
        if (cueData != null) onCUEDataUpdate(cueData) else cueActivity.fetchCUEData()
    }

    fun setSectionSelectorVisibility(visible: Boolean) = cueActivity.setSectionSelectorVisibility(visible)

    fun setupSectionSelector(section: String?) = cueActivity.setupSectionSelector(section)

    open fun onCUEDataUpdate(cueData: CUEData) = AppLog.addTo("CUE data: $cueData")
}
