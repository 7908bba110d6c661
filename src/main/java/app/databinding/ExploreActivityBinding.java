/*
 * Declares the explore screen's binding: a button, an address field, a map container with its map
 * view, and the coordinator root, plus a location view model slot. The concrete subclass shows the
 * model's address in the field and sends button taps to the model.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.maps.MapView;

import app.home.LocationViewModel;
import mobi.zalmerix.Smax.R;

public abstract class ExploreActivityBinding extends ViewDataBinding {

  @NonNull
  public final Button button;

  @NonNull
  public final EditText editText;

  @NonNull
  public final FrameLayout flMapContainer;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * This stays null until setViewModel runs; the subclass checks for null before it reads the
   * address or handles a tap.
   */
  @Bindable
  protected LocationViewModel viewModel;

  protected ExploreActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, EditText editText, FrameLayout flMapContainer, MapView mapView,
      CoordinatorLayout coordinator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.editText = editText;
    this.flMapContainer = flMapContainer;
    this.mapView = mapView;
    this.coordinator = coordinator;
  }

  public abstract void setViewModel(@Nullable LocationViewModel viewModel);

  @NonNull
  public static ExploreActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies the default binding component, so callers that have no component of their own still
    // get a working binding.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ExploreActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot set to false, so the caller must attach the
    // returned root itself.
    return inflateInternal(inflater, R.layout.explore_activity, null, false, component);
  }

  @Nullable
  public LocationViewModel getViewModel() {
    return viewModel;
  }
}
