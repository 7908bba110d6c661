/*
 * Wraps the delete-profile layout as a data binding whose binding pass changes nothing on screen.
 * The constructors collect the root and four id-tagged views into a five-slot array and hand them
 * to the base class. The only shared state is mDirtyFlags, guarded by this: invalidateAll sets it,
 * executeBindings clears it, and hasPendingBindings reports it in between.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;
import app.settings.SettingsViewModel;
import mobi.zalmerix.smax.BR;

/**
 * Binding with no bound expressions: it only maps the five views by id and stores the view model
 * without using it in any binding.
 */
public class DeleteProfileActivityBindingImpl extends DeleteProfileActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts; the four ids fill slots 1-4 and the root takes slot 0.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtChatPseudo, 1);
        sViewsWithIds.put(R.id.llReasonsContainer, 2);
        sViewsWithIds.put(R.id.edtReason, 3);
        sViewsWithIds.put(R.id.btnOK, 4);
    }
    // General Binding
    private long mDirtyFlags = -1;

    /**
     * Public entry point: mapBindings walks the inflated root and fills slots 0 to 4, then the
     * private constructor casts each slot to its view type.
     */
    public DeleteProfileActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DeleteProfileActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed LiveData slots, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0
            , (Button) bindings[4]
            , (EditText) bindings[3]
            , (RadioGroup) bindings[2]
            , (CoordinatorLayout) bindings[0]
            , (TextView) bindings[1]
            );
        // Clearing the root's tag keeps its binding tag from being taken for a real tag later;
        // setRootTag then records this binding on the root view.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only flag this binding uses; any nonzero value just makes
                // hasPendingBindings report true until the next pass.
                mDirtyFlags = 0x2L;
        }
        // requestRebind only schedules executeBindings; it does not run it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until the first executeBindings, since the
            // constructor's invalidateAll leaves 0x2 set.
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
    public void setViewModel(@Nullable SettingsViewModel ViewModel) {
        // No dirty bit and no rebind request: nothing here depends on the view model.
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false so the caller knows the layout
        // has no such variable, and a value of the wrong type fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((SettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flags, so a requested pass finishes with no view updates.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
