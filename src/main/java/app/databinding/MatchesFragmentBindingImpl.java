/*
 * Binds matches_fragment to an AffinitiesViewModel. It observes the model's loading LiveData to
 * show or hide the progress bar, and it makes the retry button call the model's openHome.
 * onFieldChange and setViewModel set bits in mDirtyFlags, and executeBindings later takes and
 * clears those bits to decide which views to update. The included bottom banner binding is a
 * child, so the lifecycle owner, invalidation, pending checks and execution are all forwarded to
 * it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import callback.ClickListener;
import mobi.zalmerix.Smax.R;
import app.ixtalia.AffinitiesViewModel;
import mobi.zalmerix.smax.BR;

public class MatchesFragmentBindingImpl extends MatchesFragmentBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final BottomBannerBinding bannerBinding;
    /**
     * Bit 1 marks the loading LiveData, bit 2 the view model, and bit 4 a full invalidation, which
     * also installs the click listener.
     */
    private long mDirtyFlags = -1L;

    public MatchesFragmentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The bottom_banner include sits in the root at slot 0 and its binding is placed in slot 3
        // of the bindings array.
        sIncludes.setIncludes(0, new String[]{"bottom_banner"}, new int[]{3}, new int[]{R.layout.bottom_banner});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.listMatches, 4);
        sViewsWithIds.put(R.id.txtEmptyMtchesList, 5);
    }

    @NonNull
    private final View.OnClickListener mCallback1;

    /**
     * Only field id 0 counts as a value change; any other id returns false and leaves the flags
     * untouched.
     */
    private boolean onChangeViewModelLoading(LiveData loading, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelLoading((LiveData) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.bannerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(@Nullable AffinitiesViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Reads the field once into a local, so the null check and the call see the same model; with
     * no model, the tap does nothing.
     */
    @Override
    public final void onClick(int id, View view) {
        AffinitiesViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.openHome();
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((AffinitiesViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        AffinitiesViewModel viewModel = this.viewModel;

        long dirtyFlags2;
        Boolean loadingValue = null;
        boolean loading = false;
        // Example: after setViewModel the flags are 2, so 2 & 7 is non-zero and the loading value
        // is read again, while 2 & 4 is zero and the listener is not attached again.
        dirtyFlags2 = dirtyFlags & 7;
        int progressBarVisibility = 0;
        if (dirtyFlags2 != 0) {
            LiveData loading2 = viewModel != null ? viewModel.getLoading() : null;
            // Moves the observer from the previous LiveData to this one, or drops it when the
            // model or the LiveData is null; later changes come back as onFieldChange with local
            // id 0.
            updateLiveDataRegistration(0, loading2);
            loadingValue = loading2 != null ? (Boolean) loading2.getValue() : null;
            // A missing model, LiveData or value unboxes to false, which hides the progress bar.
            loading = ViewDataBinding.safeUnbox(loadingValue);
            if (dirtyFlags2 != 0) {
                dirtyFlags |= loading ? 16 : 8;
            }
            progressBarVisibility = loading ? View.VISIBLE : View.GONE;
        }

        if ((4 & dirtyFlags) != 0) {
            this.retryButton.setOnClickListener(this.mCallback1);
        }

        if ((dirtyFlags & 7) != 0) {
            this.progressBar.setVisibility(progressBarVisibility);
        }
        // Runs the banner's pending bindings on every pass, whatever bits were set in this
        // binding.
        ViewDataBinding.executeBindingsOn(bannerBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Pending work in the banner counts too, so callers see the whole tree as dirty.
        if (this.bannerBinding.hasPendingBindings())
            return true;
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4L;
        }
        this.bannerBinding.invalidateAll();
        requestRebind();
    }

    private MatchesFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (Button) bindings[2], (ListView) bindings[4], (ProgressBar) bindings[1], (FrameLayout) bindings[0], (LinearLayout) bindings[5]);
        this.retryButton.setTag(null);
        this.bannerBinding = (BottomBannerBinding) bindings[3];
        setContainedBinding(this.bannerBinding);
        this.progressBar.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        this.mCallback1 = new ClickListener(this, 1);
        // invalidateAll
        invalidateAll();
    }

}
