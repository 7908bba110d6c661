/*
 * Binds one portfolio entry tile to a PortfolioItem and an EditPortfolioViewModel. setItem raises
 * dirty bit 1, setViewModel raises bit 2 (each notifying a property id and requesting a rebind),
 * and invalidateAll raises bit 4. executeBindings splits the work by mask: the thumbnail,
 * background and icon visibilities come from the item under mask 5, and the click listeners under
 * mask 6. Extra bits are ORed in along the way to decide whether the item's id and video state are
 * read. The three nested listener classes forward clicks to the view model and are created once
 * and reused.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.makeramen.roundedimageview.RoundedImageView;

import androidx.databinding.adapters.ViewBindingAdapter;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.entity.PortfolioItem;
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel;
import androidx.appcompat.content.res.AppCompatResources;
import viewmodel.BaseViewModel;
import mobi.zalmerix.smax.BR;

/**
 * Binds one portfolio entry: a null item shows the add slot (picture background, remove icon), a
 * non-null item shows its thumbnail, an edit icon only when it has an id, and a video marker only
 * when it is a video.
 */
public class EditPortfolioItemBindingImpl extends EditPortfolioItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * The root layout's background is switched between the add-slot and transparent drawables, and
     * its context is used to load them.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Created lazily on the first binding pass that has a presenter, then kept for the life of the
     * binding.
     */
    @Nullable
    private ItemClickListener mListenerA;
    @Nullable
    private DeleteListener mListenerB;
    @Nullable
    private PickModeListener mListenerC;
    /**
     * Starts with every bit set so the first executeBindings refreshes all views.
     */
    private long mDirtyFlags = -1L;

    public EditPortfolioItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // With no id map, all five slots are filled from the layout's binding tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // No observables are registered, so no field change ever arrives and the item changes only
        // through setItem.
        return false;
    }

    @Override
    public void setItem(@Nullable PortfolioItem item) {
        super.mItem = item;
        synchronized (this) {
            // Bit 1 tracks item changes; bit 2 tracks presenter changes.
            mDirtyFlags |= 1;
        }
        // Property id 3 is announced before the rebind; the rebind itself runs later, so several
        // setters in a row share one pass.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable EditPortfolioViewModel presenter) {
        super.mViewModel = presenter;
        synchronized (this) {
            // Bit 2 alone leaves mask 5 clear, so a presenter change rebinds the listeners but not
            // the item views.
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.item == variableId) {
            setItem((PortfolioItem) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((EditPortfolioViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both values are read once from the base fields, so the whole pass works on one
        // consistent pair.
        PortfolioItem item = super.mItem;
        EditPortfolioViewModel presenter = super.mViewModel;

        // Mask 5 is the item bit plus the invalidate-all bit 4, so item views refresh on either.
        long dirtyFlags2 = dirtyFlags & 5;
        String itemThumbURl = null;
        boolean flag = false;
        boolean flag2 = false;
        Drawable viewBackground = null;
        int deleteIconVisibility = 0;
        int addIconVisibility = 0;
        int videoBadgeVisibility = 0;
        if (dirtyFlags2 != 0) {
            if (item != null) {
                itemThumbURl = item.getThumbUrl();
            }
            // flag and flag2 are always opposites and select the empty-slot and filled-slot
            // branches below.
            flag = item == null;
            flag2 = item != null;
            if (dirtyFlags2 != 0) {
                // These extra bits only steer which branches below run; they are never read back
                // after this method.
                dirtyFlags |= flag ? 16640 : 8320;
            }
            // Worked example: a non-null item ORs in 1088, which is 1024 plus 64, so the video and
            // id checks below run; a null item ORs in 544, which holds neither bit, so both stay
            // false.
            if ((dirtyFlags & 5) != 0) {
                dirtyFlags |= flag2 ? 1088 : 544;
            }
            // An empty slot gets the add-picture background, a filled slot a transparent one.
            viewBackground = flag ? AppCompatResources.getDrawable(rootLayout.getContext(), R.drawable.edit_picture_item_background) : AppCompatResources.getDrawable(rootLayout.getContext(), R.drawable.transparent);
            addIconVisibility = flag ? View.VISIBLE : View.GONE;
        }

        ItemClickListener itemListenerA = null;
        DeleteListener itemListenerB = null;
        PickModeListener itemListenerC = null;

        // Listeners are rebuilt only when the presenter or invalidate-all bit is set; with a null
        // presenter they stay null, which clears the click handlers.
        if ((dirtyFlags & 6) != 0 && presenter != null) {
            // Listener objects are cached and reused, only their target model being swapped.
            PickModeListener value = mListenerC;
            if (value == null) {
                value = new PickModeListener();
                mListenerC = value;
            }
            // Each setListener returns its own listener here because presenter is non-null, and
            // the same objects are reinstalled on every pass.
            itemListenerC = value.setListener(presenter);

            ItemClickListener itemClickListener = mListenerA;
            if (itemClickListener == null) {
                itemClickListener = new ItemClickListener();
                mListenerA = itemClickListener;
            }
            itemListenerA = itemClickListener.setListener(presenter);

            DeleteListener value1 = mListenerB;
            if (value1 == null) {
                value1 = new DeleteListener();
                mListenerB = value1;
            }
            itemListenerB = value1.setListener(presenter);
        }

        boolean isVideo = false;
        if ((dirtyFlags & 1024) != 0 && item != null) {
            isVideo = item.isVideo();
        }
        boolean hasId = false;
        if ((dirtyFlags & 64) != 0) {
            // An item counts as saved only when its id is non-null.
            hasId = (item != null ? item.getId() : null) != null;
        }

        if ((dirtyFlags & 5) != 0) {
            // Both flags are forced false for a null item, so edit and video views are hidden on
            // the empty slot.
            hasId = flag2 && hasId;
            isVideo = flag2 && isVideo;
            if ((dirtyFlags & 5) != 0) {
                dirtyFlags |= hasId ? 4096 : 2048;
            }
            if ((dirtyFlags & 5) != 0) {
                dirtyFlags |= isVideo ? 16 : 8;
            }
            // Trace: under bit 1, an item with a non-null id and isVideo false gives hasId true
            // and isVideo false, so the delete icon is VISIBLE, the video badge GONE and the add
            // icon GONE.
            deleteIconVisibility = hasId ? View.VISIBLE : View.GONE;
            videoBadgeVisibility = isVideo ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 5) != 0) {
            // The thumbnail URL is null for an empty slot and is passed to bindImage as is.
            BaseViewModel.bindImage(this.profileImage, itemThumbURl);
            ViewBindingAdapter.setBackground(this.rootLayout, viewBackground);
            this.deleteIcon.setVisibility(deleteIconVisibility);
            this.addIcon.setVisibility(addIconVisibility);
            this.videoBadge.setVisibility(videoBadgeVisibility);
        }

        // Runs under mask 6 only, so an item-only change keeps the existing handlers.
        if ((dirtyFlags & 6) != 0) {
            this.profileImage.setOnClickListener(itemListenerA);
            this.deleteIcon.setOnClickListener(itemListenerB);
            this.addIcon.setOnClickListener(itemListenerC);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 4 is set, which both masks 5 and 6 include, so a full refresh touches every
            // view.
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    private EditPortfolioItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indices follow the layout's tag order, with index 0 being the root container.
        super(bindingComponent, root, 0, (RoundedImageView) bindings[1], (AppCompatImageView) bindings[4], (AppCompatImageView) bindings[2], (FrameLayout) bindings[3]);
        // Tags on every bound view are cleared once mapping is done, so the binding tag values are
        // not left on the views.
        profileImage.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        deleteIcon.setTag(null);
        addIcon.setTag(null);
        videoBadge.setTag(null);
        setRootTag(root);
        // Forces the initial bind so views never show their layout defaults unbound.
        invalidateAll();
    }

    /**
     * Set on profileImage; a tap opens the item through onItemClicked.
     */
    public static class ItemClickListener implements View.OnClickListener {
        private EditPortfolioViewModel viewModel;

        public ItemClickListener setListener(EditPortfolioViewModel value) {
            this.viewModel = value;
            // Returning null for a null model lets the caller clear the click listener instead of
            // installing one that would throw.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View v) {
            // Uses the model from the last setListener call, so a presenter swap takes effect on
            // the next binding pass without creating a new listener.
            viewModel.onItemClicked(v);
        }
    }

    public static class DeleteListener implements View.OnClickListener {
        private EditPortfolioViewModel viewModel;

        public DeleteListener setListener(EditPortfolioViewModel value) {
            this.viewModel = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View v) {
            // Set on deleteIcon, which is VISIBLE only for items with an id.
            viewModel.requestDelete(v);
        }
    }

    public static class PickModeListener implements View.OnClickListener {
        private EditPortfolioViewModel viewModel;

        public PickModeListener setListener(EditPortfolioViewModel value) {
            this.viewModel = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View v) {
            // Set on addIcon, which is VISIBLE only on the empty slot.
            viewModel.onPickModeClicked(v);
        }
    }
}
