/*
 * Gives typed, non-null handles to the thirteen views of the activity_live_portrait layout, whose
 * root is a FrameLayout. Callers can inflate the layout through either inflate overload, both of
 * which end in bind, or they can pass an already inflated root to bind directly. bind looks up
 * each view by id in a fixed order. If any lookup returns null, bind throws instead of returning a
 * partly filled object, so every public field of a returned instance refers to a real view.
 */
package com.midelor.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.midelor.R;

public final class ActivityMideLorBinding implements ViewBinding {
    @NonNull
    public final Guideline bottomGuideline;
    @NonNull
    public final MaterialButton buttonMenu;
    @NonNull
    public final MaterialButton buttonTips;
    @NonNull
    public final FrameLayout fragmentAR;
    @NonNull
    public final FrameLayout fragmentMenu;
    @NonNull
    public final Guideline leftGuideline;
    @NonNull
    public final Guideline rightGuideline;
    /**
     * This is kept private and reached only through getRoot. It is the same object that was passed
     * to bind, cast to FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout splash;
    @NonNull
    public final View tipsBackground;
    @NonNull
    public final ConstraintLayout tipsContainer;
    @NonNull
    public final Guideline topGuideline;
    @NonNull
    public final FrameLayout viewMain;
    @NonNull
    public final ViewPager viewPager;

    /**
     * The constructor is private, so instances come only from bind, which has already checked each
     * argument for null. The constructor itself checks nothing.
     */
    private ActivityMideLorBinding(
        @NonNull FrameLayout rootView,
        @NonNull Guideline bottomGuideline,
        @NonNull MaterialButton buttonMenu,
        @NonNull MaterialButton buttonTips,
        @NonNull FrameLayout fragmentAR,
        @NonNull FrameLayout fragmentMenu,
        @NonNull Guideline leftGuideline,
        @NonNull Guideline rightGuideline,
        @NonNull FrameLayout splash,
        @NonNull View tipsBackground,
        @NonNull ConstraintLayout tipsContainer,
        @NonNull Guideline topGuideline,
        @NonNull FrameLayout viewMain,
        @NonNull ViewPager viewPager
    ) {
        this.rootView = rootView;
        this.bottomGuideline = bottomGuideline;
        this.buttonMenu = buttonMenu;
        this.buttonTips = buttonTips;
        this.fragmentAR = fragmentAR;
        this.fragmentMenu = fragmentMenu;
        this.leftGuideline = leftGuideline;
        this.rightGuideline = rightGuideline;
        this.splash = splash;
        this.tipsBackground = tipsBackground;
        this.tipsContainer = tipsContainer;
        this.topGuideline = topGuideline;
        this.viewMain = viewMain;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMideLorBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater has no parent type from which to build LayoutParams for
        // the root, and the view is left detached for the caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMideLorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build the root's LayoutParams
        // from the parent without adding the view. The explicit addView below then handles the
        // attach case.
        @NonNull View root = inflater.inflate(R.layout.activity_live_portrait, parent, false);
        // When attachToParent is true, parent must be non-null, or the addView call throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @SuppressLint({"MissingId", "ResourceType"})
    @NonNull
    public static ActivityMideLorBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The label lets any failed lookup jump past the constructor call to the error report
        // below. Because id is reassigned before each lookup, it still holds the id of the missing
        // view at the jump.
        missingId: {
            id = R.id.bottom_guideline;
            // findViewById checks rootView itself first and then its descendants. If a view
            // carries the id but has a different type, the assignment fails with a
            // ClassCastException instead of reaching the missing-id report.
            Guideline bottomGuideline = rootView.findViewById(id);
            if (bottomGuideline == null) {
                break missingId;
            }

            id = R.id.button_menu;
            MaterialButton buttonMenu = rootView.findViewById(id);
            if (buttonMenu == null) {
                break missingId;
            }

            id = R.id.button_tips;
            MaterialButton buttonTips = rootView.findViewById(id);
            if (buttonTips == null) {
                break missingId;
            }

            id = R.id.fragmentAR;
            FrameLayout fragmentAR = rootView.findViewById(id);
            if (fragmentAR == null) {
                break missingId;
            }

            id = R.id.fragmentMenu;
            FrameLayout fragmentMenu = rootView.findViewById(id);
            if (fragmentMenu == null) {
                break missingId;
            }

            id = R.id.left_guideline;
            Guideline leftGuideline = rootView.findViewById(id);
            if (leftGuideline == null) {
                break missingId;
            }

            id = R.id.right_guideline;
            Guideline rightGuideline = rootView.findViewById(id);
            if (rightGuideline == null) {
                break missingId;
            }

            id = R.id.splash;
            FrameLayout splash = rootView.findViewById(id);
            if (splash == null) {
                break missingId;
            }

            id = R.id.tips_background;
            View tipsBackground = rootView.findViewById(id);
            if (tipsBackground == null) {
                break missingId;
            }

            id = R.id.tips_container;
            ConstraintLayout tipsContainer = rootView.findViewById(id);
            if (tipsContainer == null) {
                break missingId;
            }

            id = R.id.top_guideline;
            Guideline topGuideline = rootView.findViewById(id);
            if (topGuideline == null) {
                break missingId;
            }

            id = R.id.viewMain;
            FrameLayout viewMain = rootView.findViewById(id);
            if (viewMain == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager viewPager = rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }

            // The cast requires rootView to be a FrameLayout. It runs only after all thirteen
            // lookups succeed, so a missing view is reported ahead of a wrong root type.
            return new ActivityMideLorBinding((FrameLayout) rootView, bottomGuideline,
                buttonMenu, buttonTips, fragmentAR, fragmentMenu, leftGuideline, rightGuideline,
                splash, tipsBackground, tipsContainer, topGuideline, viewMain, viewPager);
        }
        // Turns the saved id into its full resource name, in the package:type/entry form. For
        // example, the name ends in id/view_pager when the pager is the only view missing.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing view in lookup order is named. For example, if both button_tips
        // and splash are absent, the message names button_tips, because the break happens at the
        // third lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
