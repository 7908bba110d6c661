/*
 * Gives typed access to the views of the web view screen layout: a WebView, a progress bar, a
 * title and a frame, all under a CoordinatorLayout root. Both inflate methods create the tree from
 * R.layout.webview_activity and then call bind. bind collects the children by id and passes them
 * to the private constructor. If any required child is missing, bind throws and names that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobi.zalmerix.Smax.R;

public final class WebviewActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout frame02;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The same object as rootView. It is taken from the root in bind, not found by lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final WebView webview;

  private WebviewActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout frame02, @NonNull ProgressBar progressBar,
      @NonNull CoordinatorLayout coordinator, @NonNull TextView txtTitle, @NonNull WebView webview) {
    this.rootView = rootView;
    this.frame02 = frame02;
    this.progressBar = progressBar;
    this.coordinator = coordinator;
    this.txtTitle = txtTitle;
    this.webview = webview;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Detached form: it passes a null parent and false, so the caller must attach getRoot() itself,
   * for example as an activity's content view.
   */
  @NonNull
  public static WebviewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation. It is attached by addView only when
   * attachToParent is true, and then parent must be non-null.
   */
  @NonNull
  public static WebviewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.webview_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewActivityBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = mobi.zalmerix.Smax.R.id.frame02;
      FrameLayout frame02 = ViewBindings.findChildViewById(rootView, id);
      if (frame02 == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Cast only after frame02 and progressBar are found. A root that is not a CoordinatorLayout
      // therefore gives ClassCastException, unless one of those two is missing first.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = mobi.zalmerix.Smax.R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is cast a second time for rootView, so both fields hold the same
      // CoordinatorLayout.
      return new WebviewActivityBinding((CoordinatorLayout) rootView, frame02, progressBar,
          coordinator, txtTitle, webview);
    }
    // Reached only by a break, with id holding the view that was not found. Its resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
