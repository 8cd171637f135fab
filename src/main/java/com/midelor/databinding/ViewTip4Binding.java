/*
 * Wraps a tip layout whose binding holds just its FrameLayout root. Because there are no required
 * children, bind cannot fail on a missing id.
 */
package com.midelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.midelor.R;

public final class ViewTip4Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ViewTip4Binding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTip4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTip4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, when given, only supplies layout params here; attaching needs a non-null parent and
    // happens through addView.
    View root = inflater.inflate(R.layout.view_tip4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTip4Binding bind(@NonNull View rootView) {
    // Rejects a null root with a NullPointerException named rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires a FrameLayout root; any other type throws ClassCastException.
    return new ViewTip4Binding((FrameLayout) rootView);
  }
}
