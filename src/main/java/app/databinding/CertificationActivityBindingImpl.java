/*
 * Keeps the certification screen's progress bar in step with a CertificationViewModel's loading
 * LiveData. setViewModel, a change in the observed LiveData and invalidateAll each OR a bit into
 * dirtyFlags and request a rebind. executeBindings then swaps the flags out, re-registers the
 * observer on the current loading LiveData, and sets the bar to VISIBLE when the value unboxes to
 * true and to GONE otherwise.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.profile.CertificationViewModel;
import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Binds the certification layout's progress bar to a CertificationViewModel. Dirty bits:
 * 0x1 loading LiveData, 0x2 view model replaced, 0x4 full rebind; 0x8 and 0x10 only record the
 * branch.
 */
public class CertificationActivityBindingImpl extends CertificationActivityBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // There are no included layouts; content_frame has an id but no binding expression, so it
        // takes slot 2, after the root in slot 0 and the progress bar in slot 1.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.content_frame, 2);
    }

    // state, dirtyFlag
    private long dirtyFlags = -1L;

    public CertificationActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private CertificationActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observed local field: slot 0 is the loading LiveData.
        super(bindingComponent, root, 1
                , (android.widget.FrameLayout) bindings[2]
                , (android.widget.ProgressBar) bindings[1]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
        );
        // These tags were needed only while mapBindings located the views, so they are cleared
        // here.
        this.progressBar.setTag(null);
        this.coordinatorLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    /**
     * Only fieldId 0, meaning the whole value changed, sets bit 0x1; returning true reports that a
     * rebind is needed, and false means the change is ignored.
     */
    private boolean onChangeLoadingLive(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LoadingLive, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeLoadingLive((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(CertificationViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // 2 is the generated id for the viewModel variable in this module.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((CertificationViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock, so if the LiveData emits while bindings
        // run, its 0x1 lands in the cleared field and causes another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // viewModel
        CertificationViewModel viewModel = this.viewModel;
        // viewModel.loadingViewVisibility
        int viewModelLoadingViewVisibility = 0;
        // viewModel.loading
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelLoading = null;
        // viewModel.loading.getValue()
        java.lang.Boolean viewModelLoadingValue = null;

        // Every input bit affects the single visibility, so one mask 0x7 guards all steps.
        if ((dirtyFlags & 0x7L) != 0) {


            if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }
                // With no view model this registers null, which releases the observer held on the
                // previous loading LiveData.
                updateLiveDataRegistration(0, viewModelLoading);


                if (viewModelLoading != null) {
                    // read viewModel.loading.getValue()
                    viewModelLoadingValue = viewModelLoading.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue())
                boolean viewModelLoadingGetValueBoolean = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoadingValue);
                if ((dirtyFlags & 0x7L) != 0) {
                    if (viewModelLoadingGetValueBoolean) {
                        dirtyFlags |= 0x10L;
                    } else {
                        dirtyFlags |= 0x8L;
                    }
                }
                // read viewModel.loadingViewVisibility
                viewModelLoadingViewVisibility = ((viewModelLoadingGetValueBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

            this.progressBar.setVisibility(viewModelLoadingViewVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This layout has no child bindings, so its own flags are the only pending state.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment drops any pending 0x1 or 0x2, but 0x4 alone still matches the 0x7
            // mask, so everything is read again anyway.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
