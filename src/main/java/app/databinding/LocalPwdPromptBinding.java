/*
 * Holds the button, edit text and root layout of local_pwd_prompt_activity, together with a
 * listener slot that LocalPwdPromptBindingImpl fills; inflate creates the layout detached from any
 * parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;

/**
 * Abstract base for the local_pwd_prompt_activity layout. It has no view model, only a click
 * listener variable and the three views that carry ids.
 */
public abstract class LocalPwdPromptBinding extends ViewDataBinding {
  public final Button button;

  public final EditText editText;

  public final CoordinatorLayout rootLayout;

  /**
   * Set only through setListener in the subclass and returned by getListener; it is null until
   * set.
   */
  protected View.OnClickListener mListener;

  protected LocalPwdPromptBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, EditText editText, CoordinatorLayout rootLayout) {
    // The subclass passes zero observed local fields, since nothing in this layout tracks
    // LiveData.
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.editText = editText;
    this.rootLayout = rootLayout;
  }

  public abstract void setListener(@Nullable View.OnClickListener listener);

  /**
   * Passes the default binding component on.
   */
  public static LocalPwdPromptBinding inflate(LayoutInflater inflater) {
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static LocalPwdPromptBinding inflateWithComponent(LayoutInflater inflater,
      Object component) {
    // A null parent leaves the root unattached; the caller adds it to a window or container.
    return ViewDataBinding.inflateInternal(inflater, R.layout.local_pwd_prompt_activity, null, false, component);
  }

  @Nullable
  public View.OnClickListener getListener() {
    return mListener;
  }
}
