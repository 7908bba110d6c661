/*
 * Declares the typed binding for the chat list menu layout. It holds one final reference for each
 * view of the inflated layout and a ChatListViewModel item that a subclass sets through setItem.
 * The subclass constructor hands in the views once and they never change, so callers reach them
 * directly as fields. The static inflate methods load the layout without attaching it to a parent,
 * using either the default binding component or one that is supplied.
 */
package app.databinding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.chatlist.ChatListViewModel;

import mobi.zalmerix.Smax.R;

public abstract class ChatListMenuFragmentBinding extends ViewDataBinding {

    /**
     * Each public view is set once in the constructor and stays the same object for the life of
     * the binding.
     */
    public final android.widget.ImageButton btnBack;
    public final android.widget.Button btnCancel;
    public final android.widget.LinearLayout layoutRefresh;
    public final android.widget.Button btnRemove;
    public final android.widget.ImageView btnSearch;
    public final android.widget.TextView tabAll;
    public final android.widget.TextView tabActive;
    public final android.widget.TextView tabInactive;
    public final android.widget.ImageView txtPremium;
    public final android.widget.FrameLayout chatContentFrame;
    public final android.widget.CheckBox filterSwitch;
    public final android.widget.LinearLayout layoutHeader;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.RelativeLayout tabAllContainer;
    public final android.widget.RelativeLayout tabActiveContainer;
    public final android.widget.RelativeLayout tabInactiveContainer;
    public final android.widget.FrameLayout rootLayout;
    /**
     * Written only by subclasses, since setItem is abstract; getItem returns null until an item is
     * stored.
     */
    protected app.chatlist.ChatListViewModel mItem;
    public final android.view.View badgeAll;
    public final android.view.View badgeActive;
    public final android.view.View badgeInactive;
    public final android.view.View menuAnchor;
    public final android.widget.FrameLayout optionsContainer;

    /**
     * localFieldCount goes straight to ViewDataBinding and sets how many observable fields the
     * subclass can track; each view argument is stored as given, with no null check.
     */
    protected ChatListMenuFragmentBinding(Object bindingComponent, android.view.View root, int localFieldCount, android.widget.ImageButton btnBack, android.widget.Button btnCancel, android.widget.LinearLayout layoutRefresh, android.widget.Button btnRemove, android.widget.ImageView btnSearch, android.widget.TextView tabAll, android.widget.TextView tabActive, android.widget.TextView tabInactive, android.widget.ImageView txtPremium, android.widget.FrameLayout chatContentFrame, android.widget.CheckBox filterSwitch, android.widget.LinearLayout layoutHeader, android.widget.ProgressBar progressBar, android.widget.RelativeLayout tabAllContainer, android.widget.RelativeLayout tabActiveContainer, android.widget.RelativeLayout tabInactiveContainer, android.widget.FrameLayout rootLayout, android.view.View badgeAll, android.view.View badgeActive, android.view.View badgeInactive, android.view.View menuAnchor, android.widget.FrameLayout optionsContainer) {
        super(bindingComponent, root, localFieldCount);
        this.btnBack = btnBack;
        this.btnCancel = btnCancel;
        this.layoutRefresh = layoutRefresh;
        this.btnRemove = btnRemove;
        this.btnSearch = btnSearch;
        this.tabAll = tabAll;
        this.tabActive = tabActive;
        this.tabInactive = tabInactive;
        this.txtPremium = txtPremium;
        this.chatContentFrame = chatContentFrame;
        this.filterSwitch = filterSwitch;
        this.layoutHeader = layoutHeader;
        this.progressBar = progressBar;
        this.tabAllContainer = tabAllContainer;
        this.tabActiveContainer = tabActiveContainer;
        this.tabInactiveContainer = tabInactiveContainer;
        this.rootLayout = rootLayout;
        this.badgeAll = badgeAll;
        this.badgeActive = badgeActive;
        this.badgeInactive = badgeInactive;
        this.menuAnchor = menuAnchor;
        this.optionsContainer = optionsContainer;
    }

    /**
     * Subclasses decide how the item is stored and applied; this class only declares the call and
     * reads mItem back.
     */
    public abstract void setItem(@Nullable ChatListViewModel Item);

    /**
     * Convenience overload for callers that have no custom binding component.
     */
    @NonNull
    public static ChatListMenuFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // The default component is looked up and passed on
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The null parent and the false attach flag leave the returned root outside any view
     * hierarchy, so the caller must place it, for example by returning it from a fragment's
     * onCreateView.
     */
    @NonNull
    public static ChatListMenuFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return inflateInternal(inflater, R.layout.list_chats_menu_fragment, null, false, bindingComponent);
    }

    /**
     * Returns whatever was last stored in mItem, which may be null.
     */
    @Nullable
    public ChatListViewModel getItem() {
        return mItem;
    }
}
