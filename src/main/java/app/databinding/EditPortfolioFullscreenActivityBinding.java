/*
 * Declares the fields and factory methods shared by every binding of the full-screen edit
 * portfolio layout. inflate resolves the default binding component and inflateWithComponent
 * inflates the layout, whose concrete subclass assigns the three views and implements
 * setViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel;
import androidx.annotation.Nullable;

/**
 * Base binding for the full-screen edit portfolio layout. It exposes the progress bar, the
 * coordinator root and the view pager, and holds the view model for subclasses.
 */
public abstract class EditPortfolioFullscreenActivityBinding extends ViewDataBinding {
    public final ProgressBar progressBar;
    public final CoordinatorLayout coordinatorLayout;
    public final ViewPager2 viewPager;
    /**
     * Written only by subclasses through setViewModel; it is null before a model is set or after
     * null is passed.
     */
    protected EditPortfolioViewModel viewModel;

    protected EditPortfolioFullscreenActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ProgressBar progressBar
        , CoordinatorLayout coordinatorLayout
        , ViewPager2 viewPager
        ) {
        // The local field count is passed through unchanged; it sizes the base class's table of
        // observed values.
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.coordinatorLayout = coordinatorLayout;
        this.viewPager = viewPager;
    }
    public abstract void setViewModel(EditPortfolioViewModel viewModel);
    /**
     * Passes the default binding component on.
     */
    public static EditPortfolioFullscreenActivityBinding inflate(LayoutInflater inflater) {
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static EditPortfolioFullscreenActivityBinding inflateWithComponent(LayoutInflater inflater, Object bindingComponent) {
        // Inflates with no parent and attachToParent false, so the caller must add the root view
        // itself.
        return inflateInternal(inflater, R.layout.edit_portfolio_fullscreen_activity, null, false, bindingComponent);
    }

    @Nullable
    public EditPortfolioViewModel getViewModel() {
        // Returns the stored model as is, so callers must handle null.
        return viewModel;
    }
}
