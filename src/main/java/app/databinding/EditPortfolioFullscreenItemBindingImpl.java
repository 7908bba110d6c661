/*
 * Holds the views of one full-screen portfolio page, together with the item and view model it was
 * given. The constructor maps eight slots, the root frame plus seven views found by id, and runs
 * invalidateAll once. After that nothing raises a dirty bit, so executeBindings runs once per
 * invalidate and never touches a view. Callers set item and viewModel through the setters or
 * setVariable.
 */
package app.databinding;

import androidx.annotation.Nullable;

import mobi.zalmerix.smax.BR;
import mobi.zalmerix.smax.entity.PortfolioItem;
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel;

/**
 * Binding for the edit_portfolio_fullscreen_item layout. It binds no expressions: the setters only
 * store the values, which the adapter reads, and executeBindings only clears flags.
 */
public class EditPortfolioFullscreenItemBindingImpl extends EditPortfolioFullscreenItemBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids and slots must stay in step with the casts in the private constructor, from
        // mainImage at 1 through captionText at 7.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 7 are found by id; slot 0 is the root frame.
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.mainImage, 1);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.videoPlayer, 2);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.editImage, 3);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.removeImage, 4);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.moveImage, 5);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.loadingProgress, 6);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.captionText, 7);
    }

    private final android.widget.FrameLayout mboundView0;

    public EditPortfolioFullscreenItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // Eight is one more than the highest slot index, 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private EditPortfolioFullscreenItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 0 means no LiveData or observable fields are tracked, so onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1], (com.google.android.exoplayer2.ui.PlayerView) bindings[2]
            , (android.widget.ImageView) bindings[3], (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5], (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        // The root frame is kept only in this class, since the base constructor takes just the
        // seven inner views.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 4 is the whole-binding bit from the flag map; here it only matters that the
            // value is nonzero.
            mDirtyFlags = 4L;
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setItem(PortfolioItem Item) {
        // No dirty bit is raised and no rebind is requested, so a new item is stored but nothing
        // on screen changes because of it.
        this.mItem = Item;
    }

    @Override
    public void setViewModel(EditPortfolioViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Dispatches by variable id; item and viewModel are the only ids this layout knows, so any
        // other id returns false and stores nothing.
        if (BR.item == variableId) {
            setItem((PortfolioItem) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((EditPortfolioViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass, which makes hasPendingBindings false until the
            // next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
