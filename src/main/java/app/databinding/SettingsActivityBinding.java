/*
 * Declares the typed binding for the settings screen. It holds a final reference to each view of
 * that layout, from toggle buttons and action buttons to layout containers, plus a
 * SettingsViewModel kept in mViewModel. A subclass supplies the views through the constructor and
 * implements setViewModel; callers read the views as fields and the model through getViewModel.
 * Inflation goes through inflateInternal with no parent, so the caller must attach the returned
 * root itself.
 */
package app.databinding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.settings.SettingsViewModel;

import mobi.zalmerix.Smax.R;

public abstract class SettingsActivityBinding extends ViewDataBinding {

    /**
     * Has the same type as the model field of DeleteProfileActivityBinding, so one
     * SettingsViewModel type serves both screens.
     */
    protected app.settings.SettingsViewModel mViewModel;
    public final android.widget.ScrollView scrollView;
    public final android.widget.TextView txtVersion;
    public final androidx.appcompat.widget.AppCompatImageView btnPrivacyChoices;
    public final android.widget.TextView btnBlacklist;
    public final android.widget.Button btnDeleteProfile;
    public final androidx.appcompat.widget.AppCompatImageView btnTerms;
    public final androidx.appcompat.widget.AppCompatImageView btnFeedback;
    public final android.widget.TextView btnHelp;
    public final android.widget.LinearLayout linearLayout;
    public final android.widget.LinearLayout maleSection;
    public final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;
    /**
     * The five ToggleButton fields are plain references; this class binds no checked state, so
     * keeping them in step with settings is left to the subclass or to callers.
     */
    public final android.widget.ToggleButton matchesSwitch;
    public final android.widget.ToggleButton localPwdToggle;
    public final android.widget.ToggleButton messageReceivedSwitch;
    public final android.widget.ToggleButton newsSwitch;
    public final android.widget.ToggleButton matchedBySwitch;
    public final android.widget.TextView measureUnits;
    public final android.widget.LinearLayout set6;
    public final android.widget.LinearLayout set7;

    /**
     * Views are stored in parameter order with no null checks. A subclass must pass them in
     * exactly this order, since several share a type and a swap would still compile.
     */
    protected SettingsActivityBinding(Object bindingComponent, android.view.View root, int localFieldCount, android.widget.ScrollView scrollView, android.widget.TextView txtVersion, androidx.appcompat.widget.AppCompatImageView btnPrivacyChoices, android.widget.TextView btnBlacklist, android.widget.Button btnDeleteProfile, androidx.appcompat.widget.AppCompatImageView btnTerms, androidx.appcompat.widget.AppCompatImageView btnFeedback, android.widget.TextView btnHelp, android.widget.LinearLayout linearLayout, android.widget.LinearLayout maleSection, androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout, android.widget.ToggleButton matchesSwitch, android.widget.ToggleButton localPwdToggle, android.widget.ToggleButton messageReceivedSwitch, android.widget.ToggleButton newsSwitch, android.widget.ToggleButton matchedBySwitch, android.widget.TextView measureUnits, android.widget.LinearLayout set6, android.widget.LinearLayout set7) {
        super(bindingComponent, root, localFieldCount);
        this.scrollView = scrollView;
        this.txtVersion = txtVersion;
        this.btnPrivacyChoices = btnPrivacyChoices;
        this.btnBlacklist = btnBlacklist;
        this.btnDeleteProfile = btnDeleteProfile;
        this.btnTerms = btnTerms;
        this.btnFeedback = btnFeedback;
        this.btnHelp = btnHelp;
        this.linearLayout = linearLayout;
        this.maleSection = maleSection;
        this.rootLayout = rootLayout;
        this.matchesSwitch = matchesSwitch;
        this.localPwdToggle = localPwdToggle;
        this.messageReceivedSwitch = messageReceivedSwitch;
        this.newsSwitch = newsSwitch;
        this.matchedBySwitch = matchedBySwitch;
        this.measureUnits = measureUnits;
        this.set6 = set6;
        this.set7 = set7;
    }

    /**
     * Abstract, so storing the model and scheduling any rebind are up to the subclass.
     */
    public abstract void setViewModel(@Nullable SettingsViewModel ViewModel);

    /**
     * Falls back to the default binding component returned by DataBindingUtil.
     */
    @NonNull
    public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // R.layout.settings_activity is the layout these views come from; a null parent with
        // attach set to false returns a detached root.
        return inflateInternal(inflater, R.layout.settings_activity, null, false, bindingComponent);
    }

    /**
     * Null until setViewModel has stored a model.
     */
    @Nullable
    public SettingsViewModel getViewModel() {
        return mViewModel;
    }
}
