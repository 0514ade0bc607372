package com.selrodor.live.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrodor.live.R
import com.selrodor.live.utils.SupportFragmentUtils
import com.selrodor.live.utils.cue.CUESettings

/** The first onboarding page: the invitation, whose submit accepts the terms. */
class CUEInvitationFragment : Fragment() {
    interface OnInvitationSubmitListener {
        fun onInvitationSubmitClick()
    }

    companion object {
        @JvmStatic
        fun newInstance() = CUEInvitationFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.cue_fragment_invitation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.cue_invitation_submit).setOnClickListener {
            CUESettings.get(requireContext()).isTermsAccepted = true
            SupportFragmentUtils.getListener(this, OnInvitationSubmitListener::class.java).onInvitationSubmitClick()
        }
    }
}
