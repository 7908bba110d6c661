package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.e_2;

import app.certification.CertificationViewModel;
import app.certification.CertificationViewModel2;

import mobi.zalmerix.Smax.R;

/**
 * Binds the certification reason screen: only the handler drives a binding, which is the button's
 * click listener.
 */
public class ReasonBinding extends CertificationStep1Binding {

    private static final i_2 includes = null;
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
    private ClickHandler clickHandler;
    // Bits marking which bindings still have to be executed
    private long dirtyFlags = -1L;

    public ReasonBinding(e_2 bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.A(bindingComponent, root, 7, includes, viewIdMap));
    }

    @Override
    protected boolean B(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change notice ever marks this binding dirty.
        return false;
    }

    @Override
    public void setHandler(CertificationViewModel certificationViewModel) {
        this.handler = certificationViewModel;
        synchronized (this) {
            dirtyFlags |= 2;
        }
        e(1);
        super.F();
    }

    @Override
    public void setViewModel(CertificationViewModel2 certificationViewModel) {
        // This sets no dirty bit and calls no notify, so the view model alone never triggers a
        // rebind.
        this.viewModel = certificationViewModel;
    }

    @Override
    protected void m() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ClickHandler clickHandlerLim = null;
        CertificationViewModel handler = this.handler;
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
            this.button.setOnClickListener(clickHandlerLim);
        }
    }

    @Override
    public boolean v() {
        synchronized (this) {
            if (this.dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public void x() {
        synchronized (this) {
            this.dirtyFlags = 4;
        }
        F();
    }

    private ReasonBinding(e_2 bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, bindings[1] != null ? (Button) bindings[1] : null, bindings[3] != null ? (TextView) bindings[3] : null, bindings[4] != null ? (TextView) bindings[4] : null, bindings[5] != null ? (TextView) bindings[5] : null, bindings[6] != null ? (TextView) bindings[6] : null, bindings[2] != null ? (TextView) bindings[2] : null);
        this.button.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        K(root);
        x();
    }

    public static class ClickHandler implements View.OnClickListener {
        private CertificationViewModel viewModel;

        public ClickHandler bindViewModel(CertificationViewModel certificationViewModel) {
            this.viewModel = certificationViewModel;
            // Returning null for a null view model means onClick never runs against a null view
            // model.
            return (certificationViewModel == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onClickStart(view);
        }
    }

}
