/*
 * Abstract binding for one editable portfolio cell: a rounded image from the RoundedImageView
 * library, delete and add icons, and a video badge frame. Subclasses implement setItem and
 * setViewModel, and the getters return the stored fields, or null before they are assigned. The
 * three-argument inflate adds the default binding component and forwards to the four-argument one,
 * which inflates edit_portfolio_item against the given parent.
 */
package app.databinding;

import mobi.zalmerix.smax.entity.PortfolioItem;
import androidx.annotation.Nullable;

/**
 * Binding for the edit_portfolio_item layout, one grid or list cell. It carries the item and the
 * view model as variables.
 */
public abstract class EditPortfolioItemBinding extends androidx.databinding.ViewDataBinding {

    public final com.makeramen.roundedimageview.RoundedImageView profileImage;
    public final androidx.appcompat.widget.AppCompatImageView deleteIcon;
    public final androidx.appcompat.widget.AppCompatImageView addIcon;
    public final android.widget.FrameLayout videoBadge;

    protected PortfolioItem mItem;
    /**
     * Backing field for getViewModel. It is null until a subclass setter assigns it.
     */
    protected mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel mViewModel;

    protected EditPortfolioItemBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , com.makeramen.roundedimageview.RoundedImageView profileImage, androidx.appcompat.widget.AppCompatImageView deleteIcon
        , androidx.appcompat.widget.AppCompatImageView addIcon, android.widget.FrameLayout videoBadge) {
        // _localFieldCount tells the base class how many observed fields the concrete subclass
        // will register.
        super(_bindingComponent, _root, _localFieldCount);
        this.profileImage = profileImage;
        this.deleteIcon = deleteIcon;
        this.addIcon = addIcon;
        this.videoBadge = videoBadge;
    }

    public abstract void setItem(PortfolioItem item);

    public abstract void setViewModel(mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel viewModel);

    public static EditPortfolioItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the view is added to root at once. Pass false when a container
        // such as a RecyclerView adds the view itself.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static EditPortfolioItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, mobi.zalmerix.Smax.R.layout.edit_portfolio_item, root, attachToRoot, bindingComponent);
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
