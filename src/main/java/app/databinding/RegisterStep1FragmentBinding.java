/*
 * Exposes the views of the register_step1_fragment layout as final fields and holds one
 * RegisterViewModel reference. Both inflate overloads take a parent ViewGroup and an attach flag
 * and hand them straight to ViewDataBinding.inflateInternal. A concrete subclass implements
 * setViewModel, and getViewModel returns the stored value.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import register.RegisterViewModel;

import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;

public abstract class RegisterStep1FragmentBinding extends ViewDataBinding {

    protected RegisterViewModel viewModel;
    public final Button submitButton;
    public final EditText inputText;
    public final ImageView checkIcon1;
    public final ImageView checkIcon2;
    public final LinearLayout stepLayout1;
    public final LinearLayout stepLayout2;
    public final LinearLayout stepLayout3;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView hintText;

    /**
     * Views arrive in the same order as the field declarations, and localFieldCount is passed
     * unchanged to the ViewDataBinding constructor.
     */
    protected RegisterStep1FragmentBinding(Object bindingComponent, View root, int localFieldCount, Button submitButton, EditText inputText, ImageView checkIcon1, ImageView checkIcon2, LinearLayout stepLayout1, LinearLayout stepLayout2, LinearLayout stepLayout3, TextView titleText, TextView subtitleText, TextView hintText) {
        super(bindingComponent, root, localFieldCount);
        this.submitButton = submitButton;
        this.inputText = inputText;
        this.checkIcon1 = checkIcon1;
        this.checkIcon2 = checkIcon2;
        this.stepLayout1 = stepLayout1;
        this.stepLayout2 = stepLayout2;
        this.stepLayout3 = stepLayout3;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.hintText = hintText;
    }

    /**
     * Fills in DataBindingUtil's default component, so both overloads inflate the same layout with
     * the same parent handling.
     */
    public static RegisterStep1FragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static RegisterStep1FragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // When attachToRoot is true, the inflated view is added to root. When it is false, root
        // only supplies layout parameters and the caller must add the view itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.register_step1_fragment, root, attachToRoot, bindingComponent);
    }

    public abstract void setViewModel(RegisterViewModel viewModel);

    @Nullable
    public RegisterViewModel getViewModel() {
        return viewModel;
    }
}
