/*
 * Wraps one history list entry, whose root is a LinearLayout, and exposes its date text, icon and
 * title text as fields. inflate creates the row from its layout and hands it to bind. bind checks
 * the three children in order and fails on the first one it cannot find.
 */
package com.midelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.midelor.R;

public final class ViewMenuHistoryEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private ViewMenuHistoryEntryBinding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.date = date;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMenuHistoryEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row is not attached and takes no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMenuHistoryEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params; with attachToParent true it must be non-null for
    // the addView call.
    View root = inflater.inflate(R.layout.view_menu_history_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMenuHistoryEntryBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id naming that child. For example, a row that lacks icon
    // passes the date lookup, stops at icon, and the exception names icon.
    missingId: {
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root view is a LinearLayout.
      return new ViewMenuHistoryEntryBinding((LinearLayout) rootView, date, icon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
