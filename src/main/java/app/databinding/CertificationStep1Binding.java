/*
 * Binds the certification_step1_fragment layout to a button and five text views, each held in a
 * final field that the constructor sets once. Callers create it through inflate, which always
 * inflates with no parent and without attaching, so the caller must add the returned root view to
 * a container. State and action objects go in through abstract setters and come back out through
 * plain getters.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import certification.CertificationHandler;
import app.profile.CertificationViewModel;
import mobi.zalmerix.Smax.R;

/**
 * Holds two view models: mViewModel of type CertificationViewModel for state and mHandler of type
 * CertificationHandler for actions; each has its own setter.
 */
public abstract class CertificationStep1Binding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  protected CertificationViewModel mViewModel;

  protected CertificationHandler mHandler;

  /**
   * The superclass receives the binding component, root view and local field count before each
   * view argument is stored unchanged, so the fields are only as non-null as what the caller
   * passes.
   */
  protected CertificationStep1Binding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, TextView textView, TextView textView2, TextView textView3, TextView textView4,
      TextView textView5) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
  }

  public abstract void setViewModel(@Nullable CertificationViewModel viewModel);

  public abstract void setHandler(@Nullable CertificationHandler handler);

  @NonNull
  public static CertificationStep1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CertificationStep1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent with a false attach flag leaves the inflated root detached from any
    // container.
    return ViewDataBinding.<CertificationStep1Binding>inflateInternal(inflater, R.layout.certification_step1_fragment, null, false, component);
  }

  @Nullable
  public CertificationViewModel getViewModel() {
    return mViewModel;
  }

  @Nullable
  public CertificationHandler getHandler() {
    return mHandler;
  }
}
