/*
 * Abstract binding for a fullscreen portfolio entry: an image, an ExoPlayer PlayerView, edit,
 * remove and move icons, a progress bar and a caption. Subclasses implement setItem and
 * setViewModel. getItem and getViewModel return the stored PortfolioItem and
 * EditPortfolioViewModel, or null until those are assigned. Both inflate overloads end in
 * inflateInternal, and the shorter one supplies the default binding component.
 */
package app.databinding;

import mobi.zalmerix.smax.entity.PortfolioItem;
import androidx.annotation.Nullable;

/**
 * Binding for the edit_portfolio_fullscreen_item layout. Holds the inflated views and the item and
 * view model variables that the concrete subclass binds.
 */
public abstract class EditPortfolioFullscreenItemBinding extends androidx.databinding.ViewDataBinding {

    public final androidx.appcompat.widget.AppCompatImageView mainImage;
    public final com.google.android.exoplayer2.ui.PlayerView videoPlayer;
    public final android.widget.ImageView editImage;
    public final android.widget.ImageView removeImage;
    public final android.widget.ImageView moveImage;
    public final android.widget.ProgressBar loadingProgress;
    public final android.widget.TextView captionText;

    /**
     * Backing field for getItem. It stays null until a subclass setter assigns it, so binding code
     * must allow a missing item.
     */
    protected PortfolioItem mItem;
    protected mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel mViewModel;

    protected EditPortfolioFullscreenItemBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageView mainImage, com.google.android.exoplayer2.ui.PlayerView videoPlayer
        , android.widget.ImageView editImage, android.widget.ImageView removeImage
        , android.widget.ImageView moveImage, android.widget.ProgressBar loadingProgress
        , android.widget.TextView captionText) {
        // _localFieldCount is the number of observed fields the concrete subclass registers,
        // passed straight to the base class.
        super(_bindingComponent, _root, _localFieldCount);
        this.mainImage = mainImage;
        this.videoPlayer = videoPlayer;
        this.editImage = editImage;
        this.removeImage = removeImage;
        this.moveImage = moveImage;
        this.loadingProgress = loadingProgress;
        this.captionText = captionText;
    }

    public abstract void setItem(PortfolioItem item);

    public abstract void setViewModel(mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel viewModel);

    /**
     * When the parent is passed as root with attachToRoot false, the inflated view takes layout
     * params from that parent but is not added to it, which is the mode list adapters use.
     */
    public static EditPortfolioFullscreenItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // The default component is read and passed on to the overload below.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static EditPortfolioFullscreenItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // inflateInternal returns the binding created for edit_portfolio_item, so that layout must
        // be bound to this class or the return cast fails.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, mobi.zalmerix.Smax.R.layout.edit_portfolio_fullscreen_item, root, attachToRoot, bindingComponent);
    }

    @Nullable
    public PortfolioItem getItem() {
        return mItem;
    }

    @Nullable
    public mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel getViewModel() {
        return mViewModel;
    }
}
