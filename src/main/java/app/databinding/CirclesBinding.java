package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.e_2;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.d0_2;

import app.register.RegisterViewModel;

import mobi.zalmerix.Smax.R;

/**
 * Shows the registration step as two circles: each is filled when the step LiveData equals its
 * number, else empty.
 */
public class CirclesBinding extends RegisterActivityBinding {

    private static final i_2 includes = null;
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // content_frame has no expression but needs slot 3 so it can be handed to the base class.
        viewIdMap.put(R.id.content_frame, 3);
    }

    // Bits marking which bindings still have to be executed
    private long dirtyFlags = -1L;

    public CirclesBinding(e_2 bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.A(bindingComponent, root, 4, includes, viewIdMap));
    }

    private boolean onChangeFlag1(d0_2 viewModelStep, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean B(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeFlag1((d0_2) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public void setViewModel(RegisterViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 2 joins mask 7, so a new view model reloads the step; bit 4 comes only from x().
            dirtyFlags |= 2;
        }
        e(5);
        super.F();
    }

    @Override
    protected void m() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        RegisterViewModel viewModel = this.viewModel;
        Drawable step1Drawable = null;
        Drawable step2Drawable = null;
        if ((flags & 7L) != 0) {
            LiveData<Integer> step = viewModel != null ? viewModel.getStep() : null;
            M(0, step);
            // A null step becomes 0, so both circles show empty.
            int stepInt = ViewDataBinding.G(step != null ? step.f() : null);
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
            step1Drawable = step1 ? f.a_2.b(this.view.getContext(), R.drawable.circle_filled) : f.a_2.b(this.view.getContext(), R.drawable.circle_empty);
            step2Drawable = viewModelStepP2 ? f.a_2.b(this.view2.getContext(), R.drawable.circle_filled) : f.a_2.b(this.view2.getContext(), R.drawable.circle_empty);
        }

        if ((flags & 7L) != 0) {
            y.f_2.a(this.view, step1Drawable);
            y.f_2.a(this.view2, step2Drawable);
        }
    }

    @Override
    public boolean v() {
        synchronized (this) {
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public void x() {
        synchronized (this) {
            // The constructor calls this to force the first full pass.
            dirtyFlags = 4;
        }
        F();
    }

    private CirclesBinding(e_2 bindingComponent, View root, Object[] bindings) {
        // Only one LiveData slot is observed (the step), hence the 1.
        super(bindingComponent, root, 1, bindings[3] != null ? (FrameLayout) bindings[3] : null, bindings[1] != null ? (View) bindings[1] : null, bindings[2] != null ? (View) bindings[2] : null, bindings[0] != null ? (CoordinatorLayout) bindings[0] : null);
        this.view.setTag(null);
        this.view2.setTag(null);
        this.coordinatorLayout.setTag(null);
        K(root);
        x();
    }

}
