/*
 * Runs onboarding as a ViewPager with an invitation page first and then one page per permission
 * entry that CUESettings prepares. onViewCreated builds these pages and, when there is nothing to
 * ask, reports acceptance at once to the CUEPermissionController taken in onAttach. Page fragments
 * call back through the two listener interfaces. Submitting either asks for runtime permissions,
 * using the page index as the request code, or skips ahead for PERM_FAKE entries.
 * onRequestPermissionsResult and skip both go through showNext, which moves to the next page or
 * finishes after the last.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.R;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.cue.CUESettings;

public class CUEOnboardingFragment extends Fragment implements
        CUEOnboardingPageFragment.OnOnboardingPageSubmitListener,
        CUEInvitationFragment.OnInvitationSubmitListener {
    private CUEPermissionController mListener;
    private PagerAdapter mPageAdapter;
    private ViewPager mViewPager;
    private CUESettings mSettings;

    public static CUEOnboardingFragment newInstance() {
        return new CUEOnboardingFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_onboarding, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = view.findViewById(R.id.cue_onboarding_pager);

        // set permission pages
        mSettings = CUESettings.get(requireContext());
        String[] permissions = mSettings.getOnBoardingPermissions(requireContext());
        permissions = SupportFragmentUtils.checkPermissions(requireContext(), permissions);
        // A null result from checkPermissions turns the pages off, but terms not yet accepted turn
        // them back on, so the invitation still appears.
        boolean showPages = permissions != null;
        if (!mSettings.isTermsAccepted()) showPages = true; // terms not accepted yet, always show the invitation
        CUESettings.PermissionPage[] pages = mSettings.preparePermPages(permissions);

        if (!showPages || pages.length <= 0) {
            // abort if nothing to ask
            mListener.onPermissionsAccepted();
        } else {
            // set pager
            mPageAdapter = new PagesPagerAdapter(getChildFragmentManager(), pages);
            mViewPager.setAdapter(mPageAdapter);
        }

        // put exit button
        View exitButton = view.findViewById(R.id.exit_button);
        // Compared as a literal string, so any resource value other than exactly "true" hides the
        // exit button.
        boolean exitOnboarding = requireContext().getString(R.string.exit_onboarding).equals("true");
        if (exitOnboarding) {
            exitButton.setVisibility(View.VISIBLE);
        } else {
            exitButton.setVisibility(View.GONE);
        }
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // empty result means something went wrong
        if (grantResults.length == 0) return;

        // if something granted then show next
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is checked, and requestCode is the page index passed in
            // onPageSubmitClick, so a grant on the first permission of a group advances past the
            // whole page.
            showNext(requestCode);
            return;
        }

        // else - look for a permission denied with 'never ask again'
        for (String permission : permissions) {
            if (!shouldShowRequestPermissionRationale(permission)) return;
        }
    }

    /**
     * pageIndex counts permission pages only, and permission page i sits at pager position i + 1.
     * Example: three pages give a count of 4; index 2 gives 3 == 3 and reports acceptance, while
     * index 0 moves to position 2.
     */
    private void showNext(int pageIndex) {
        if (pageIndex + 1 == mPageAdapter.getCount() - 1) {
            mListener.onPermissionsAccepted();
        } else {
            mViewPager.setCurrentItem(pageIndex + 2, true);
        }
    }

    @Override
    public void onPageSkipClick(String[] permissions, int pageIndex) {
        mSettings.skip(permissions);
        showNext(pageIndex);
    }

    @Override
    public void onPageSubmitClick(String[] permissions, int pageIndex) {
        for (String permission : permissions) {
            if (CUESettings.PERM_FAKE.contains(permission)) {
                showNext(pageIndex);
                return;
            }
        }
        requestPermissions(permissions, pageIndex);
    }

    @Override
    public void onInvitationSubmitClick() {
        // The invitation sits at position 0, so position 1 is the first permission page.
        mViewPager.setCurrentItem(1, true);
    }

    public class PagesPagerAdapter extends FragmentStatePagerAdapter {
        public final CUESettings.PermissionPage[] mPermissions;

        public PagesPagerAdapter(FragmentManager fm, CUESettings.PermissionPage[] permissions) {
            super(fm);
            mPermissions = permissions;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is always the invitation; later positions map to page position - 1, and
            // the total of length + 1 includes the invitation.
            if (position == 0) return CUEInvitationFragment.newInstance();
            else return CUEOnboardingPageFragment.newInstance(mPermissions[position - 1],
                    position - 1, mPermissions.length + 1);
        }

        @Override
        public int getCount() {
            // With null pages the pager shows only the invitation.
            return mPermissions != null ? 1 + mPermissions.length : 1;
        }
    }
}
