/*
 * Gives each row of the chat list typed access to the views of the list_chats_item layout and to
 * two bound variables: the list's ChatListViewModel and the row's ProfileBase. Rows are created
 * through inflate with a parent ViewGroup, which lets the inflated root take its layout parameters
 * from that container, and with an attachToParent flag chosen by the caller. The constructor fills
 * sixteen final view fields from positional arguments. The two variables are set afterwards
 * through abstract setters implemented by a concrete subclass and are read back through nullable
 * getters.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.chatlist.ChatListViewModel;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import mobi.zalmerix.smax.entity.ProfileBase;
import androidx.annotation.Nullable;

public abstract class ChatListItemBinding extends ViewDataBinding {
    public final TextView nameText;
    public final AppCompatImageView avatarImage;
    public final AppCompatImageView onlineImage;
    public final CheckBox selectCheckBox;
    public final FrameLayout contentFrame;
    public final RoundedImageView roundedAvatar;
    public final ImageView imageView;
    public final AppCompatImageView badgeImage;
    public final LinearLayout leftContainer;
    public final LinearLayout rightContainer;
    public final LinearLayout actionContainer;
    public final SwipeRevealLayout swipeLayout;
    public final TextView timeText;
    public final AppCompatTextView unreadText;
    public final TextView messageText;
    public final TextView dateText;
    /**
     * Both bound variables stay null until they are assigned, which is why their getters are
     * marked Nullable.
     */
    protected ChatListViewModel chatViewModel;
    protected ProfileBase profile;

    /**
     * The parameter names do not match the fields they fill: headerView becomes nameText,
     * imageView becomes avatarImage, and imageView4 becomes imageView. Only position links an
     * argument to its field, and several arguments share the TextView or AppCompatImageView type,
     * so a call with the wrong order still compiles.
     */
    protected ChatListItemBinding(Object component, View root, int localFieldCount, TextView headerView, AppCompatImageView imageView, AppCompatImageView imageView2, CheckBox checkBox, FrameLayout frameLayout, RoundedImageView imageView3, ImageView imageView4, AppCompatImageView imageView5, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, SwipeRevealLayout swipeRevealLayout, TextView textView, AppCompatTextView appCompatTextView, TextView textView2, TextView textView3) {
        super(component, root, localFieldCount);
        this.nameText = headerView;
        this.avatarImage = imageView;
        this.onlineImage = imageView2;
        this.selectCheckBox = checkBox;
        this.contentFrame = frameLayout;
        this.roundedAvatar = imageView3;
        this.imageView = imageView4;
        this.badgeImage = imageView5;
        this.leftContainer = linearLayout;
        this.rightContainer = linearLayout2;
        this.actionContainer = linearLayout3;
        this.swipeLayout = swipeRevealLayout;
        this.timeText = textView;
        this.unreadText = appCompatTextView;
        this.messageText = textView2;
        this.dateText = textView3;
    }

    /**
     * This method uses the default binding component. If attachToParent is false, the caller must
     * attach the row, but the parent still supplies its layout parameters.
     */
    public static ChatListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return ChatListItemBinding.inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    public static ChatListItemBinding inflate(LayoutInflater layoutInflater, ViewGroup container, boolean attachToParent, Object bindingComponent) {
        // The container is passed through to inflation, unlike the screen bindings, which pass
        // null for the parent.
        return ViewDataBinding.inflateInternal(layoutInflater, mobi.zalmerix.Smax.R.layout.list_chats_item, container, attachToParent, bindingComponent);
    }

    public abstract void setProfile(ProfileBase profile);

    public abstract void setChatViewModel(ChatListViewModel viewModel);

    @Nullable
    public ProfileBase getProfile() {
        return profile;
    }

    @Nullable
    public ChatListViewModel getChatViewModel() {
        return chatViewModel;
    }
}
