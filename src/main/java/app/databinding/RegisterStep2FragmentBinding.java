/*
 * Abstract binding for a registration step layout: it keeps a dozen mapped views (a button, two
 * check boxes, a frame, an image and text views) as public final fields and a protected
 * RegisterViewModel slot for subclasses. Its inflate methods take a parent and an attach flag, so
 * the layout can take layout parameters from a container and be added to it. getViewModel returns
 * whatever setViewModel last stored.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import register.RegisterViewModel;
import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;

public abstract class RegisterStep2FragmentBinding extends ViewDataBinding {

    // views
    public final Button submitButton;
    public final CheckBox firstCheckBox;
    public final CheckBox secondCheckBox;
    public final FrameLayout frameContainer;
    public final ImageView avatarImage;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;
    public final TextView fourthLabel;
    public final TextView fifthLabel;
    // variables
    protected RegisterViewModel viewModel;

    /**
     * Views are passed in already found, so every field is final and assigned once;
     * _localFieldCount goes straight to the base binding.
     */
    protected RegisterStep2FragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button submitButton
        , CheckBox firstCheckBox
        , CheckBox secondCheckBox
        , FrameLayout frameContainer
        , ImageView avatarImage
        , TextView titleText
        , TextView subtitleText
        , TextView firstLabel
        , TextView secondLabel
        , TextView thirdLabel
        , TextView fourthLabel
        , TextView fifthLabel
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.frameContainer = frameContainer;
        this.avatarImage = avatarImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.fourthLabel = fourthLabel;
        this.fifthLabel = fifthLabel;
    }
    /**
     * The subclass decides what storing the view model rebinds; this class only declares the slot.
     */
    public abstract void setViewModel(RegisterViewModel ViewModel);
    public static RegisterStep2FragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component when the caller supplies none.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static RegisterStep2FragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
            // With attachToRoot false the parent only supplies layout parameters; with true the
            // inflated view is also added to root.
            return ViewDataBinding.inflateInternal(inflater, R.layout.register_step2_fragment, root, attachToRoot, bindingComponent);
    }

    /**
     * Null until setViewModel is called with a non-null value.
     */
    @Nullable
    public RegisterViewModel getViewModel() {
        return viewModel;
    }
}
