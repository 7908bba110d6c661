/*
 * Looks up the root ScrollView and the certification image for a layout with no variables and no
 * observed values. The constructor maps the two views and calls invalidateAll, which sets a single
 * pending bit. executeBindings only resets that bit, while setVariable and onFieldChange reject
 * everything.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.Nullable;

/**
 * Binding for a layout with no expressions. It only looks up views, so there are no fields to
 * observe.
 */
public class CertificationStep3FragmentBindingImpl extends CertificationStep3FragmentBinding {
    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;
    /**
     * Starts at -1, is set to 1 by the constructor's invalidateAll, and is cleared to 0 by each
     * executeBindings.
     */
    private long dirtyFlags = -1;
    private final ScrollView scrollView;

    static {
        includes = (androidx.databinding.ViewDataBinding.IncludedLayouts)null;
         viewIdMap = new android.util.SparseIntArray();
        // The image with no expression sits at bindings index 1, which the constructor casts to
        // ImageView. Index 0 is the root ScrollView.
        viewIdMap.put(mobi.zalmerix.Smax.R.id.imgCertification, 1);
    }

    public CertificationStep3FragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Two slots: the tagged root at 0 and the image from viewIdMap at 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, viewIdMap));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, since there is no variable to accept.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to bind, so this only clears the pending flag.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value is enough here to make hasPendingBindings return true until the
            // next pass.
            this.dirtyFlags = 1L;
        }
        this.requestRebind();
    }

    private CertificationStep3FragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields. Only the image is handed to CertificationStep3FragmentBinding.
        super(bindingComponent, root, 0, (ImageView) bindings[1]);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }
}
