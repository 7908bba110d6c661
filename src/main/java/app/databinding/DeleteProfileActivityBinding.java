/*
 * Declares the typed binding for the delete profile screen. It holds five view references fixed at
 * construction and a SettingsViewModel that a subclass sets through setViewModel and that
 * getViewModel reads back. The inflate methods load the layout without a parent, so the caller
 * must attach the root.
 */
package app.databinding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.settings.SettingsViewModel;

import mobi.zalmerix.Smax.R;

public abstract class DeleteProfileActivityBinding extends ViewDataBinding {

    /**
     * Null until a subclass stores a view model; getViewModel returns it unchanged.
     */
    protected app.settings.SettingsViewModel mViewModel;
    public final android.widget.Button button;
    public final android.widget.EditText otherReason;
    public final android.widget.RadioGroup reasonGroup;
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;
    public final android.widget.TextView textView;

    /**
     * Views are stored exactly as passed, with no null checks, so their order must match the
     * parameter list.
     */
    protected DeleteProfileActivityBinding(Object bindingComponent, android.view.View root, int localFieldCount, android.widget.Button button, android.widget.EditText otherReason, android.widget.RadioGroup reasonGroup, androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout, android.widget.TextView textView) {
        super(bindingComponent, root, localFieldCount);
        this.button = button;
        this.otherReason = otherReason;
        this.reasonGroup = reasonGroup;
        this.coordinatorLayout = coordinatorLayout;
        this.textView = textView;
    }

    public abstract void setViewModel(@Nullable SettingsViewModel ViewModel);

    @NonNull
    public static DeleteProfileActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passing a null parent with attach set to false leaves the root detached; the caller must add
     * it to a window or container.
     */
    @NonNull
    public static DeleteProfileActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return inflateInternal(inflater, R.layout.delete_profile_activity, null, false, bindingComponent);
    }

    @Nullable
    public SettingsViewModel getViewModel() {
        return mViewModel;
    }
}
