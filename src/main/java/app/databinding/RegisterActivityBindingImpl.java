/*
 * Binds the registration screen's two step circles to the step LiveData of a RegisterViewModel,
 * setting each circle's background when the step or the view model changes. setViewModel and the
 * LiveData callback only set bits in dirtyFlags and request a rebind. executeBindings takes and
 * clears those bits, registers the step observer again and recomputes both drawables. The
 * constructor ends with invalidateAll, so the first pass runs with bit 4 set.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import register.RegisterViewModel;

import mobi.zalmerix.Smax.R;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Shows the registration step as two circles: each is filled when the step LiveData equals its
 * number, else empty.
 */
public class RegisterActivityBindingImpl extends RegisterActivityBinding {

    private static final IncludedLayouts includes = null;
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // content_frame has no expression but needs slot 3 so it can be handed to the base class.
        viewIdMap.put(R.id.content_frame, 3);
    }

    // Bits marking which bindings still have to be executed
    private long dirtyFlags = -1L;

    public RegisterActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root coordinator layout at 0, the two circles at 1 and 2, and
        // content_frame at 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewIdMap));
    }

    /**
     * fieldId 0 marks a change of the LiveData value. Bit 1 lies in mask 7, so the next pass reads
     * the step again.
     */
    private boolean onChangeViewModelStep(LiveData viewModelStep, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelStep((LiveData) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public void setViewModel(RegisterViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 2 joins mask 7, so a new view model reloads the step; bit 4 comes only from invalidateAll().
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((RegisterViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        RegisterViewModel viewModel = this.viewModel;
        Drawable step1Drawable = null;
        Drawable step2Drawable = null;
        // Mask 7 joins bit 1 (step changed), bit 2 (new view model) and bit 4 (invalidateAll); any
        // one of them recomputes both drawables.
        if ((flags & 7L) != 0) {
            // With no view model the LiveData is null, and registering null in slot 0 stops
            // observing any earlier step LiveData.
            LiveData<Integer> step = viewModel != null ? viewModel.getStep() : null;
            updateLiveDataRegistration(0, step);
            // A null step becomes 0, so both circles show empty.
            int stepInt = ViewDataBinding.safeUnbox(step != null ? step.getValue() : null);
            // Example: step 2 fills view2 and leaves view empty, and step 1 does the reverse. Any
            // other value, such as 3, leaves both circles empty.
            boolean viewModelStepP2 = stepInt == 2;
            boolean step1 = stepInt == 1;
            if((flags & 7L) != 0) {
                // Bits 8 to 64 only record which branch was taken; nothing reads them afterwards.
                flags |= step1 ? 16L : 8L;
            }
            if((flags & 7L) != 0) {
                flags |= viewModelStepP2 ? 64L : 32L;
            }
            // The circle_filled and circle_empty drawables are loaded again on each pass, using
            // each view's own context.
            step1Drawable = step1 ? AppCompatResources.getDrawable(this.view.getContext(), R.drawable.circle_filled) : AppCompatResources.getDrawable(this.view.getContext(), R.drawable.circle_empty);
            step2Drawable = viewModelStepP2 ? AppCompatResources.getDrawable(this.view2.getContext(), R.drawable.circle_filled) : AppCompatResources.getDrawable(this.view2.getContext(), R.drawable.circle_empty);
        }

        if ((flags & 7L) != 0) {
            // Both backgrounds are always set together, so neither circle keeps an old drawable
            // after the step changes.
            ViewBindingAdapter.setBackground(this.view, step1Drawable);
            ViewBindingAdapter.setBackground(this.view2, step2Drawable);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from construction until the first pass clears bit 4.
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The constructor calls this to force the first full pass.
            dirtyFlags = 4;
        }
        requestRebind();
    }

    private RegisterActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only one LiveData slot is observed (the step), hence the 1.
        super(bindingComponent, root, 1, bindings[3] != null ? (FrameLayout) bindings[3] : null, bindings[1] != null ? (View) bindings[1] : null, bindings[2] != null ? (View) bindings[2] : null, bindings[0] != null ? (CoordinatorLayout) bindings[0] : null);
        // Clears the tags that mapBindings used to find these views, once they have been handed to
        // the base class.
        this.view.setTag(null);
        this.view2.setTag(null);
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
