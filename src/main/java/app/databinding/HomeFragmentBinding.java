/*
 * Binds the home_fragment layout to three frame layouts, four image views and two text views, each
 * held in a final field that the constructor assigns once. Both inflate overloads take a parent
 * and an attach flag and pass them straight to inflateInternal, so the caller decides whether the
 * root joins the container. The single state object goes in through the abstract setViewModel and
 * is read back by getViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.home.HomeViewModel;
import mobi.zalmerix.Smax.R;

public abstract class HomeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final FrameLayout frameLayout2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final FrameLayout frameLayout3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  protected HomeViewModel viewModel;

  protected HomeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameLayout, ImageView imageView, ImageView imageView2,
      FrameLayout frameLayout2, ImageView imageView3, FrameLayout frameLayout3,
      ImageView imageView4, TextView textView, TextView textView2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.frameLayout2 = frameLayout2;
    this.imageView3 = imageView3;
    this.frameLayout3 = frameLayout3;
    this.imageView4 = imageView4;
    this.textView = textView;
    this.textView2 = textView2;
  }

  public abstract void setViewModel(@Nullable HomeViewModel viewModel);

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the library's default binding component, which may be null when none has been set; the
    // four-argument overload accepts a null component as well.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HomeFragmentBinding>inflateInternal(inflater, R.layout.home_fragment, root, attachToRoot, component);
  }

  @Nullable
  public HomeViewModel getViewModel() {
    return viewModel;
  }
}
