/*
 * Wraps a tip layout with a FrameLayout root and one required image child, tipButton. inflate
 * builds the tree and passes it to bind, which finds that child or throws with the name of the
 * missing id.
 */
package com.midelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.midelor.R;

public final class ViewTip7Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView tipButton;

  private ViewTip7Binding(@NonNull FrameLayout rootView, @NonNull ImageView tipButton) {
    this.rootView = rootView;
    this.tipButton = tipButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTip7Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTip7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to build layout params; addView below does the attaching and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.view_tip7, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTip7Binding bind(@NonNull View rootView) {
    int id;
    // When tipButton is absent, the break leaves id set to tip_button, so the exception after the
    // block names that resource.
    missingId: {
      id = R.id.tip_button;
      ImageView tipButton = rootView.findViewById(id);
      if (tipButton == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new ViewTip7Binding((FrameLayout) rootView, tipButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
