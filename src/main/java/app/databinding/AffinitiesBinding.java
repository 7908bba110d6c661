/*
 * Declares the typed view references and the view-model slot for the affinities_activity layout,
 * and leaves setting the view model to a concrete subclass. The static inflate methods inflate
 * that layout through ViewDataBinding with no parent and return the binding the library creates
 * for it. Callers then assign a view model through setViewModel and reach the views through the
 * public final fields, which are fixed once the constructor runs.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.ixtalia.AffinitiesViewModel;

import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;

public abstract class AffinitiesBinding extends ViewDataBinding {
  public final Button buttonFirst;

  public final Button buttonSecond;

  public final TextView textViewFirst;

  public final TextView textViewSecond;

  public final TextView textViewThird;

  public final ImageView imageView;

  public final LinearLayout linearLayoutFirst;

  public final LinearLayout linearLayoutSecond;

  public final CheckBox checkBox;

  public final FrameLayout flContainer;

  public final FrameLayout frameLayoutSecond;

  public final CoordinatorLayout coordinatorLayout;

  public final View divider;

  /**
   * Set by the subclass in setViewModel and returned by getViewModel; it is null until a view
   * model is set.
   */
  protected AffinitiesViewModel viewModel;

  protected AffinitiesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonFirst, Button buttonSecond, TextView textViewFirst, TextView textViewSecond,
      TextView textViewThird, ImageView imageView, LinearLayout linearLayoutFirst,
      LinearLayout linearLayoutSecond, CheckBox checkBox, FrameLayout flContainer,
      FrameLayout frameLayoutSecond, CoordinatorLayout coordinatorLayout, View divider) {
    // The base class records the binding component, the root view and the count of observed local
    // fields before the view references are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonFirst = buttonFirst;
    this.buttonSecond = buttonSecond;
    this.textViewFirst = textViewFirst;
    this.textViewSecond = textViewSecond;
    this.textViewThird = textViewThird;
    this.imageView = imageView;
    this.linearLayoutFirst = linearLayoutFirst;
    this.linearLayoutSecond = linearLayoutSecond;
    this.checkBox = checkBox;
    this.flContainer = flContainer;
    this.frameLayoutSecond = frameLayoutSecond;
    this.coordinatorLayout = coordinatorLayout;
    this.divider = divider;
  }

  public abstract void setViewModel(AffinitiesViewModel viewModel);

  /**
   * Passes the default binding component on.
   */
  public static AffinitiesBinding inflate(LayoutInflater inflater) {
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static AffinitiesBinding inflateWithComponent(LayoutInflater inflater,
      Object component) {
    // A null parent with attachToParent false inflates the layout detached, so the caller must add
    // the root view to its window or container itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.affinities_activity, null, false, component);
  }

  @Nullable
  public AffinitiesViewModel getViewModel() {
    return viewModel;
  }
}
