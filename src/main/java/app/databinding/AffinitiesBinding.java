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

/**
 * Abstract base for the affinities_activity layout. The fields are assigned once and never
 * changed.
 */
public abstract class AffinitiesBinding extends ViewDataBinding {
  public final Button button;

  public final Button button2;

  public final TextView normalChatTextView;

  public final TextView normalChatTextView2;

  public final TextView normalChatTextView3;

  public final ImageView profileImageView;

  public final LinearLayout rootLayout;

  public final LinearLayout rootLayout2;

  public final CheckBox select;

  public final FrameLayout selectFrameLayout;

  public final FrameLayout selectFrameLayout2;

  public final CoordinatorLayout topLayout;

  public final View topMenuView;

  /**
   * Holds the view model passed to setViewModel. It is null until that call.
   */
  protected AffinitiesViewModel mViewModel;

  protected AffinitiesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, Button button2, TextView normalChatTextView, TextView normalChatTextView2,
      TextView normalChatTextView3, ImageView profileImageView, LinearLayout rootLayout,
      LinearLayout rootLayout2, CheckBox select, FrameLayout selectFrameLayout,
      FrameLayout selectFrameLayout2, CoordinatorLayout topLayout, View topMenuView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.button2 = button2;
    this.normalChatTextView = normalChatTextView;
    this.normalChatTextView2 = normalChatTextView2;
    this.normalChatTextView3 = normalChatTextView3;
    this.profileImageView = profileImageView;
    this.rootLayout = rootLayout;
    this.rootLayout2 = rootLayout2;
    this.select = select;
    this.selectFrameLayout = selectFrameLayout;
    this.selectFrameLayout2 = selectFrameLayout2;
    this.topLayout = topLayout;
    this.topMenuView = topMenuView;
  }

  public abstract void setViewModel(AffinitiesViewModel viewModel);

  /**
   * The value returned by getDefaultComponent is ignored, and a null component is passed on.
   */
  public static AffinitiesBinding inflate(LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    return inflateWithComponent(inflater, null);
  }

  public static AffinitiesBinding inflateWithComponent(LayoutInflater inflater,
      Object component) {
    // The view is inflated without a parent and not attached, so placing it falls to the caller.
    return ViewDataBinding.inflateInternal(inflater, R.layout.affinities_activity, null, false, component);
  }
}
