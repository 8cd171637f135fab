/*
 * Binds the views of the fragment_ii layout to typed, non-null fields so callers can reach every
 * control without their own lookups. A caller either inflates the layout with an inflate overload
 * or passes an existing root view to bind, and both paths end in bind. bind looks up 25 views by
 * id in a fixed order and builds the binding only when every one is found. Otherwise it throws a
 * NullPointerException naming the first id that was missing. getRoot hands back the outer
 * FrameLayout so it can be placed in a view hierarchy.
 */
package com.midelor.lib_iisdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.midelor.lib_iisdk.R;

public final class FragmentIiBinding implements ViewBinding {
  /**
   * Root of the bound layout, returned by getRoot; bind casts the view it is given to FrameLayout,
   * so a root of any other type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field holds a view found by id under the root when bind ran; none can be null,
   * because bind throws instead of constructing when any lookup fails.
   */
  @NonNull
  public final LinearLayout actionButtons;

  @NonNull
  public final Guideline bottom;

  @NonNull
  public final MaterialButton buttonDownload;

  @NonNull
  public final MaterialButton buttonFullScreen;

  @NonNull
  public final MaterialButton buttonFullScreenClose;

  @NonNull
  public final MaterialButton buttonPausePlay;

  @NonNull
  public final MaterialButton buttonTorch;

  @NonNull
  public final FrameLayout cameraView;

  @NonNull
  public final Guideline end;

  @NonNull
  public final ImageView focusWidget;

  @NonNull
  public final FrameLayout focusWidgetHolder;

  @NonNull
  public final TextView labelVideoTitle;

  @NonNull
  public final Guideline start;

  @NonNull
  public final Guideline top;

  @NonNull
  public final TextView videoDuration;

  @NonNull
  public final ProgressBar videoLoadingProgress;

  @NonNull
  public final SeekBar videoProgress;

  @NonNull
  public final TextView videoTime;

  @NonNull
  public final FrameLayout videoplaybackImageviewOverlay;

  @NonNull
  public final ConstraintLayout viewScanning;

  @NonNull
  public final ConstraintLayout viewVideo;

  @NonNull
  public final LinearLayout viewVideoControls;

  @NonNull
  public final LinearLayout viewVideoDownload;

  @NonNull
  public final LinearLayout viewVideoPlayingControls;

  @NonNull
  public final LinearLayout viewVideoStatus;

  /**
   * Private so that instances only come from bind, directly or through inflate, which is what
   * guarantees every field was found.
   */
  private FragmentIiBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout actionButtons,
      @NonNull Guideline bottom, @NonNull MaterialButton buttonDownload,
      @NonNull MaterialButton buttonFullScreen, @NonNull MaterialButton buttonFullScreenClose,
      @NonNull MaterialButton buttonPausePlay, @NonNull MaterialButton buttonTorch,
      @NonNull FrameLayout cameraView, @NonNull Guideline end, @NonNull ImageView focusWidget,
      @NonNull FrameLayout focusWidgetHolder, @NonNull TextView labelVideoTitle,
      @NonNull Guideline start, @NonNull Guideline top, @NonNull TextView videoDuration,
      @NonNull ProgressBar videoLoadingProgress, @NonNull SeekBar videoProgress,
      @NonNull TextView videoTime, @NonNull FrameLayout videoplaybackImageviewOverlay,
      @NonNull ConstraintLayout viewScanning, @NonNull ConstraintLayout viewVideo,
      @NonNull LinearLayout viewVideoControls, @NonNull LinearLayout viewVideoDownload,
      @NonNull LinearLayout viewVideoPlayingControls, @NonNull LinearLayout viewVideoStatus) {
    this.rootView = rootView;
    this.actionButtons = actionButtons;
    this.bottom = bottom;
    this.buttonDownload = buttonDownload;
    this.buttonFullScreen = buttonFullScreen;
    this.buttonFullScreenClose = buttonFullScreenClose;
    this.buttonPausePlay = buttonPausePlay;
    this.buttonTorch = buttonTorch;
    this.cameraView = cameraView;
    this.end = end;
    this.focusWidget = focusWidget;
    this.focusWidgetHolder = focusWidgetHolder;
    this.labelVideoTitle = labelVideoTitle;
    this.start = start;
    this.top = top;
    this.videoDuration = videoDuration;
    this.videoLoadingProgress = videoLoadingProgress;
    this.videoProgress = videoProgress;
    this.videoTime = videoTime;
    this.videoplaybackImageviewOverlay = videoplaybackImageviewOverlay;
    this.viewScanning = viewScanning;
    this.viewVideo = viewVideo;
    this.viewVideoControls = viewVideoControls;
    this.viewVideoDownload = viewVideoDownload;
    this.viewVideoPlayingControls = viewVideoPlayingControls;
    this.viewVideoStatus = viewVideoStatus;
  }

  /**
   * Returns the outer FrameLayout; after the one-argument inflate this root has no parent, so the
   * caller must add it to a hierarchy.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is neither attached nor given layout params from
   * any container.
   */
  @NonNull
  public static FragmentIiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the root gets layout params suited to it, with
   * attachToRoot false; attaching happens through addView and only when attachToParent is true, in
   * which case parent must be non-null.
   */
  @NonNull
  public static FragmentIiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_ii, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so when a view is missing the exception is thrown while the
    // root is already attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentIiBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // break leaves this block for the exception code with id still set to the failed lookup; for
    // example, if action_buttons is found but bottom is not, id holds R.id.bottom, the message
    // names it and no later lookup runs.
    missingId: {
      id = R.id.action_buttons;
      LinearLayout actionButtons = rootView.findViewById(id);
      if (actionButtons == null) {
        break missingId;
      }

      id = R.id.bottom;
      Guideline bottom = rootView.findViewById(id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.button_download;
      MaterialButton buttonDownload = rootView.findViewById(id);
      if (buttonDownload == null) {
        break missingId;
      }

      id = R.id.buttonFullScreen;
      MaterialButton buttonFullScreen = rootView.findViewById(id);
      if (buttonFullScreen == null) {
        break missingId;
      }

      id = R.id.buttonFullScreenClose;
      MaterialButton buttonFullScreenClose = rootView.findViewById(id);
      if (buttonFullScreenClose == null) {
        break missingId;
      }

      id = R.id.buttonPausePlay;
      MaterialButton buttonPausePlay = rootView.findViewById(id);
      if (buttonPausePlay == null) {
        break missingId;
      }

      id = R.id.button_torch;
      MaterialButton buttonTorch = rootView.findViewById(id);
      if (buttonTorch == null) {
        break missingId;
      }

      id = R.id.cameraView;
      FrameLayout cameraView = rootView.findViewById(id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.end;
      Guideline end = rootView.findViewById(id);
      if (end == null) {
        break missingId;
      }

      id = R.id.focus_widget;
      ImageView focusWidget = rootView.findViewById(id);
      if (focusWidget == null) {
        break missingId;
      }

      id = R.id.focus_widget_holder;
      FrameLayout focusWidgetHolder = rootView.findViewById(id);
      if (focusWidgetHolder == null) {
        break missingId;
      }

      id = R.id.labelVideoTitle;
      TextView labelVideoTitle = rootView.findViewById(id);
      if (labelVideoTitle == null) {
        break missingId;
      }

      id = R.id.start;
      Guideline start = rootView.findViewById(id);
      if (start == null) {
        break missingId;
      }

      id = R.id.top;
      Guideline top = rootView.findViewById(id);
      if (top == null) {
        break missingId;
      }

      id = R.id.video_duration;
      TextView videoDuration = rootView.findViewById(id);
      if (videoDuration == null) {
        break missingId;
      }

      id = R.id.video_loading_progress;
      ProgressBar videoLoadingProgress = rootView.findViewById(id);
      if (videoLoadingProgress == null) {
        break missingId;
      }

      id = R.id.video_progress;
      SeekBar videoProgress = rootView.findViewById(id);
      if (videoProgress == null) {
        break missingId;
      }

      id = R.id.video_time;
      TextView videoTime = rootView.findViewById(id);
      if (videoTime == null) {
        break missingId;
      }

      id = R.id.videoplayback_imageview_overlay;
      FrameLayout videoplaybackImageviewOverlay = rootView.findViewById(id);
      if (videoplaybackImageviewOverlay == null) {
        break missingId;
      }

      id = R.id.viewScanning;
      ConstraintLayout viewScanning = rootView.findViewById(id);
      if (viewScanning == null) {
        break missingId;
      }

      id = R.id.viewVideo;
      ConstraintLayout viewVideo = rootView.findViewById(id);
      if (viewVideo == null) {
        break missingId;
      }

      id = R.id.viewVideoControls;
      LinearLayout viewVideoControls = rootView.findViewById(id);
      if (viewVideoControls == null) {
        break missingId;
      }

      id = R.id.viewVideoDownload;
      LinearLayout viewVideoDownload = rootView.findViewById(id);
      if (viewVideoDownload == null) {
        break missingId;
      }

      id = R.id.viewVideoPlayingControls;
      LinearLayout viewVideoPlayingControls = rootView.findViewById(id);
      if (viewVideoPlayingControls == null) {
        break missingId;
      }

      id = R.id.viewVideoStatus;
      LinearLayout viewVideoStatus = rootView.findViewById(id);
      if (viewVideoStatus == null) {
        break missingId;
      }

      // Reached only after all 25 lookups returned non-null views.
      return new FragmentIiBinding((FrameLayout) rootView, actionButtons, bottom, buttonDownload,
          buttonFullScreen, buttonFullScreenClose, buttonPausePlay, buttonTorch, cameraView, end,
          focusWidget, focusWidgetHolder, labelVideoTitle, start, top, videoDuration,
          videoLoadingProgress, videoProgress, videoTime, videoplaybackImageviewOverlay,
          viewScanning, viewVideo, viewVideoControls, viewVideoDownload, viewVideoPlayingControls,
          viewVideoStatus);
    }
    // Turns the numeric id into its resource name so the message says which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
