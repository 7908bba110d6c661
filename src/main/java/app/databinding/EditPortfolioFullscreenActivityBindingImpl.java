/*
 * Shows the full-screen progress bar while the view model's loading LiveData holds true, and hides
 * it otherwise. Three dirty bits drive this: setViewModel raises 0x2, a LiveData change raises 0x1
 * through onFieldChange, and invalidateAll raises 0x4. Any of them makes executeBindings reread
 * the LiveData, register it again as observed slot 0 and set the bar's visibility. Every read or
 * write of mDirtyFlags happens under the binding's lock, because both the setters and the binding
 * pass touch it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.viewpager2.widget.ViewPager2;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Binds only the loading state to the progress bar; the view pager has an id and no expression.
 */
public class EditPortfolioFullscreenActivityBindingImpl extends EditPortfolioFullscreenActivityBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the view pager is mapped by id; the progress bar reaches slot 1 through its binding
        // tag, because it carries an expression.
        sViewsWithIds.put(R.id.viewPager, 2);
    }

    public EditPortfolioFullscreenActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root at 0, the progress bar at 1 and the view pager at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private EditPortfolioFullscreenActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable: slot 0 is the loading LiveData.
        super(bindingComponent, root, 1
            , (ProgressBar) bindings[1]
            , (CoordinatorLayout) bindings[0]
            , (ViewPager2) bindings[2]
            );
        // Both tagged views are cleared, so their binding tags are not taken for real tags
        // afterwards.
        this.progressBar.setTag(null);
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is inside the 0x7 mask, so a full invalidate reruns the only binding block.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only field id 0, meaning the LiveData value itself changed, sets bit 0x1; returning true
     * asks the base class for a rebind, so the new loading value reaches executeBindings.
     */
    private boolean onLoadingLiveDataChanged(androidx.lifecycle.LiveData liveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // LiveData changes reach this method only after a lifecycle owner is set on the binding.
        switch (localFieldId) {
            case 0 :
                // The object must be of the LiveData type, or the cast fails.
                return onLoadingLiveDataChanged((androidx.lifecycle.LiveData) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(EditPortfolioViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x2 is inside 0x7, so a new or null model rereads loading and registers it again.
            mDirtyFlags |= 0x2L;
        }
        // Property id 5 is announced to any listeners on this binding before the rebind is
        // requested.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((EditPortfolioViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelLoadingLiveDataValueViewGONE = 0;
        LiveData<Boolean> viewModelLoadingLiveData = null;
        Boolean viewModelLoadingLiveDataGetValue = null;
        boolean viewModelLoadingLiveDataValue = false;

        // Example: the loading LiveData changes to true, so onLoadingLiveDataChanged sets 0x1; 0x1
        // & 0x7 is nonzero, getValue returns true, and the bar becomes VISIBLE.
        if ((dirtyFlags & 0x7L) != 0) {

                    // read viewModel.loading
                    viewModelLoadingLiveData = (viewModel != null) ? viewModel.getLoading() : null;
                    // Passing null when there is no model removes the observer on the previous
                    // LiveData.
                    updateLiveDataRegistration(0, viewModelLoadingLiveData);

                    if (viewModelLoadingLiveData != null) {
                        viewModelLoadingLiveDataGetValue = viewModelLoadingLiveData.getValue();
                    }

                    // A null loading value counts as false, which hides the progress bar.
                    viewModelLoadingLiveDataValue = ViewDataBinding.safeUnbox(viewModelLoadingLiveDataGetValue);
                    if((dirtyFlags & 0x7L) != 0) {
                        if(viewModelLoadingLiveDataValue) {
                                // Bits 0x8 and 0x10 are set as branch markers and are not read
                                // again.
                                dirtyFlags |= 0x10L;
                        }
                        else {
                                dirtyFlags |= 0x8L;
                        }
                    }

                        // loading ? View.VISIBLE : View.GONE
                        viewModelLoadingLiveDataValueViewGONE = ((viewModelLoadingLiveDataValue) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Visibility is written only when a bit is set, and the computing block above uses the
            // same mask, so the value written is always the freshly derived one and never the
            // initial 0.
            this.progressBar.setVisibility(viewModelLoadingLiveDataValueViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.loading
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
