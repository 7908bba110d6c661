/*
 * Implements the local password settings binding, which has no expressions to evaluate: the views
 * are mapped once at construction and the listener variable is only stored. The single dirty bit
 * is set by invalidateAll and cleared by executeBindings, so hasPendingBindings reports true only
 * until the first pass runs.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

public class LocalPwdSettingsBindingImpl extends LocalPwdSettingsBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edtLocalPwd, 1);
        sViewsWithIds.put(R.id.edtCodeConfirm, 2);
        // Slot 0 is the root layout, found by its binding tag rather than an id; slots 1 to 3 come
        // from these ids.
        sViewsWithIds.put(R.id.btnSetLocalPwdValue, 3);
    }

    public LocalPwdSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots cover the indexes 0 to 3 cast in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LocalPwdSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, since no observable is watched; onFieldChange therefore returns false
        // for every call.
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (EditText) bindings[1]
            , (EditText) bindings[2]
            , (CoordinatorLayout) bindings[0]
            );
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
    public void setListener(View.OnClickListener Listener) {
        // The listener is only stored. No dirty bit is set and no rebind is requested, so it takes
        // effect only where callers read it through getListener.
        this.mListener = Listener;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for any variable id other than the listener.
        if (BR.listener == variableId) {
            setListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
