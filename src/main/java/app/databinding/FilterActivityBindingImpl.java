/*
 * Holds the views of a filter screen layout and has no data expressions, variables or observed
 * fields. The public constructor asks mapBindings() to collect the root and twelve id-tagged views
 * into a 13-slot array, using the static id-to-slot table. The private constructor then casts each
 * slot to its widget type and passes it to the superclass. The only state is one dirty flag:
 * invalidateAll() sets it and executeBindings() clears it.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FilterActivityBindingImpl extends app.databinding.FilterActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txt, 1);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.tglMen, 2);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.tglWomen, 3);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtAge, 4);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.flRangeContainer, 5);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.spnHereFor, 6);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.tglOnline, 7);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.tglCertified, 8);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtDistance, 9);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.maxDistanceSeekbar, 10);
        // The number given to each view id is its slot in the bindings array; the constructor
        // casts those same slots, so a changed number must change there too.
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.tglElsewhere, 11);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtLocation, 12);
    }

    /**
     * -1 means every bit is pending, so hasPendingBindings() reports true from construction until
     * the first executeBindings() pass clears the flag.
     */
    private long mDirtyFlags = -1L;

    public FilterActivityBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the array size: slot 0 for the root plus the twelve ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private FilterActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing here is observed, so onFieldChange never has work to do.
        super(bindingComponent, root, 0
                , (android.widget.FrameLayout) bindings[5]
                , (android.widget.SeekBar) bindings[10]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
                , (android.widget.Spinner) bindings[6]
                , (android.widget.ToggleButton) bindings[8]
                , (android.widget.ToggleButton) bindings[11]
                , (android.widget.ToggleButton) bindings[2]
                , (android.widget.ToggleButton) bindings[7]
                , (android.widget.ToggleButton) bindings[3]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[12]
        );
        // The layout tag on the root coordinator layout is cleared once mapping is done, and
        // setRootTag() then ties the root view to this binding.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        // Marks every binding dirty and schedules the first pass; without it the view would stay
        // unbound until something else asks for a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag this class uses, meaning "everything".
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The read is locked like the writes in invalidateAll() and executeBindings(), so a flag
        // set on another thread is seen here.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given zero local fields and nothing is registered, so no observed
        // change ever reaches this method.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is accepted: every id returns false and nothing is stored.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no expressions to evaluate, so a pass only clears the pending state.
            mDirtyFlags = 0;
        }
    }
}
