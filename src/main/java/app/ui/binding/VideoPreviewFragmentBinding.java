/*
 * Gives typed access to the views of the video preview layout: a video surface, a row of controls,
 * and cancel, play/pause and send buttons with a crop hint. inflate builds the tree from
 * R.layout.video_preview_fragment and then calls bind. bind finds the six required children by id
 * and passes them to the private constructor, which stores them. A missing child aborts binding
 * with an exception that names its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobi.zalmerix.Smax.R;

public final class VideoPreviewFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final AppCompatImageView btnPlayPause;

  @NonNull
  public final TextView btnSend;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final TextView txtCropHint;

  @NonNull
  public final VideoView videoView;

  private VideoPreviewFragmentBinding(@NonNull FrameLayout rootView, @NonNull TextView btnCancel,
      @NonNull AppCompatImageView btnPlayPause, @NonNull TextView btnSend,
      @NonNull LinearLayout controls, @NonNull TextView txtCropHint, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnPlayPause = btnPlayPause;
    this.btnSend = btnSend;
    this.controls = controls;
    this.txtCropHint = txtCropHint;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists, so callers always state parent and attachToParent;
   * passing null and false gives a detached tree. The root is inflated with attachToRoot false and
   * added by addView only when asked, which requires a non-null parent.
   */
  @NonNull
  public static VideoPreviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_preview_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow field order, from btnCancel to videoView. The first null breaks out with id
   * still set to that view's id, so later views are not searched.
   */
  @NonNull
  public static VideoPreviewFragmentBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = mobi.zalmerix.Smax.R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.btnPlayPause;
      AppCompatImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.btnSend;
      TextView btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.txtCropHint;
      TextView txtCropHint = ViewBindings.findChildViewById(rootView, id);
      if (txtCropHint == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all six lookups succeed. A root of another type
      // therefore throws ClassCastException, not the missing-view message.
      return new VideoPreviewFragmentBinding((FrameLayout) rootView, btnCancel, btnPlayPause,
          btnSend, controls, txtCropHint, videoView);
    }
    // Reached only by a break. getResourceName turns the stored id into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
