/*
 * Binds the fragment_menu_open_source layout, a LinearLayout root holding a close button, a
 * FrameLayout and a WebView, and returns those three views in final fields. inflate builds the
 * tree and passes it to bind, which checks each id in turn and throws on the first one absent.
 */
package com.midelor.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.midelor.R;

public final class FragmentMenuOpenSourceBinding implements ViewBinding {
    @NonNull
    public final Button buttonClose;
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout uiMain;
    /**
     * Exposed as found. This binding loads no content and applies no WebView settings.
     */
    @NonNull
    public final WebView webView;

    private FragmentMenuOpenSourceBinding(
        @NonNull LinearLayout rootView,
        @NonNull Button buttonClose,
        @NonNull FrameLayout uiMain,
        @NonNull WebView webView
    ) {
        this.rootView = rootView;
        this.buttonClose = buttonClose;
        this.uiMain = uiMain;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // The same view that was given to bind, typed as LinearLayout.
        return rootView;
    }

    @NonNull
    public static FragmentMenuOpenSourceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMenuOpenSourceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent shapes LayoutParams only. Adding happens below, and only when attachToParent
        // is true, which in turn needs a non-null parent.
        @NonNull View root = inflater.inflate(R.layout.fragment_menu_open_source, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @SuppressLint({"MissingId", "ResourceType"})
    @NonNull
    public static FragmentMenuOpenSourceBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // A null lookup breaks out with id still naming the view that was absent.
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

            id = R.id.webView;
            // A view with the webView id but another type fails this assignment with a
            // ClassCastException.
            WebView webView = rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            // The LinearLayout cast runs last, after all three views have been found.
            return new FragmentMenuOpenSourceBinding((LinearLayout) rootView, buttonClose, uiMain,
                webView);
        }
        // Converts the saved id into its package:type/entry resource name, which is then placed in
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
