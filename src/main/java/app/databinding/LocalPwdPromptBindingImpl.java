/*
 * Builds the local password prompt's binding from its inflated view tree and keeps a listener
 * variable, with no expressions to evaluate. Its dirty-flag cycle runs like those of the other
 * bindings, but each pass only resets the flags to zero.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Has no click handlers; the listener variable is only stored. Binding only clears the dirty
 * flags.
 */
public class LocalPwdPromptBindingImpl extends LocalPwdPromptBinding  {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.edtLocalPwd, 1);
    sViewsWithIds.put(R.id.btnLocalPwd, 2);
  }
  public LocalPwdPromptBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Three slots: the root at 0 and the two id-mapped views at 1 and 2, which the private
    // constructor casts into editText and button.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private LocalPwdPromptBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[2]
        , (android.widget.EditText) bindings[1]
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
        );
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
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
        // This is the only flag bit; any nonzero value makes hasPendingBindings report true until
        // executeBindings clears it.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int mLocalFieldId, Object object, int mLocalFieldFlags) {
    return false;
  }

  @Override
  public void setListener(View.OnClickListener Listener) {
    // Unlike the view-model setters in the other bindings, this neither marks a flag nor requests
    // a rebind, because no view reads the listener.
    this.mListener = Listener;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only the listener id is accepted; any other id returns false.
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
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
