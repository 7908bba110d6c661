/*
 * Abstract binding for the chat list layout: it exposes eight mapped views as public final fields
 * and keeps a protected view-model slot that a subclass fills through setViewModel. The static
 * inflate methods build the layout with no parent, and getViewModel returns whatever was last
 * stored.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.chatlist.ChatListViewModel;
import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;

public abstract class ChatsFragmentBinding extends ViewDataBinding {

    // views
    public final EditText searchEdit;
    public final ImageView actionImage;
    public final LinearLayout searchContainer;
    public final LinearLayout emptyContainer;
    public final LinearLayout contentContainer;
    public final FrameLayout frameContainer;
    public final RecyclerView chatsRecycler;
    public final TextView emptyText;
    // variables
    protected ChatListViewModel viewModel;

    /**
     * Views arrive already found by the subclass, so each field is final and assigned once here.
     */
    protected ChatsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , EditText searchEdit
        , ImageView actionImage
        , LinearLayout searchContainer
        , LinearLayout emptyContainer
        , LinearLayout contentContainer
        , FrameLayout frameContainer
        , RecyclerView chatsRecycler
        , TextView emptyText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.searchEdit = searchEdit;
        this.actionImage = actionImage;
        this.searchContainer = searchContainer;
        this.emptyContainer = emptyContainer;
        this.contentContainer = contentContainer;
        this.frameContainer = frameContainer;
        this.chatsRecycler = chatsRecycler;
        this.emptyText = emptyText;
    }
    /**
     * ChatsFragmentBindingImpl stores the value in viewModel, marks bit 0x8 dirty and requests a
     * rebind.
     */
    public abstract void setViewModel(ChatListViewModel ViewModel);
    public static ChatsFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ChatsFragmentBinding inflate(LayoutInflater inflater, Object bindingComponent) {
            // Parent is null and attachToRoot is false, so the returned root is detached and gets
            // no layout parameters from a parent.
            return ViewDataBinding.inflateInternal(inflater, R.layout.list_chats_fragment, null, false, bindingComponent);
    }

    /**
     * Null until setViewModel runs, and null again after it is given null.
     */
    @Nullable
    public ChatListViewModel getViewModel() {
        return viewModel;
    }
}
