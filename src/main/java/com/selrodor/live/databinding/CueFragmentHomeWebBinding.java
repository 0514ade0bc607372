/*
 * Holds direct references to the views of the cue_fragment_home_web layout, so callers reach each
 * view as a field instead of repeating id lookups. The inflate overloads build the view tree from
 * that layout, attach it to a parent if asked, and pass the root to bind. bind looks up each
 * required child by id and then calls the constructor. The layout and this class must agree on
 * every id and view type: a missing id makes bind throw a NullPointerException naming it, and a
 * view of the wrong class makes the assignment fail with a ClassCastException.
 */
package com.selrodor.live.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.cuelightshow.CameraPreview;
import com.selrodor.live.R;
import com.selrodor.live.view.TypefaceTextView;
import com.selrodor.live.view.cameracontrols.CameraControlsView;

/**
 * Every field is final and set once by the constructor, so a binding always refers to the views of
 * the one tree it was built from; rebinding a new tree needs a new instance.
 */
public final class CueFragmentHomeWebBinding implements ViewBinding {
    /**
     * Same object as lightShowRoot, because bind passes the root view for both; getRoot returns
     * this one.
     */
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final ImageButton breakTimelineButton;

    @NonNull
    public final CameraPreview cameraLayout;

    @NonNull
    public final Button clearCacheButton;

    @NonNull
    public final Button copyLogButton;

    @NonNull
    public final CameraControlsView cueLsCameraControls;

    @NonNull
    public final ConstraintLayout cueLsContentContainer;

    @NonNull
    public final Button cueLsInstructions;

    @NonNull
    public final TextureView cueTextureView;

    @NonNull
    public final Button emptyLogButton;

    @NonNull
    public final View lightShowCameraOverlay;

    @NonNull
    public final View lightShowColorBackground;

    @NonNull
    public final TypefaceTextView lightShowDirectionsLabel;

    @NonNull
    public final ImageView lightShowImageBackground;

    @NonNull
    public final ImageView lightShowImageForeground;

    @NonNull
    public final ImageView lightShowLogo;

    @NonNull
    public final LottieAnimationView lightShowLogoAnimation;

    @NonNull
    public final FrameLayout lightShowLogoContainer;

    /**
     * Not found by id: bind sets it to the root view itself, so it is never a descendant of
     * rootView.
     */
    @NonNull
    public final CoordinatorLayout lightShowRoot;

    /**
     * Holds the stub as found at bind time; once the stub is inflated it leaves the tree, and this
     * field still refers to the detached stub, not to the inflated view.
     */
    @NonNull
    public final ViewStub lightShowWinnerForm;

    @NonNull
    public final ConstraintLayout logLayout;

    @NonNull
    public final EditText logText;

    @NonNull
    public final Button prefetchButton;

    @NonNull
    public final ImageButton refreshButton;

    @NonNull
    public final RelativeLayout refreshButtonContainer;

    @NonNull
    public final Button showCacheButton;

    @NonNull
    public final RelativeLayout webViewContainer;

    @NonNull
    public final FrameLayout webViewLayout;

    /**
     * Stores each argument as given, in the same order as the fields, with no null checks; code
     * other than bind that calls this must supply every view itself.
     */
    public CueFragmentHomeWebBinding(@NonNull CoordinatorLayout rootView,
                                      @NonNull ImageButton breakTimelineButton,
                                      @NonNull CameraPreview cameraLayout,
                                      @NonNull Button clearCacheButton,
                                      @NonNull Button copyLogButton,
                                      @NonNull CameraControlsView cueLsCameraControls,
                                      @NonNull ConstraintLayout cueLsContentContainer,
                                      @NonNull Button cueLsInstructions,
                                      @NonNull TextureView cueTextureView, @NonNull Button emptyLogButton,
                                      @NonNull View lightShowCameraOverlay,
                                      @NonNull View lightShowColorBackground,
                                      @NonNull TypefaceTextView lightShowDirectionsLabel,
                                      @NonNull ImageView lightShowImageBackground,
                                      @NonNull ImageView lightShowImageForeground,
                                      @NonNull ImageView lightShowLogo,
                                      @NonNull LottieAnimationView lightShowLogoAnimation,
                                      @NonNull FrameLayout lightShowLogoContainer,
                                      @NonNull CoordinatorLayout lightShowRoot,
                                      @NonNull ViewStub lightShowWinnerForm,
                                      @NonNull ConstraintLayout logLayout, @NonNull EditText logText,
                                      @NonNull Button prefetchButton, @NonNull ImageButton refreshButton,
                                      @NonNull RelativeLayout refreshButtonContainer,
                                      @NonNull Button showCacheButton,
                                      @NonNull RelativeLayout webViewContainer,
                                      @NonNull FrameLayout webViewLayout) {
        this.rootView = rootView;
        this.breakTimelineButton = breakTimelineButton;
        this.cameraLayout = cameraLayout;
        this.clearCacheButton = clearCacheButton;
        this.copyLogButton = copyLogButton;
        this.cueLsCameraControls = cueLsCameraControls;
        this.cueLsContentContainer = cueLsContentContainer;
        this.cueLsInstructions = cueLsInstructions;
        this.cueTextureView = cueTextureView;
        this.emptyLogButton = emptyLogButton;
        this.lightShowCameraOverlay = lightShowCameraOverlay;
        this.lightShowColorBackground = lightShowColorBackground;
        this.lightShowDirectionsLabel = lightShowDirectionsLabel;
        this.lightShowImageBackground = lightShowImageBackground;
        this.lightShowImageForeground = lightShowImageForeground;
        this.lightShowLogo = lightShowLogo;
        this.lightShowLogoAnimation = lightShowLogoAnimation;
        this.lightShowLogoContainer = lightShowLogoContainer;
        this.lightShowRoot = lightShowRoot;
        this.lightShowWinnerForm = lightShowWinnerForm;
        this.logLayout = logLayout;
        this.logText = logText;
        this.prefetchButton = prefetchButton;
        this.refreshButton = refreshButton;
        this.refreshButtonContainer = refreshButtonContainer;
        this.showCacheButton = showCacheButton;
        this.webViewContainer = webViewContainer;
        this.webViewLayout = webViewLayout;
    }

    /**
     * Satisfies ViewBinding; this is the view a fragment returns from onCreateView.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater cannot build layout params for the layout's root, so its
     * layout_ attributes are dropped until the view is added somewhere.
     */
    @NonNull
    public static CueFragmentHomeWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CueFragmentHomeWebBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the inflater returns the layout's own root rather than
        // the parent; the parent is used here only to build matching layout params.
        View root = inflater.inflate(R.layout.cue_fragment_home_web, parent, false);
        // A caller passing true must also pass a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so its lookups always search the freshly inflated subtree
        // below root, never the parent.
        return bind(root);
    }

    /**
     * Works on any view already inflated from this layout, for example one a fragment already
     * holds. Lookups run in a fixed order, and the first one that misses decides the error.
     * Example: if logText were absent, every check before it passes, id holds R.id.logText at the
     * break, and the thrown message ends with that id's resource name.
     */
    @NonNull
    public static CueFragmentHomeWebBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first, so a missing view can be reported by name.
        int id;
        // Any failed lookup breaks out of this labeled block with id still set to the id that
        // missed; the only way to get a binding is to reach the return at the end of the block.
        missingId:
        {
            id = R.id.breakTimelineButton;
            // The generic result is cast to the type of the variable, so a view that exists under
            // this id but has another class throws ClassCastException here rather than being
            // reported as missing.
            ImageButton breakTimelineButton = ViewBindings.findChildViewById(rootView, id);
            if (breakTimelineButton == null) {
                break missingId;
            }

            id = R.id.cameraLayout;
            CameraPreview cameraLayout = ViewBindings.findChildViewById(rootView, id);
            if (cameraLayout == null) {
                break missingId;
            }

            id = R.id.clearCacheButton;
            Button clearCacheButton = ViewBindings.findChildViewById(rootView, id);
            if (clearCacheButton == null) {
                break missingId;
            }

            id = R.id.copyLogButton;
            Button copyLogButton = ViewBindings.findChildViewById(rootView, id);
            if (copyLogButton == null) {
                break missingId;
            }

            id = R.id.cue_ls_camera_controls;
            CameraControlsView cueLsCameraControls = ViewBindings.findChildViewById(rootView, id);
            if (cueLsCameraControls == null) {
                break missingId;
            }

            id = R.id.cue_ls_content_container;
            ConstraintLayout cueLsContentContainer = ViewBindings.findChildViewById(rootView, id);
            if (cueLsContentContainer == null) {
                break missingId;
            }

            id = R.id.cue_ls_instructions;
            Button cueLsInstructions = ViewBindings.findChildViewById(rootView, id);
            if (cueLsInstructions == null) {
                break missingId;
            }

            id = R.id.cue_texture_view;
            TextureView cueTextureView = ViewBindings.findChildViewById(rootView, id);
            if (cueTextureView == null) {
                break missingId;
            }

            id = R.id.emptyLogButton;
            Button emptyLogButton = ViewBindings.findChildViewById(rootView, id);
            if (emptyLogButton == null) {
                break missingId;
            }

            id = R.id.light_show_camera_overlay;
            View lightShowCameraOverlay = ViewBindings.findChildViewById(rootView, id);
            if (lightShowCameraOverlay == null) {
                break missingId;
            }

            id = R.id.light_show_color_background;
            View lightShowColorBackground = ViewBindings.findChildViewById(rootView, id);
            if (lightShowColorBackground == null) {
                break missingId;
            }

            id = R.id.light_show_directions_label;
            TypefaceTextView lightShowDirectionsLabel = ViewBindings.findChildViewById(rootView, id);
            if (lightShowDirectionsLabel == null) {
                break missingId;
            }

            id = R.id.light_show_image_background;
            ImageView lightShowImageBackground = ViewBindings.findChildViewById(rootView, id);
            if (lightShowImageBackground == null) {
                break missingId;
            }

            id = R.id.light_show_image_foreground;
            ImageView lightShowImageForeground = ViewBindings.findChildViewById(rootView, id);
            if (lightShowImageForeground == null) {
                break missingId;
            }

            id = R.id.light_show_logo;
            ImageView lightShowLogo = ViewBindings.findChildViewById(rootView, id);
            if (lightShowLogo == null) {
                break missingId;
            }

            id = R.id.light_show_logo_animation;
            LottieAnimationView lightShowLogoAnimation = ViewBindings.findChildViewById(rootView, id);
            if (lightShowLogoAnimation == null) {
                break missingId;
            }

            id = R.id.light_show_logo_container;
            FrameLayout lightShowLogoContainer = ViewBindings.findChildViewById(rootView, id);
            if (lightShowLogoContainer == null) {
                break missingId;
            }

            // The root counts as the light show root, so no lookup or null check is needed; the
            // cast fails if the layout's root is not a CoordinatorLayout.
            CoordinatorLayout lightShowRoot = (CoordinatorLayout) rootView;

            id = R.id.light_show_winner_form;
            // Found as a ViewStub only while the stub is still in the tree, that is before
            // anything has inflated it, so bind must run on a tree whose stub is still untouched.
            ViewStub lightShowWinnerForm = ViewBindings.findChildViewById(rootView, id);
            if (lightShowWinnerForm == null) {
                break missingId;
            }

            id = R.id.logLayout;
            ConstraintLayout logLayout = ViewBindings.findChildViewById(rootView, id);
            if (logLayout == null) {
                break missingId;
            }

            id = R.id.logText;
            EditText logText = ViewBindings.findChildViewById(rootView, id);
            if (logText == null) {
                break missingId;
            }

            id = R.id.prefetchButton;
            Button prefetchButton = ViewBindings.findChildViewById(rootView, id);
            if (prefetchButton == null) {
                break missingId;
            }

            id = R.id.refreshButton;
            ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
            if (refreshButton == null) {
                break missingId;
            }

            id = R.id.refreshButtonContainer;
            RelativeLayout refreshButtonContainer = ViewBindings.findChildViewById(rootView, id);
            if (refreshButtonContainer == null) {
                break missingId;
            }

            id = R.id.showCacheButton;
            Button showCacheButton = ViewBindings.findChildViewById(rootView, id);
            if (showCacheButton == null) {
                break missingId;
            }

            id = R.id.webViewContainer;
            RelativeLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (webViewContainer == null) {
                break missingId;
            }

            id = R.id.webViewLayout;
            // Last lookup; after it every local is non-null, which is what the constructor's
            // @NonNull parameters require.
            FrameLayout webViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (webViewLayout == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order. rootView appears twice, as
            // the cast root and as lightShowRoot.
            return new CueFragmentHomeWebBinding((CoordinatorLayout) rootView, breakTimelineButton,
                    cameraLayout, clearCacheButton, copyLogButton, cueLsCameraControls,
                    cueLsContentContainer, cueLsInstructions, cueTextureView, emptyLogButton,
                    lightShowCameraOverlay, lightShowColorBackground, lightShowDirectionsLabel,
                    lightShowImageBackground, lightShowImageForeground, lightShowLogo,
                    lightShowLogoAnimation, lightShowLogoContainer, lightShowRoot,
                    lightShowWinnerForm, logLayout, logText, prefetchButton, refreshButton,
                    refreshButtonContainer, showCacheButton, webViewContainer, webViewLayout);
        }
        // getResourceName turns the numeric id into a readable package:type/name string, so the
        // message points to the layout entry to restore.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException rather than a custom type, so callers that catch it cannot tell a
        // missing view apart from other null errors.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
