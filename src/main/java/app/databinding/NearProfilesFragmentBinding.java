package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.home.NearViewModel;
import mobi.zalmerix.Smax.R;

/**
 * Base binding for the nearby profiles layout: a grid inside a swipe-refresh, an empty-state
 * container, a filter row, title and count texts and two images, with the near view model as the
 * bindable variable.
 */
public abstract class NearProfilesFragmentBinding extends ViewDataBinding {

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final GridView gridView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final LinearLayout filterContainer;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final ImageView iconImage;

  @Bindable
  protected NearViewModel viewModel;

  /**
   * Subclasses must pass the views in this exact order, matched by position to their slot array.
   */
  protected NearProfilesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyText, TextView subtitleText, GridView gridView, ImageView avatarImage,
      LinearLayout filterContainer, LinearLayout emptyContainer, SwipeRefreshLayout swipeRefresh,
      TextView titleText, TextView countText, ImageView iconImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyText = emptyText;
    this.subtitleText = subtitleText;
    this.gridView = gridView;
    this.avatarImage = avatarImage;
    this.filterContainer = filterContainer;
    this.emptyContainer = emptyContainer;
    this.swipeRefresh = swipeRefresh;
    this.titleText = titleText;
    this.countText = countText;
    this.iconImage = iconImage;
  }

  public abstract void setViewModel(@Nullable NearViewModel viewModel);

  /**
   * Unlike the other screens this takes a parent and an attach flag, so a fragment can inflate
   * against its container without attaching.
   */
  @NonNull
  public static NearProfilesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Return value unused; the overload below does the work.
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static NearProfilesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ((NearProfilesFragmentBinding)inflateInternal(inflater, R.layout.near_profiles_fragment, root, attachToRoot, component));
  }
}
