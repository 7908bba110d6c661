/*
 * Holds typed references to the password field, the confirmation field, the set button and the
 * root layout of the local password settings screen. inflate passes the default component to
 * inflateWithComponent, which builds that layout without a parent.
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
 * Base binding for the local password settings layout. Its only variable is a click listener,
 * which is stored, and callers use the exposed views directly.
 */
public abstract class LocalPwdSettingsBinding extends ViewDataBinding {
    public final Button setPwdButton;
    public final EditText pwdEditText;
    public final EditText codeConfirmEditText;
    public final CoordinatorLayout coordinatorLayout;

    /**
     * Written by the subclass's setListener and read back by getListener; nothing shown here
     * attaches it to a view.
     */
    protected View.OnClickListener mListener;

    protected LocalPwdSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button setPwdButton
        , EditText pwdEditText
        , EditText codeConfirmEditText
        , CoordinatorLayout coordinatorLayout
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.setPwdButton = setPwdButton;
        this.pwdEditText = pwdEditText;
        this.codeConfirmEditText = codeConfirmEditText;
        this.coordinatorLayout = coordinatorLayout;
    }
    /**
     * Accepts null, which clears the stored listener.
     */
    public abstract void setListener(@Nullable View.OnClickListener listener);

    /**
     * Passes the default binding component on.
     */
    public static LocalPwdSettingsBinding inflate(LayoutInflater inflater) {
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static LocalPwdSettingsBinding inflateWithComponent(LayoutInflater inflater, Object bindingComponent) {
        // Inflates R.layout.local_pwd_settings_activity with a null parent and attach false, so
        // the caller is responsible for placing the root view.
        return inflateInternal(inflater, R.layout.local_pwd_settings_activity, null, false, bindingComponent);
    }

    @Nullable
    public View.OnClickListener getListener() {
        return mListener;
    }
}
