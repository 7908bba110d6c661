/*
 * Concrete binding for the avatar screen. It resolves the four views from the inflated tree,
 * stores the presenter and keeps a dirty-flag word. No view property reads the presenter, so
 * executeBindings only clears the flags, and setPresenter stores the value without requesting a
 * rebind.
 */
package app.databinding;

import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

public class AvatarModeratedActivityBindingImpl extends AvatarModeratedActivityBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout ids to slots in the bindings array. Slot 0 is not listed because the
        // constructor takes the coordinator root from it.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.ScrollView01, 1);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.btnAddFromGallery, 2);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.btnAddFromCamera, 3);
    }

    public AvatarModeratedActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // 4 is the bindings array size: the root plus the three ids listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AvatarModeratedActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // 0 observed local fields, since nothing in this layout is watched. The casts follow the
        // slot numbers above; for example, slot 3 is the camera button and slot 1 the scroll view.
        super(bindingComponent, root, 0
            , (android.widget.ScrollView) bindings[1], (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[2], (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            );
        // Clears the tag that mapBindings used to find the root before setRootTag links the root
        // to this binding.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 2L is flag 1 in the mapping below, the catch-all flag for a full rebind.
            // hasPendingBindings reports true until executeBindings clears it.
            mDirtyFlags = 2L;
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
        // No observable fields are registered, so no change notification can ever mark this
        // binding dirty.
        return false;
    }


    @Override
    public void setPresenter(EditPortfolioViewModel Presenter) {
        // No dirty flag is set and no rebind is requested here, because no expression in this
        // binding reads the presenter.
        this.mPresenter = Presenter;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns true only for BR.presenter. Any other id returns false and leaves nothing
        // changed.
        if (BR.presenter == variableId) {
            setPresenter((EditPortfolioViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no bound expressions, one pass only resets the flags so hasPendingBindings
            // turns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): null
    flag mapping end*/
}
