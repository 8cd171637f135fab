/*
 * Wraps the fragment_menu_connect layout, a FrameLayout root with four buttons and an inner
 * FrameLayout, as a view binding whose fields are all non-null. Construction goes through inflate,
 * which inflates the layout and optionally adds it to a parent. inflate then calls bind, which
 * resolves each view by id and throws if any is missing.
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

import com.midelor.R;

public final class FragmentMenuConnectBinding implements ViewBinding {
    @NonNull
    public final Button buttonClose;
    @NonNull
    public final Button buttonConnectFb;
    @NonNull
    public final Button buttonConnectInstagram;
    @NonNull
    public final Button buttonConnectMail;
    @NonNull
    private final FrameLayout rootView;
    /**
     * Found by the ui_main id. It is a different object from rootView unless the root itself
     * carries that id, because findViewById checks the root first.
     */
    @NonNull
    public final FrameLayout uiMain;

    private FragmentMenuConnectBinding(
        @NonNull FrameLayout rootView,
        @NonNull Button buttonClose,
        @NonNull Button buttonConnectFb,
        @NonNull Button buttonConnectInstagram,
        @NonNull Button buttonConnectMail,
        @NonNull FrameLayout uiMain
    ) {
        this.rootView = rootView;
        this.buttonClose = buttonClose;
        this.buttonConnectFb = buttonConnectFb;
        this.buttonConnectInstagram = buttonConnectInstagram;
        this.buttonConnectMail = buttonConnectMail;
        this.uiMain = uiMain;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the FrameLayout that bind received, not uiMain.
        return rootView;
    }

    @NonNull
    public static FragmentMenuConnectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMenuConnectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching yields LayoutParams suited to that parent.
        // Attachment happens only through the addView call below.
        @NonNull View root = inflater.inflate(R.layout.fragment_menu_connect, parent, false);
        // Requires a non-null parent whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @SuppressLint({"MissingId", "ResourceType"})
    @NonNull
    public static FragmentMenuConnectBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each null result breaks out of this block with id still holding the failed lookup's id.
        // The error code after the block relies on that value.
        missingId: {
            id = R.id.button_close;
            // A view with this id but a type other than Button fails with a ClassCastException
            // here instead of producing the missing-id message.
            Button buttonClose = rootView.findViewById(id);
            if (buttonClose == null) {
                break missingId;
            }

            id = R.id.button_connect_fb;
            Button buttonConnectFb = rootView.findViewById(id);
            if (buttonConnectFb == null) {
                break missingId;
            }

            id = R.id.button_connect_instagram;
            Button buttonConnectInstagram = rootView.findViewById(id);
            if (buttonConnectInstagram == null) {
                break missingId;
            }

            id = R.id.button_connect_mail;
            Button buttonConnectMail = rootView.findViewById(id);
            if (buttonConnectMail == null) {
                break missingId;
            }

            id = R.id.ui_main;
            FrameLayout uiMain = rootView.findViewById(id);
            if (uiMain == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only after all five lookups pass. A wrong root type
            // therefore surfaces as a ClassCastException only when no view is missing.
            return new FragmentMenuConnectBinding((FrameLayout) rootView, buttonClose,
                buttonConnectFb, buttonConnectInstagram, buttonConnectMail, uiMain);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For example, if button_connect_fb and ui_main are both absent, only button_connect_fb is
        // named, because the second lookup breaks first.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
