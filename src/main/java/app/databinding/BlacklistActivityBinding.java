/*
 * Holds direct references to the views of the blacklist_activity layout and to the
 * ProfileListViewModel they display, so callers reach views without looking them up by ID. The two
 * inflate methods build an instance from that layout, and the one-argument form fills in the
 * library's default binding component. A concrete subclass supplies setViewModel and the code that
 * pushes model values into the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import app.ui.blacklist.ProfileListViewModel;
import mobi.zalmerix.Smax.R;

public abstract class BlacklistActivityBinding extends ViewDataBinding {
  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ListView blacklistList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView emptyText;

  /**
   * Assigned only by a subclass's setViewModel and null until then, so getViewModel may return
   * null.
   */
  protected ProfileListViewModel viewModel;

  protected BlacklistActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView logoImage, ListView blacklistList, ProgressBar progressBar,
      CoordinatorLayout coordinatorLayout, TextView emptyText) {
    // The superclass gets the root and the count of observed local fields before the view
    // references are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.logoImage = logoImage;
    this.blacklistList = blacklistList;
    this.progressBar = progressBar;
    this.coordinatorLayout = coordinatorLayout;
    this.emptyText = emptyText;
  }

  @NonNull
  public static BlacklistActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BlacklistActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflation passes a null parent and false for attach, so the returned root is not attached to
    // anything; the caller must add getRoot() to its own hierarchy.
    return ViewDataBinding.inflateInternal(inflater, R.layout.blacklist_activity, null, false, component);
  }

  /**
   * Implementations keep the model in viewModel so expressions can read it during the next
   * binding pass.
   */
  public abstract void setViewModel(@Nullable ProfileListViewModel viewModel);

  @Nullable
  public ProfileListViewModel getViewModel() {
    return viewModel;
  }
}
