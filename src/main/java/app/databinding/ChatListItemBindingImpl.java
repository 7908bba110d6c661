/*
 * Binds one chat list row: a profile supplies the text of one view, and a ChatListViewModel
 * supplies four click listeners that each pass the clicked view to a different view model method.
 * Each setter stores its value, records which input changed as a bit in mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears those bits and updates only the views tied to
 * them. Bit 0x1 means the profile changed, 0x2 means the view model changed and 0x4 means
 * everything, so the masks 0x5 and 0x6 each select one input plus a full refresh.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.chatlist.ChatListViewModel;

import mobi.zalmerix.smax.entity.ProfileBase;
import mobi.zalmerix.smax.BR;

public class ChatListItemBindingImpl extends ChatListItemBinding {

    /**
     * No included layouts are bound, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to the slots of the bindings array that the private constructor reads;
     * this covers slots 6 to 15, and slots 0 to 5 are not listed here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.llBackground, 6);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.llForeground, 7);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.chkChatList, 8);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.imgChatListAvatar, 9);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.imgDoubleSmax, 10);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.imgFav, 11);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtChatListDuration, 12);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtChatListQuote, 13);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtChatListDate, 14);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.btnChatList, 15);
    }

    /**
     * Each listener instance is created on the first bind that has a view model and is then
     * reused, with setValue only pointing it at the current view model.
     */
    private OnHideChatClickListener mHideChatListener;
    private OnOpenChatClickListener mOpenChatListener;
    private OnOpenProfileClickListener mOpenProfileListener;
    private OnDeleteChatClickListener mDeleteChatListener;
    /**
     * Starts with every bit set, so any early check sees pending work; the constructor's call to
     * invalidateAll then narrows it to the full-refresh bit 0x4.
     */
    private long mDirtyFlags = -1L;

    /**
     * The 16 passed to mapBindings is the size of the bindings array: one slot for each view the
     * private constructor casts, indices 0 to 15.
     */
    public ChatListItemBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ChatListItemBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Each argument is cast from a fixed bindings slot, so the slot order here must match the
        // superclass constructor's parameter order and the indices in sViewsWithIds.
        super(bindingComponent, root, 0, (android.widget.TextView) bindings[15], (androidx.appcompat.widget.AppCompatImageView) bindings[2], (androidx.appcompat.widget.AppCompatImageView) bindings[1], (android.widget.CheckBox) bindings[8], (android.widget.FrameLayout) bindings[3], (com.makeramen.roundedimageview.RoundedImageView) bindings[9], (android.widget.ImageView) bindings[10], (androidx.appcompat.widget.AppCompatImageView) bindings[11], (android.widget.LinearLayout) bindings[6], (android.widget.LinearLayout) bindings[4], (android.widget.LinearLayout) bindings[7], (com.chauthai.swipereveallayout.SwipeRevealLayout) bindings[0], (android.widget.TextView) bindings[14], (androidx.appcompat.widget.AppCompatTextView) bindings[12], (android.widget.TextView) bindings[13], (android.widget.TextView) bindings[5]);
        // The six views that take bound text or listeners have their tags cleared once mapBindings
        // has located them.
        this.avatarImage.setTag(null);
        this.onlineImage.setTag(null);
        this.contentFrame.setTag(null);
        this.rightContainer.setTag(null);
        this.swipeLayout.setTag(null);
        this.dateText.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings sets the text and the listeners
        // even if no setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment rather than an OR: the 0x4 bit alone already matches both the
            // 0x5 and 0x6 masks in executeBindings, so other bits would add nothing.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the 0x4 that stays from the constructor
            // until the first execution.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setProfile(@Nullable ProfileBase Profile) {
        // The field is written before the bit is set, so a rebind triggered by the bit reads the
        // new profile. Null is allowed and later shows null text.
        this.profile = Profile;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setChatViewModel(@Nullable ChatListViewModel ViewModel) {
        // Follows the same pattern with bit 0x2; a null view model removes all four click
        // listeners on the next bind.
        this.chatViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super constructor was given a local field count of 0, so no observable field is ever
        // registered and there is no change to react to.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for any other id, so the caller can tell that the variable does not belong
        // to this layout.
        if (BR.chatViewModel == variableId) {
            setChatViewModel((ChatListViewModel) variable);
        }
        else if (BR.profile == variableId) {
            setProfile((ProfileBase) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a setter that runs during this pass sets
        // fresh bits and asks for another rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final ProfileBase profile = this.profile;
        String profileUsername = null;
        OnHideChatClickListener hideChatListener = null;
        OnOpenChatClickListener openChatListener = null;
        final ChatListViewModel viewModel = this.chatViewModel;
        OnOpenProfileClickListener openProfileListener = null;
        OnDeleteChatClickListener deleteChatListener = null;
        // Example: after only setProfile, the flags are 0x1. 0x1 & 0x5 is nonzero, so the username
        // is read. 0x1 & 0x6 is zero, so the listeners are left as they are.
        if ((dirtyFlags & 0x5L) != 0) {
            if (profile != null) {
                profileUsername = profile.getUsername();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            if (viewModel != null) {
                // Each listener is created lazily once; setValue then stores the view model and
                // returns the same instance.
                hideChatListener = (mHideChatListener == null) ? (mHideChatListener = new OnHideChatClickListener()) : mHideChatListener;
                hideChatListener = hideChatListener.setValue(viewModel);
                openChatListener = (mOpenChatListener == null) ? (mOpenChatListener = new OnOpenChatClickListener()) : mOpenChatListener;
                openChatListener = openChatListener.setValue(viewModel);
                openProfileListener = (mOpenProfileListener == null) ? (mOpenProfileListener = new OnOpenProfileClickListener()) : mOpenProfileListener;
                openProfileListener = openProfileListener.setValue(viewModel);
                deleteChatListener = (mDeleteChatListener == null) ? (mDeleteChatListener = new OnDeleteChatClickListener()) : mDeleteChatListener;
                deleteChatListener = deleteChatListener.setValue(viewModel);
            }
        }
        // All four views are updated together. When the view model is null, every local listener
        // is still null, so each view's click listener is cleared.
        if ((dirtyFlags & 0x6L) != 0) {
            this.avatarImage.setOnClickListener(deleteChatListener);
            this.onlineImage.setOnClickListener(hideChatListener);
            this.contentFrame.setOnClickListener(openProfileListener);
            this.rightContainer.setOnClickListener(openChatListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // profileUsername stays null when the profile is null, so in that case the text is set
            // from null.
            TextViewBindingAdapter.setText(this.dateText, profileUsername);
        }
    }

    /**
     * The four listener classes share one shape: setValue keeps the view model and returns null
     * for a null one, so a listener is attached only while it has a target, and onClick passes the
     * clicked view on.
     */
    public static class OnHideChatClickListener implements android.view.View.OnClickListener {
        private ChatListViewModel presenter;

        public OnHideChatClickListener setValue(ChatListViewModel viewModel) {
            this.presenter = viewModel;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // presenter is not checked here; executeBindings attaches this listener only after
            // setValue with a non-null view model.
            this.presenter.onFavoriteChatClicked(view);
        }
    }

    /**
     * Attached under the 0x6 mask together with the other three listeners and passes clicks to
     * onOpenChatClicked.
     */
    public static class OnOpenChatClickListener implements android.view.View.OnClickListener {
        private ChatListViewModel presenter;

        public OnOpenChatClickListener setValue(ChatListViewModel viewModel) {
            this.presenter = viewModel;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onOpenChatClicked(view);
        }
    }

    /**
     * Passes clicks to onOpenProfileClicked and is reused across rebinds like the other listeners.
     */
    public static class OnOpenProfileClickListener implements android.view.View.OnClickListener {
        private ChatListViewModel presenter;

        public OnOpenProfileClickListener setValue(ChatListViewModel viewModel) {
            this.presenter = viewModel;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onOpenProfileClicked(view);
        }
    }

    /**
     * Passes clicks to onDeleteChatClicked; a new view model only re-points presenter and creates
     * no new instance.
     */
    public static class OnDeleteChatClickListener implements android.view.View.OnClickListener {
        private ChatListViewModel presenter;

        public OnDeleteChatClickListener setValue(ChatListViewModel viewModel) {
            this.presenter = viewModel;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.presenter.onDeleteChatClicked(view);
        }
    }
}
