/*
 * Gives typed access to the fragment_menu_howto layout: a FrameLayout root with a close button, an
 * inner FrameLayout, a ViewPager and a CircleIndicator from the circleindicator library. The
 * ViewPager and the indicator are only exposed here, and nothing in this class links them. Any
 * pairing has to happen in the caller after bind returns.
 */
package com.midelor.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.midelor.R;

import me.relex.circleindicator.CircleIndicator;

public final class FragmentMenuHowtoBinding implements ViewBinding {
    @NonNull
    public final Button buttonClose;
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout uiMain;
    @NonNull
    public final ViewPager viewPager;
    /**
     * This is looked up like the other views. It must be a CircleIndicator, or the assignment in
     * bind throws a ClassCastException.
     */
    @NonNull
    public final CircleIndicator viewPagerIndicator;

    private FragmentMenuHowtoBinding(
        @NonNull FrameLayout rootView,
        @NonNull Button buttonClose,
        @NonNull FrameLayout uiMain,
        @NonNull ViewPager viewPager,
        @NonNull CircleIndicator viewPagerIndicator
    ) {
        this.rootView = rootView;
        this.buttonClose = buttonClose;
        this.uiMain = uiMain;
        this.viewPager = viewPager;
        this.viewPagerIndicator = viewPagerIndicator;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the root passed to bind, typed as FrameLayout.
        return rootView;
    }

    @NonNull
    public static FragmentMenuHowtoBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attach, leaving placement of the root to the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMenuHowtoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies LayoutParams only. attachToParent decides whether the view is
        // actually added, and a true value requires a non-null parent.
        @NonNull View root = inflater.inflate(R.layout.fragment_menu_howto, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @SuppressLint({"MissingId", "ResourceType"})
    @NonNull
    public static FragmentMenuHowtoBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Any null lookup leaves this block early with id set to the missing view's id, which the
        // code after the block resolves to a name.
        missingId: {
            id = R.id.button_close;
            Button buttonClose = rootView.findViewById(id);
            if (buttonClose == null) {
                break missingId;
            }

            id = R.id.ui_main;
            FrameLayout uiMain = rootView.findViewById(id);
            if (uiMain == null) {
                break missingId;
            }

            id = R.id.view_pager;
            // The ViewPager is bound under view_pager, the same id name used in the live_portrait
            // binding. Each binding resolves it only within its own root.
            ViewPager viewPager = rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }

            id = R.id.view_pager_indicator;
            CircleIndicator viewPagerIndicator = rootView.findViewById(id);
            if (viewPagerIndicator == null) {
                break missingId;
            }

            // Casting rootView here means a non-FrameLayout root fails with a ClassCastException,
            // but only after all four views are found.
            return new FragmentMenuHowtoBinding((FrameLayout) rootView, buttonClose, uiMain,
                viewPager, viewPagerIndicator);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing id in lookup order is reported. For example, if both view_pager
        // and the indicator are absent, view_pager is named.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
