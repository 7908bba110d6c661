/*
 * Binds the register_activity layout, holding a frame layout, two plain views and a coordinator
 * layout in final fields that the constructor sets once. Inflation always uses no parent and no
 * attachment, so the caller must place the returned root view itself. The view model enters
 * through the abstract setViewModel and is read back by getViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import register.RegisterViewModel;
import mobi.zalmerix.Smax.R;

public abstract class RegisterActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  protected RegisterViewModel viewModel;

  protected RegisterActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameLayout, View view, View view2, CoordinatorLayout coordinatorLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
    this.view = view;
    this.view2 = view2;
    this.coordinatorLayout = coordinatorLayout;
  }

  public abstract void setViewModel(@Nullable RegisterViewModel viewModel);

  @NonNull
  public static RegisterActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RegisterActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The single-argument overload takes the component from DataBindingUtil.getDefaultComponent,
    // and either overload forwards the component unchanged.
    return ViewDataBinding.<RegisterActivityBinding>inflateInternal(inflater, R.layout.register_activity, null, false, component);
  }

  @Nullable
  public RegisterViewModel getViewModel() {
    return viewModel;
  }
}
