package com.selrodor.live.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selrodor.live.R
import com.selrodor.live.utils.SupportFragmentUtils
import com.selrodor.live.utils.cue.CUESettings

/** One onboarding page per permission group: submit asks for its permissions, skip passes them by. */
class CUEOnboardingPageFragment : Fragment() {
    interface OnOnboardingPageSubmitListener {
        fun onPageSkipClick(permissions: Array<String>, pageIndex: Int)

        fun onPageSubmitClick(permissions: Array<String>, pageIndex: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance(page: CUESettings.PermissionPage, index: Int, count: Int) = CUEOnboardingPageFragment().apply {
            arguments = Bundle().apply {
                putSerializable("page", page)
                putInt("index", index)
                putInt("count", count)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.cue_fragment_onboarding_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val page = args.getSerializable("page") as CUESettings.PermissionPage
        val index = args.getInt("index")
        view.findViewById<TextView>(R.id.cue_page_progress).text = getString(R.string.cue_page_progress, index + 2, args.getInt("count"))
        view.findViewById<TextView>(R.id.cue_page_title).setText(page.title)
        val listener = SupportFragmentUtils.getListener(this, OnOnboardingPageSubmitListener::class.java)
        view.findViewById<View>(R.id.cue_page_submit).setOnClickListener { listener.onPageSubmitClick(page.permissions, index) }
        view.findViewById<View>(R.id.cue_page_skip).setOnClickListener { listener.onPageSkipClick(page.permissions, index) }
    }
}
