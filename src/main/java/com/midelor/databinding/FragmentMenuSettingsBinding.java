/*
 * Holds typed references to the views of the settings menu layout, whose root is a FrameLayout:
 * seven buttons, a text view for history size and an inner frame. Callers get an instance either
 * from inflate, which builds the layout, or from bind, which wraps a view tree that already
 * exists. Both paths end in bind, which looks up every required child by id and passes them all to
 * the private constructor. The fields are final, so once built a binding keeps pointing at the
 * same view objects.
 */
package com.midelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.midelor.R;

public final class FragmentMenuSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton buttonAutoFullscreen;

  @NonNull
  public final MaterialButton buttonClearHistory;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button buttonOpenSource;

  @NonNull
  public final Button buttonPrivacyPolicy;

  @NonNull
  public final Button buttonTermsAndConditions;

  @NonNull
  public final MaterialButton buttonVibration;

  @NonNull
  public final TextView historySize;

  @NonNull
  public final FrameLayout uiMain;

  private FragmentMenuSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton buttonAutoFullscreen, @NonNull MaterialButton buttonClearHistory,
      @NonNull Button buttonClose, @NonNull Button buttonOpenSource,
      @NonNull Button buttonPrivacyPolicy, @NonNull Button buttonTermsAndConditions,
      @NonNull MaterialButton buttonVibration, @NonNull TextView historySize,
      @NonNull FrameLayout uiMain) {
    this.rootView = rootView;
    this.buttonAutoFullscreen = buttonAutoFullscreen;
    this.buttonClearHistory = buttonClearHistory;
    this.buttonClose = buttonClose;
    this.buttonOpenSource = buttonOpenSource;
    this.buttonPrivacyPolicy = buttonPrivacyPolicy;
    this.buttonTermsAndConditions = buttonTermsAndConditions;
    this.buttonVibration = buttonVibration;
    this.historySize = historySize;
    this.uiMain = uiMain;
  }

  /**
   * Returns the view that was passed to bind; every child field was found inside this tree.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMenuSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMenuSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attaching, so the inflater only uses parent to build layout params for the
    // root; attaching happens through addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_menu_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMenuSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out while id still holds that view's id, so the
    // error below names the first missing view. For example, if button_close is absent, the two
    // MaterialButton lookups pass, the lookups stop at button_close, and the message names that
    // resource.
    missingId: {
      id = R.id.button_auto_fullscreen;
      MaterialButton buttonAutoFullscreen = rootView.findViewById(id);
      if (buttonAutoFullscreen == null) {
        break missingId;
      }

      id = R.id.button_clear_history;
      MaterialButton buttonClearHistory = rootView.findViewById(id);
      if (buttonClearHistory == null) {
        break missingId;
      }

      id = R.id.button_close;
      Button buttonClose = rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_open_source;
      Button buttonOpenSource = rootView.findViewById(id);
      if (buttonOpenSource == null) {
        break missingId;
      }

      id = R.id.button_privacy_policy;
      Button buttonPrivacyPolicy = rootView.findViewById(id);
      if (buttonPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.button_terms_and_conditions;
      Button buttonTermsAndConditions = rootView.findViewById(id);
      if (buttonTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.button_vibration;
      MaterialButton buttonVibration = rootView.findViewById(id);
      if (buttonVibration == null) {
        break missingId;
      }

      id = R.id.historySize;
      TextView historySize = rootView.findViewById(id);
      if (historySize == null) {
        break missingId;
      }

      id = R.id.ui_main;
      FrameLayout uiMain = rootView.findViewById(id);
      if (uiMain == null) {
        break missingId;
      }

      // The cast requires the root of the tree to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FragmentMenuSettingsBinding((FrameLayout) rootView, buttonAutoFullscreen,
          buttonClearHistory, buttonClose, buttonOpenSource, buttonPrivacyPolicy,
          buttonTermsAndConditions, buttonVibration, historySize, uiMain);
    }
    // Reached only by a break; turns the numeric id left in id into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
