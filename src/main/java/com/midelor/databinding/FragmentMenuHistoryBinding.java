/*
 * Binds fragment_menu_history, a LinearLayout root containing a close button, a TextView, a
 * RecyclerView and a FrameLayout, into final fields. inflate creates the view tree and hands it to
 * bind. bind fetches the four children by id in the order button_close, empty, recyclerView,
 * ui_main, and throws a NullPointerException naming the first id it cannot find.
 */
package com.midelor.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.midelor.R;

public final class FragmentMenuHistoryBinding implements ViewBinding {
    @NonNull
    public final Button buttonClose;
    @NonNull
    public final TextView empty;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * The root is a LinearLayout here, so getRoot narrows its return type to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout uiMain;

    private FragmentMenuHistoryBinding(
        @NonNull LinearLayout rootView,
        @NonNull Button buttonClose,
        @NonNull TextView empty,
        @NonNull RecyclerView recyclerView,
        @NonNull FrameLayout uiMain
    ) {
        this.rootView = rootView;
        this.buttonClose = buttonClose;
        this.empty = empty;
        this.recyclerView = recyclerView;
        this.uiMain = uiMain;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMenuHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the inflated root is returned detached and without parent-derived
        // LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMenuHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent shapes the root's LayoutParams only. The view is added solely by the addView
        // below, which needs a non-null parent.
        @NonNull View root = inflater.inflate(R.layout.fragment_menu_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @SuppressLint({"MissingId", "ResourceType"})
    @NonNull
    public static FragmentMenuHistoryBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The label gives every failed lookup one exit. id keeps the value of the last lookup
        // tried, which is the missing one.
        missingId: {
            id = R.id.button_close;
            Button buttonClose = rootView.findViewById(id);
            if (buttonClose == null) {
                break missingId;
            }

            id = R.id.empty;
            // If a view named empty exists but is not a TextView, the assignment throws a
            // ClassCastException instead of breaking.
            TextView empty = rootView.findViewById(id);
            if (empty == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.ui_main;
            FrameLayout uiMain = rootView.findViewById(id);
            if (uiMain == null) {
                break missingId;
            }

            // The LinearLayout cast comes after all lookups, so a missing child is reported before
            // a wrong root type.
            return new FragmentMenuHistoryBinding((LinearLayout) rootView, buttonClose, empty,
                recyclerView, uiMain);
        }
        // Produces the package:type/entry name, for example one ending in id/recyclerView when the
        // list is the first view missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
