/*
 * Holds the confirm button and two text views of the certification_step2_fragment layout, plus two
 * model references. The static inflate overloads build the binding from that layout with no parent
 * view. Concrete subclasses implement the abstract setters, which store the models in the
 * protected fields that the getters read.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.profile.CertificationViewModel;
import certification.CertificationHandler;

import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;

public abstract class CertificationStep2FragmentBinding extends ViewDataBinding {

    public final Button confirmButton;
    public final TextView titleText;
    public final TextView descriptionText;
    /**
     * Holds a CertificationViewModel and stays null until a subclass's setPresenter stores one, so
     * getPresenter may return null.
     */
    protected CertificationViewModel presenter;
    protected CertificationHandler viewModel;

    protected CertificationStep2FragmentBinding(Object bindingComponent, View root, int localFieldCount, Button confirmButton, TextView titleText, TextView descriptionText) {
        super(bindingComponent, root, localFieldCount);
        this.confirmButton = confirmButton;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
    }

    public static CertificationStep2FragmentBinding inflate(LayoutInflater inflater) {
        // The default component is looked up and used for inflation
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static CertificationStep2FragmentBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // Passes null as the parent and false for attach, so the returned root view is detached
        // and the caller must add it to a hierarchy.
        return ViewDataBinding.inflateInternal(inflater, R.layout.certification_step2_fragment, null, false, bindingComponent);
    }

    public abstract void setViewModel(CertificationHandler viewModel);

    public abstract void setPresenter(CertificationViewModel presenter);

    @Nullable
    public CertificationHandler getViewModel() {
        return viewModel;
    }

    @Nullable
    public CertificationViewModel getPresenter() {
        return presenter;
    }
}
