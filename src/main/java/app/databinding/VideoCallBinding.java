/*
 * Declares the typed view references for the video_call_activity layout, including two WebRTC
 * SurfaceViewRenderer views, and holds its view-model slot; VideoCallBindingImpl fills them and
 * implements setViewModel. The static inflate methods create the layout detached, through
 * ViewDataBinding. Callers then set a VideoCallViewModel, which drives view visibility, texts and
 * button clicks.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.videocall.VideoCallViewModel;

import mobi.zalmerix.Smax.R;

import org.webrtc.SurfaceViewRenderer;
import androidx.annotation.Nullable;

public abstract class VideoCallBinding extends ViewDataBinding {
  public final ImageView imageViewFirst;

  public final ImageView imageViewSecond;

  public final ImageView imageViewThird;

  public final SurfaceViewRenderer fullScreenVideoView;

  public final ImageView hangUpImageView;

  public final ImageView loudspeakerImageView;

  public final ConstraintLayout rootLayout;

  public final TextView statusTextView;

  public final TextView textView;

  public final ImageView imageViewSixth;

  public final SurfaceViewRenderer thumbVideoView;

  /**
   * Assigned by VideoCallBindingImpl.setViewModel and read there on each rebind and click; while
   * it is null, clicks do nothing.
   */
  protected VideoCallViewModel mViewModel;

  protected VideoCallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageViewFirst, ImageView imageViewSecond, ImageView imageViewThird,
      SurfaceViewRenderer fullScreenVideoView, ImageView hangUpImageView,
      ImageView loudspeakerImageView, ConstraintLayout rootLayout, TextView statusTextView,
      TextView textView, ImageView imageViewSixth, SurfaceViewRenderer thumbVideoView) {
    // The subclass passes 3 observed local fields, one for each LiveData it reads from the view
    // model.
    super(_bindingComponent, _root, _localFieldCount);
    this.imageViewFirst = imageViewFirst;
    this.imageViewSecond = imageViewSecond;
    this.imageViewThird = imageViewThird;
    this.fullScreenVideoView = fullScreenVideoView;
    this.hangUpImageView = hangUpImageView;
    this.loudspeakerImageView = loudspeakerImageView;
    this.rootLayout = rootLayout;
    this.statusTextView = statusTextView;
    this.textView = textView;
    this.imageViewSixth = imageViewSixth;
    this.thumbVideoView = thumbVideoView;
  }

  public abstract void setViewModel(VideoCallViewModel viewModel);

  /**
   * Passes the default binding component on.
   */
  public static VideoCallBinding inflate(LayoutInflater inflater) {
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static VideoCallBinding inflateWithComponent(LayoutInflater inflater,
      Object component) {
    // No parent and no attach, so the caller places the root view itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.video_call_activity, null, false, component);
  }

  /**
   * Nullable because no view model exists until setViewModel runs.
   */
  @Nullable
  public VideoCallViewModel getViewModel() {
    return mViewModel;
  }
}
