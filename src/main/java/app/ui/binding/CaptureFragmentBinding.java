/*
 * inflate builds the capture_fragment tree and hands it to bind, which finds twelve child views by
 * id and stores them, with the root, in final fields. The constructor is private, so a binding
 * exists only through these static methods and is always complete: bind throws before constructing
 * if any view is missing. Callers use the public fields and place getRoot() in their own
 * hierarchy.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import mobi.zalmerix.Smax.R;

/**
 * Holds typed references to the views of the capture_fragment layout: the camera controls and the
 * sliding gallery panel.
 */
public final class CaptureFragmentBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, typed as ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnCapture;

  @NonNull
  public final ImageView btnExpandCollapse;

  @NonNull
  public final ImageView btnFileManager;

  @NonNull
  public final ImageView btnFlash;

  @NonNull
  public final ImageView btnSwitchCamera;

  @NonNull
  public final SlidingUpPanelLayout panel;

  @NonNull
  public final RecyclerView rvGallery;

  @NonNull
  public final ProgressBar switchingCameraProgress;

  @NonNull
  public final TextView txtCaptureIndications;

  @NonNull
  public final TextView txtRecordTime;

  @NonNull
  public final TextView txtRecording;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field can be null.
   */
  private CaptureFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack, @NonNull ImageView btnCapture, @NonNull ImageView btnExpandCollapse, @NonNull ImageView btnFileManager, @NonNull ImageView btnFlash, @NonNull ImageView btnSwitchCamera, @NonNull SlidingUpPanelLayout panel, @NonNull RecyclerView rvGallery, @NonNull ProgressBar switchingCameraProgress, @NonNull TextView txtCaptureIndications, @NonNull TextView txtRecordTime, @NonNull TextView txtRecording) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCapture = btnCapture;
    this.btnExpandCollapse = btnExpandCollapse;
    this.btnFileManager = btnFileManager;
    this.btnFlash = btnFlash;
    this.btnSwitchCamera = btnSwitchCamera;
    this.panel = panel;
    this.rvGallery = rvGallery;
    this.switchingCameraProgress = switchingCameraProgress;
    this.txtCaptureIndications = txtCaptureIndications;
    this.txtRecordTime = txtRecordTime;
    this.txtRecording = txtRecording;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptureFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes from the XML are ignored, and whoever adds the
    // root decides its layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptureFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to build the root's layout params; attaching happens
    // separately below, so the same bind path serves both cases.
    View root = inflater.inflate(R.layout.capture_fragment, parent, false);
    // attachToParent true needs a non-null parent: with null, addView is called on null and
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptureFragmentBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Lookups run in field order and stop at the first missing view, so only that one is reported
    // even when several are missing.
    missingId: {
      id = R.id.btnBack;
      // The generic result is cast to the variable's type here, so a view of another class under
      // this id throws ClassCastException instead of breaking out.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCapture;
      ImageView btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btnExpandCollapse;
      ImageView btnExpandCollapse = ViewBindings.findChildViewById(rootView, id);
      if (btnExpandCollapse == null) {
        break missingId;
      }

      id = R.id.btnFileManager;
      ImageView btnFileManager = ViewBindings.findChildViewById(rootView, id);
      if (btnFileManager == null) {
        break missingId;
      }

      id = R.id.btnFlash;
      ImageView btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      id = R.id.btnSwitchCamera;
      ImageView btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.panel;
      SlidingUpPanelLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.rvGallery;
      RecyclerView rvGallery = ViewBindings.findChildViewById(rootView, id);
      if (rvGallery == null) {
        break missingId;
      }

      id = R.id.switchingCameraProgress;
      ProgressBar switchingCameraProgress = ViewBindings.findChildViewById(rootView, id);
      if (switchingCameraProgress == null) {
        break missingId;
      }

      id = R.id.txtCaptureIndications;
      TextView txtCaptureIndications = ViewBindings.findChildViewById(rootView, id);
      if (txtCaptureIndications == null) {
        break missingId;
      }

      id = R.id.txtRecordTime;
      TextView txtRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (txtRecordTime == null) {
        break missingId;
      }

      id = R.id.txtRecording;
      TextView txtRecording = ViewBindings.findChildViewById(rootView, id);
      if (txtRecording == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new CaptureFragmentBinding((ConstraintLayout) rootView, btnBack, btnCapture, btnExpandCollapse, btnFileManager, btnFlash, btnSwitchCamera, panel, rvGallery, switchingCameraProgress, txtCaptureIndications, txtRecordTime, txtRecording);
    }
    // getResourceName gives the full name in package:id/name form, so the message ends with :id/
    // and the missing view's name, such as btnFlash.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
