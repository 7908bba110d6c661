package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import editprofile.EditProfileViewModel;
import mobi.zalmerix.Smax.R;

/**
 * Base binding for the edit profile layout; it holds the screen's final view references and a
 * bindable model set through the Impl subclass.
 */
public abstract class EditProfileActivityBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout linearLayoutFirst;

    @NonNull
    public final FrameLayout frameLayoutFirst;

    @NonNull
    public final FrameLayout frameLayoutSecond;

    @NonNull
    public final EditText editText;

    @NonNull
    public final LinearLayout linearLayoutSecond;

    @NonNull
    public final LinearLayout linearLayoutThird;

    @NonNull
    public final LinearLayout linearLayoutFourth;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final Spinner spinnerFirst;

    @NonNull
    public final Spinner spinnerSecond;

    @NonNull
    public final Spinner spinnerThird;

    @NonNull
    public final Spinner spinnerFourth;

    @NonNull
    public final ToggleButton toggleButtonFirst;

    @NonNull
    public final ToggleButton toggleButtonSecond;

    @NonNull
    public final TextView textViewFirst;

    @NonNull
    public final TextView textViewSecond;

    @NonNull
    public final TextView textViewThird;

    @NonNull
    public final TextView textViewFourth;

    @NonNull
    public final TextView textViewFifth;

    @NonNull
    public final TextView textViewSixth;

    /**
     * Nullable; implementations accept null and rebind with it.
     */
    @Bindable
    protected EditProfileViewModel viewModel;

    protected EditProfileActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout linearLayoutFirst, FrameLayout frameLayoutFirst, FrameLayout frameLayoutSecond, EditText editText, LinearLayout linearLayoutSecond, LinearLayout linearLayoutThird, LinearLayout linearLayoutFourth, CoordinatorLayout coordinatorLayout, Spinner spinnerFirst, Spinner spinnerSecond, Spinner spinnerThird, Spinner spinnerFourth, ToggleButton toggleButtonFirst, ToggleButton toggleButtonSecond, TextView textViewFirst, TextView textViewSecond, TextView textViewThird, TextView textViewFourth, TextView textViewFifth, TextView textViewSixth) {
        super(_bindingComponent, _root, _localFieldCount);
        this.linearLayoutFirst = linearLayoutFirst;
        this.frameLayoutFirst = frameLayoutFirst;
        this.frameLayoutSecond = frameLayoutSecond;
        this.editText = editText;
        this.linearLayoutSecond = linearLayoutSecond;
        this.linearLayoutThird = linearLayoutThird;
        this.linearLayoutFourth = linearLayoutFourth;
        this.coordinatorLayout = coordinatorLayout;
        this.spinnerFirst = spinnerFirst;
        this.spinnerSecond = spinnerSecond;
        this.spinnerThird = spinnerThird;
        this.spinnerFourth = spinnerFourth;
        this.toggleButtonFirst = toggleButtonFirst;
        this.toggleButtonSecond = toggleButtonSecond;
        this.textViewFirst = textViewFirst;
        this.textViewSecond = textViewSecond;
        this.textViewThird = textViewThird;
        this.textViewFourth = textViewFourth;
        this.textViewFifth = textViewFifth;
        this.textViewSixth = textViewSixth;
    }

    /**
     * Implementations mark the model dirty and request a rebind rather than touching views
     * directly.
     */
    public abstract void setViewModel(@Nullable EditProfileViewModel viewModel);

    @NonNull
    public static EditProfileActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Value discarded; the null-component overload does the inflation.
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    @NonNull
    public static EditProfileActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflated detached from any parent; the caller is responsible for attaching the root
        // view.
        return ViewDataBinding.inflateInternal(inflater, R.layout.edit_profile_activity, null, false, component);
    }
}
