/*
 * Declares the feedback form's binding: ten view references that cover the form's text inputs,
 * type spinner, labels, send button and containers, plus a feedback view model slot. A subclass
 * supplies setViewModel; callers inflate through the static factories and then set the model, so
 * later binding passes can read it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.ui.feedback.FeedbackViewModel;

public abstract class FeedbackActivityBinding extends ViewDataBinding {

  @NonNull
  public final Button sendButton;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final EditText firstNameText;

  @NonNull
  public final EditText lastNameText;

  @NonNull
  public final EditText descriptionText;

  @NonNull
  public final LinearLayout formContainer;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final Spinner typeSpinner;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView counterText;

  /**
   * This stays null until the subclass's setViewModel stores a model, so getViewModel can return
   * null.
   */
  @Bindable
  protected FeedbackViewModel viewModel;

  /**
   * Each view arrives already found and cast by the subclass. The fields are final, so they are
   * set once here and cannot be replaced later.
   */
  protected FeedbackActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button sendButton, EditText emailField, EditText firstNameText, EditText lastNameText,
      EditText descriptionText, LinearLayout formContainer, CoordinatorLayout coordinatorLayout,
      Spinner typeSpinner, TextView titleText, TextView counterText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sendButton = sendButton;
    this.emailField = emailField;
    this.firstNameText = firstNameText;
    this.lastNameText = lastNameText;
    this.descriptionText = descriptionText;
    this.formContainer = formContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.typeSpinner = typeSpinner;
    this.titleText = titleText;
    this.counterText = counterText;
  }

  public abstract void setViewModel(@Nullable FeedbackViewModel viewModel);

  @NonNull
  public static FeedbackActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes the default component on; only the overload below inflates.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FeedbackActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent with attachToRoot set to false, so the returned root has no parent and
    // the caller must attach it, for example as an activity's content view.
    return inflateInternal(inflater, R.layout.feedback_activity, null, false, component);
  }

  @Nullable
  public FeedbackViewModel getViewModel() {
    return viewModel;
  }
}
