/*
 * Connects a CertificationHandler to the one button in the certification reason layout; the other
 * mapped views are only looked up. setHandler stores the handler, sets dirty bit 2 and asks for a
 * rebind, and invalidateAll replaces the bits with 4. executeBindings then takes the bits under
 * the lock and, when either is set, installs or clears the button's click listener through one
 * reused ClickHandler. setViewModel only stores its value, so on its own it never changes a view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import app.profile.CertificationViewModel;
import certification.CertificationHandler;

import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Binds the certification reason screen: only the handler drives a binding, which is the button's
 * click listener.
 */
public class CertificationStep1BindingImpl extends CertificationStep1Binding {

    private static final IncludedLayouts includes = null;
    /**
     * Maps the ids of views that have no binding tag to their slot in the bindings array, here
     * slots 2 to 6. Slot 0 is the root ScrollView and slot 1 the button, and both are found by
     * their tags.
     */
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.txtVideoCall, 2);
        viewIdMap.put(R.id.txt0Reason, 3);
        viewIdMap.put(R.id.txtCreditsGift, 4);
        viewIdMap.put(R.id.txtFilterCertifiedOnly, 5);
        viewIdMap.put(R.id.txtReasonVisits, 6);
    }

    private final ScrollView scrollView;
    /**
     * Created on the first pass that has a non-null handler and kept from then on, so each later
     * pass only retargets it.
     */
    private ClickHandler clickHandler;
    // Bits marking which bindings still have to be executed
    private long dirtyFlags = -1L;

    public CertificationStep1BindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots: the tagged root and button at 0 and 1, plus the five ids from viewIdMap at
        // 2 to 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewIdMap));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change notice ever marks this binding dirty.
        return false;
    }

    @Override
    public void setHandler(CertificationHandler certificationViewModel) {
        this.mHandler = certificationViewModel;
        synchronized (this) {
            // Bit 2 marks a new handler. executeBindings only tests mask 6, which is this bit
            // together with the full-rebind bit 4.
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        // Only asks for a pass. The button's listener changes when executeBindings runs, not here.
        super.requestRebind();
    }

    @Override
    public void setViewModel(CertificationViewModel certificationViewModel) {
        // This sets no dirty bit and calls no notify, so the view model alone never triggers a
        // rebind.
        this.mViewModel = certificationViewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any id other than handler and viewModel returns false, so the caller can tell the
        // variable was not taken.
        boolean variableSet = true;
        if (BR.handler == variableId) {
            setHandler((CertificationHandler) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((CertificationViewModel) variable);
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
            // Taking and clearing the bits in one locked step means a setHandler call during this
            // pass sets fresh bits for the next pass instead of being lost.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ClickHandler clickHandlerLim = null;
        CertificationHandler handler = this.mHandler;
        // With a null handler the listener passed on stays null, so the button's listener is
        // cleared.
        if ((flags & 6L) != 0 && handler != null) {
            // A single ClickHandler is reused and given the new handler each time, rather than
            // allocating one per pass.
            if (this.clickHandler == null) {
                this.clickHandler = new ClickHandler();
            }
            clickHandlerLim = this.clickHandler.bindViewModel(handler);
        }
        if ((flags & 6L) != 0) {
            // Example: after setHandler(h) the flags are 2, 2 & 6 is non-zero, and the button gets
            // the ClickHandler bound to h. After invalidateAll with no handler the flags are 4,
            // and the listener is set to null.
            this.button.setOnClickListener(clickHandlerLim);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than OR-ed. Bit 4 alone is enough, because every test in
            // executeBindings uses mask 6, which contains it.
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    private CertificationStep1BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed fields, since onFieldChange never handles one. The views
        // must follow the parameter order of CertificationStep1Binding's constructor, which puts
        // the text view from slot 2 last.
        super(bindingComponent, root, 0, bindings[1] != null ? (Button) bindings[1] : null, bindings[3] != null ? (TextView) bindings[3] : null, bindings[4] != null ? (TextView) bindings[4] : null, bindings[5] != null ? (TextView) bindings[5] : null, bindings[6] != null ? (TextView) bindings[6] : null, bindings[2] != null ? (TextView) bindings[2] : null);
        this.button.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(root);
        // Schedules the first pass. With no handler yet, that pass leaves the button with a null
        // listener.
        invalidateAll();
    }

    public static class ClickHandler implements View.OnClickListener {
        private CertificationHandler viewModel;

        public ClickHandler bindViewModel(CertificationHandler certificationViewModel) {
            this.viewModel = certificationViewModel;
            // Returning null for a null view model means onClick never runs against a null view
            // model.
            return (certificationViewModel == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Calls onClickStart on the handler from the latest bindViewModel call. Because the
            // binding reuses one instance, binding a new handler also redirects the listener
            // already on the button.
            this.viewModel.onClickStart(view);
        }
    }

}
