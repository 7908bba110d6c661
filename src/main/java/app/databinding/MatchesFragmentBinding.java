/*
 * Declares the view references for the matches_fragment layout and an AffinitiesViewModel slot
 * whose setter is left abstract. The static inflate methods create the tree and the binding
 * together. A caller then sets the view model so that the implementation can drive the progress
 * bar and the retry button from it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;
import app.ixtalia.AffinitiesViewModel;

public abstract class MatchesFragmentBinding extends ViewDataBinding {

    @NonNull
    public final Button retryButton;

    @NonNull
    public final ListView listMatches;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FrameLayout rootLayout;

    @NonNull
    public final LinearLayout emptyLayout;

    /**
     * Null until setViewModel runs; the bindable mark lets property change notifications refer to
     * this field.
     */
    @Bindable
    protected AffinitiesViewModel viewModel;

    protected MatchesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, Button retryButton, ListView listMatches, ProgressBar progressBar, FrameLayout rootLayout, LinearLayout emptyLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.retryButton = retryButton;
        this.listMatches = listMatches;
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
        this.emptyLayout = emptyLayout;
    }

    public abstract void setViewModel(@Nullable AffinitiesViewModel viewModel);

    @NonNull
    public static MatchesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // The default component is passed to the inflate that follows.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MatchesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The tree comes back detached, because no parent is given and attach is false.
        return ViewDataBinding.inflateInternal(inflater, R.layout.matches_fragment, null, false, component);
    }

    @Nullable
    public AffinitiesViewModel getViewModel() {
        // A plain read of the field, with no rebind triggered.
        return viewModel;
    }
}
