/*
 * Declares the typed view references for the edit_profile_activity layout plus a bindable view
 * model slot, and leaves the setter to a subclass. Callers get an instance through the static
 * inflate methods, set the view model, and reach views through the public final fields.
 * getViewModel returns whatever the subclass last stored in the field.
 */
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

public abstract class EditProfileActivityBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout weightLayout;

    @NonNull
    public final FrameLayout hereForLayout;

    @NonNull
    public final FrameLayout statusLayout;

    @NonNull
    public final EditText textUsername;

    @NonNull
    public final LinearLayout layoutStars;

    @NonNull
    public final LinearLayout llOnlyCertifiedProfiles;

    @NonNull
    public final LinearLayout llVideoCalls;

    @NonNull
    public final CoordinatorLayout layoutMain;

    @NonNull
    public final Spinner spinnerHeight;

    @NonNull
    public final Spinner spinnerHereFor;

    @NonNull
    public final Spinner spinnerCivilStatus;

    @NonNull
    public final Spinner spinnerWeight;

    @NonNull
    public final ToggleButton switchPrivacy;

    @NonNull
    public final ToggleButton switchAcceptVideoCall;

    @NonNull
    public final TextView labelActivationStars;

    @NonNull
    public final TextView textProfileSectionInfos;

    @NonNull
    public final TextView txtOnlyCertifiedProfiles;

    @NonNull
    public final TextView textProfileSectionFeatures;

    @NonNull
    public final TextView txtWeight;

    @NonNull
    public final TextView textProfileSectionPrivacy;

    /**
     * Marked bindable so that changes to it can be reported through the property change mechanism;
     * it is null until a subclass's setViewModel assigns it.
     */
    @Bindable
    protected EditProfileViewModel mViewModel;

    /**
     * The base class receives the component, the root and the local field count, and each view
     * argument is then kept in a final field. Pointing a field at a different view therefore means
     * creating a new binding.
     */
    protected EditProfileActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout weightLayout, FrameLayout hereForLayout, FrameLayout statusLayout, EditText textUsername, LinearLayout layoutStars, LinearLayout llOnlyCertifiedProfiles, LinearLayout llVideoCalls, CoordinatorLayout layoutMain, Spinner spinnerHeight, Spinner spinnerHereFor, Spinner spinnerCivilStatus, Spinner spinnerWeight, ToggleButton switchPrivacy, ToggleButton switchAcceptVideoCall, TextView labelActivationStars, TextView textProfileSectionInfos, TextView txtOnlyCertifiedProfiles, TextView textProfileSectionFeatures, TextView txtWeight, TextView textProfileSectionPrivacy) {
        super(_bindingComponent, _root, _localFieldCount);
        this.weightLayout = weightLayout;
        this.hereForLayout = hereForLayout;
        this.statusLayout = statusLayout;
        this.textUsername = textUsername;
        this.layoutStars = layoutStars;
        this.llOnlyCertifiedProfiles = llOnlyCertifiedProfiles;
        this.llVideoCalls = llVideoCalls;
        this.layoutMain = layoutMain;
        this.spinnerHeight = spinnerHeight;
        this.spinnerHereFor = spinnerHereFor;
        this.spinnerCivilStatus = spinnerCivilStatus;
        this.spinnerWeight = spinnerWeight;
        this.switchPrivacy = switchPrivacy;
        this.switchAcceptVideoCall = switchAcceptVideoCall;
        this.labelActivationStars = labelActivationStars;
        this.textProfileSectionInfos = textProfileSectionInfos;
        this.txtOnlyCertifiedProfiles = txtOnlyCertifiedProfiles;
        this.textProfileSectionFeatures = textProfileSectionFeatures;
        this.txtWeight = txtWeight;
        this.textProfileSectionPrivacy = textProfileSectionPrivacy;
    }

    /**
     * Implementations decide how the new model is stored and when the views are refreshed; null is
     * an allowed argument, as the annotation shows.
     */
    public abstract void setViewModel(@Nullable EditProfileViewModel viewModel);

    @NonNull
    public static EditProfileActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // The default component is passed on to the overload that does the inflation.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EditProfileActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflation uses no parent and does not attach, so the caller must add the returned
        // binding's root to a window or container; the component may be null.
        return ViewDataBinding.inflateInternal(inflater, R.layout.edit_profile_activity, null, false, component);
    }

    @Nullable
    public EditProfileViewModel getViewModel() {
        // Returns the field directly, so the result reflects only what setViewModel last assigned
        // and is null before that.
        return mViewModel;
    }
}
