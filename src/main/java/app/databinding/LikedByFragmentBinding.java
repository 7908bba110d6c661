/*
 * Exposes the views of the liked_by_fragment layout as final fields, together with one
 * AffinitiesViewModel reference. The static inflate overloads build the binding from that layout
 * with no parent view, so the caller attaches the root itself. A concrete subclass implements
 * setViewModel, and getViewModel returns the stored model, or null before any set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import app.ixtalia.AffinitiesViewModel;

import com.makeramen.roundedimageview.RoundedImageView;

import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;

public abstract class LikedByFragmentBinding extends ViewDataBinding {

    /**
     * Protected so that the subclass's setViewModel can assign it; it is null until then.
     */
    protected AffinitiesViewModel viewModel;
    public final Button actionButton;
    public final RoundedImageView avatarImage1;
    public final RoundedImageView avatarImage2;
    public final RoundedImageView avatarImage3;
    public final ListView listView;
    public final LinearLayout notSmaxedLayout;
    public final LinearLayout noSubscriptionLayout;
    public final ProgressBar progressBar;
    public final ImageView previewImage;
    public final FrameLayout contentFrame;

    /**
     * The parameter order differs from the field order: previewImage follows avatarImage3, and
     * noSubscriptionLayout comes before notSmaxedLayout. Callers must match this signature, not
     * the declarations. localFieldCount goes unchanged to ViewDataBinding.
     */
    protected LikedByFragmentBinding(Object bindingComponent, View root, int localFieldCount, Button actionButton, RoundedImageView avatarImage1, RoundedImageView avatarImage2, RoundedImageView avatarImage3, ImageView previewImage, ListView listView, LinearLayout noSubscriptionLayout, LinearLayout notSmaxedLayout, ProgressBar progressBar, FrameLayout contentFrame) {
        super(bindingComponent, root, localFieldCount);
        this.actionButton = actionButton;
        this.avatarImage1 = avatarImage1;
        this.avatarImage2 = avatarImage2;
        this.avatarImage3 = avatarImage3;
        this.previewImage = previewImage;
        this.listView = listView;
        this.notSmaxedLayout = notSmaxedLayout;
        this.noSubscriptionLayout = noSubscriptionLayout;
        this.progressBar = progressBar;
        this.contentFrame = contentFrame;
    }

    /**
     * Looks up DataBindingUtil's default component, so this is the same as calling the
     * two-argument overload with that component.
     */
    public static LikedByFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LikedByFragmentBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.liked_by_fragment, null, false, bindingComponent);
    }

    public abstract void setViewModel(AffinitiesViewModel viewModel);

    @Nullable
    public AffinitiesViewModel getViewModel() {
        return viewModel;
    }
}
