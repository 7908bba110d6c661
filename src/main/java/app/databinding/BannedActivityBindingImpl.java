/*
 * Binds the banned_activity layout, which declares no variables. The constructor maps the views
 * into a four-slot array, hands them to the base class, and marks the binding dirty so that the
 * first rebind runs. With nothing to observe, executeBindings only clears the dirty flag, and
 * hasPendingBindings reports whether that flag is still set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;

public class BannedActivityBindingImpl extends BannedActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set, so hasPendingBindings is true until the first executeBindings;
     * the constructor's invalidateAll then narrows the value to 1.
     */
    private long mDirtyFlags = -1L;

    public BannedActivityBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    static {
        sIncludes = null;
        // Gives each view with an id its slot number; slot 0 holds the root coordinator layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnClose, 1);
        sViewsWithIds.put(R.id.btnCGU, 2);
        sViewsWithIds.put(R.id.btnContact, 3);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    private BannedActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are read in the base constructor's parameter order, not in slot order: slot 2 is
        // btnCGU, slot 1 is btnClose and slot 3 is btnContact, as registered in the static block.
        super(bindingComponent, root, 0, (Button) bindings[2], (Button) bindings[1], (Button) bindings[3], (CoordinatorLayout) bindings[0]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // invalidateAll
        invalidateAll();
    }

}
