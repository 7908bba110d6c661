/*
 * Abstract binding for a layout holding a single ImageView, with static inflate helpers that build
 * it through the data binding runtime.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;

public abstract class CertificationStep3FragmentBinding extends ViewDataBinding {

    // views
    public final ImageView imageView;

    /**
     * Subclasses pass in the view already found; _localFieldCount goes straight to the base
     * binding.
     */
    protected CertificationStep3FragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView imageView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
    }
    public static CertificationStep3FragmentBinding inflate(LayoutInflater inflater) {
        // With no component given, the default binding component is used.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CertificationStep3FragmentBinding inflate(LayoutInflater inflater, Object bindingComponent) {
            // Inflates with no parent and without attaching, so the caller must add the returned
            // root view itself.
            return ViewDataBinding.inflateInternal(inflater, R.layout.certification_step3_fragment, null, false, bindingComponent);
    }
}
