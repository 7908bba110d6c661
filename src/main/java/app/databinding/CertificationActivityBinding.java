/*
 * Declares the certification screen's binding: three fixed view references plus a bindable view
 * model slot that a subclass must fill through setViewModel. Callers inflate it with one of the
 * two static factories and then set the view model, so later binding passes can read it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.profile.CertificationViewModel;
import mobi.zalmerix.Smax.R;

public abstract class CertificationActivityBinding extends ViewDataBinding {

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Only the subclass's setViewModel writes this field. getViewModel returns it as it is, so it
   * may return null before a model is set.
   */
  @Bindable
  protected CertificationViewModel viewModel;

  protected CertificationActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, ProgressBar progressBar, CoordinatorLayout coordinatorLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.progressBar = progressBar;
    this.coordinatorLayout = coordinatorLayout;
  }

  public abstract void setViewModel(@Nullable CertificationViewModel viewModel);

  @NonNull
  public static CertificationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // The overload below inflates.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CertificationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot set to false, so the returned root stays detached
    // until the caller adds it to a view hierarchy, for example as the activity's content.
    return inflateInternal(inflater, R.layout.certification_activity, null, false, component);
  }

  @Nullable
  public CertificationViewModel getViewModel() {
    return viewModel;
  }
}
