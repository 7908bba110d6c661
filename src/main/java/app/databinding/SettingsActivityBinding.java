package app.databinding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.settings.SettingsViewModel;

import mobi.zalmerix.Smax.R;

/**
 * Abstract binding for the settings screen. The view fields are set in constructor order, and
 * setViewModel is implemented by the generated subclass.
 */
public abstract class SettingsActivityBinding extends ViewDataBinding {

    protected app.settings.SettingsViewModel mViewModel;
    public final android.widget.ScrollView scrollView;
    public final android.widget.TextView textView;
    public final androidx.appcompat.widget.AppCompatImageView imageView;
    public final android.widget.TextView textViewSecond;
    public final android.widget.Button button;
    public final androidx.appcompat.widget.AppCompatImageView imageViewSecond;
    public final androidx.appcompat.widget.AppCompatImageView imageViewThird;
    public final android.widget.TextView textViewThird;
    public final android.widget.LinearLayout linearLayout;
    public final android.widget.LinearLayout linearLayoutSecond;
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;
    public final android.widget.ToggleButton toggleFirst;
    public final android.widget.ToggleButton toggleSecond;
    public final android.widget.ToggleButton toggleThird;
    public final android.widget.ToggleButton toggleFourth;
    public final android.widget.ToggleButton toggleFifth;
    public final android.widget.TextView textViewFourth;

    /**
     * Several parameters share a type, such as the five ToggleButtons and the TextViews, so
     * swapping two arguments compiles but binds the wrong view.
     */
    protected SettingsActivityBinding(Object bindingComponent, android.view.View root, int localFieldCount, android.widget.ScrollView scrollView, android.widget.TextView textView, androidx.appcompat.widget.AppCompatImageView imageView, android.widget.TextView textViewSecond, android.widget.Button button, androidx.appcompat.widget.AppCompatImageView imageViewSecond, androidx.appcompat.widget.AppCompatImageView imageViewThird, android.widget.TextView textViewThird, android.widget.LinearLayout linearLayout, android.widget.LinearLayout linearLayoutSecond, androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout, android.widget.ToggleButton toggleFirst, android.widget.ToggleButton toggleSecond, android.widget.ToggleButton toggleThird, android.widget.ToggleButton toggleFourth, android.widget.ToggleButton toggleFifth, android.widget.TextView textViewFourth) {
        super(bindingComponent, root, localFieldCount);
        this.scrollView = scrollView;
        this.textView = textView;
        this.imageView = imageView;
        this.textViewSecond = textViewSecond;
        this.button = button;
        this.imageViewSecond = imageViewSecond;
        this.imageViewThird = imageViewThird;
        this.textViewThird = textViewThird;
        this.linearLayout = linearLayout;
        this.linearLayoutSecond = linearLayoutSecond;
        this.coordinatorLayout = coordinatorLayout;
        this.toggleFirst = toggleFirst;
        this.toggleSecond = toggleSecond;
        this.toggleThird = toggleThird;
        this.toggleFourth = toggleFourth;
        this.toggleFifth = toggleFifth;
        this.textViewFourth = textViewFourth;
    }

    public abstract void setViewModel(@Nullable SettingsViewModel ViewModel);

    @NonNull
    public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // The default component is looked up but not passed on
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    @NonNull
    public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and doesn't attach, so the caller must add the root to a view
        // hierarchy.
        return (SettingsActivityBinding)inflateInternal(inflater, R.layout.settings_activity, null, false, bindingComponent);
    }
}
