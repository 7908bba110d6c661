/*
 * Declares the nearby-profiles fragment's binding: references to a pull-to-refresh grid with its
 * empty view, a header that shows the location with an update control, and a message banner with a
 * close control, plus a near view model slot filled through setViewModel. Unlike the other
 * factories here, both inflate overloads take a parent view and an attach flag.
 */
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

public abstract class NearProfilesFragmentBinding extends ViewDataBinding {

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final TextView updateLocationButton;

  @NonNull
  public final GridView gridView;

  @NonNull
  public final ImageView messageIcon;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final LinearLayout messageBanner;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final ImageView messageCloseButton;

  /**
   * This stays null until setViewModel stores a model; getViewModel may return null before then.
   */
  @Bindable
  protected NearViewModel viewModel;

  /**
   * Ten views arrive already cast, and assigning them to final fields here fixes them for the life
   * of the binding.
   */
  protected NearProfilesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyView, TextView updateLocationButton, GridView gridView, ImageView messageIcon,
      LinearLayout header, LinearLayout messageBanner, SwipeRefreshLayout swipeRefresh,
      TextView locationText, TextView textMessage, ImageView messageCloseButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.updateLocationButton = updateLocationButton;
    this.gridView = gridView;
    this.messageIcon = messageIcon;
    this.header = header;
    this.messageBanner = messageBanner;
    this.swipeRefresh = swipeRefresh;
    this.locationText = locationText;
    this.textMessage = textMessage;
    this.messageCloseButton = messageCloseButton;
  }

  public abstract void setViewModel(@Nullable NearViewModel viewModel);

  @NonNull
  public static NearProfilesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overload below does the work, using the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static NearProfilesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The parent supplies the root's layout parameters. With attachToRoot true the root is also
    // added to the parent; with false the caller adds it later, for example by returning it from a
    // fragment's onCreateView. With a null parent, the root's own layout parameters are dropped.
    return inflateInternal(inflater, R.layout.near_profiles_fragment, root, attachToRoot, component);
  }

  @Nullable
  public NearViewModel getViewModel() {
    return viewModel;
  }
}
