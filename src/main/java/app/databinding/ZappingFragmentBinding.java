/*
 * Declares the view references for the zapping_fragment layout and a ZappingViewModel slot with an
 * abstract setter. The static bind methods create no views; they attach a binding to a view tree
 * that already exists. The caller therefore inflates zapping_fragment first and then passes its
 * root to bind.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.home.ZappingViewModel;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.view.WrappingFrameLayout;

public abstract class ZappingFragmentBinding extends ViewDataBinding {

    @NonNull
    public final Button btnStartZapping;

    @NonNull
    public final TextView txtTitle;

    @NonNull
    public final ImageView imgPoster;

    @NonNull
    public final ImageView imgLogo;

    @NonNull
    public final TextView btnZapping;

    @NonNull
    public final WrappingFrameLayout frameOverlay;

    @NonNull
    public final LinearLayout llAction;

    @NonNull
    public final LinearLayout llHomeMenu;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FrameLayout root;

    @NonNull
    public final TextView txtSkip;

    /**
     * Stays null until the subclass setter stores a model; getViewModel returns it as is.
     */
    @Bindable
    protected ZappingViewModel viewModel;

    /**
     * frameOverlay has the custom WrappingFrameLayout type, so the layout must declare that class
     * for the subclass's cast to succeed.
     */
    protected ZappingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnStartZapping, TextView txtTitle, ImageView imgPoster, ImageView imgLogo, TextView btnZapping, WrappingFrameLayout frameOverlay, LinearLayout llAction, LinearLayout llHomeMenu, ProgressBar progressBar, FrameLayout root, TextView txtSkip) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnStartZapping = btnStartZapping;
        this.txtTitle = txtTitle;
        this.imgPoster = imgPoster;
        this.imgLogo = imgLogo;
        this.btnZapping = btnZapping;
        this.frameOverlay = frameOverlay;
        this.llAction = llAction;
        this.llHomeMenu = llHomeMenu;
        this.progressBar = progressBar;
        this.root = root;
        this.txtSkip = txtSkip;
    }

    public abstract void setViewModel(@Nullable ZappingViewModel viewModel);

    @NonNull
    public static ZappingFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ZappingFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must come from zapping_fragment for the lookup to produce this binding type
        // before the cast.
        return (ZappingFragmentBinding) ViewDataBinding.bind(component, view, R.layout.zapping_fragment);
    }

    @Nullable
    public ZappingViewModel getViewModel() {
        return viewModel;
    }
}
