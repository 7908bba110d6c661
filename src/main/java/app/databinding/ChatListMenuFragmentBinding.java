package app.databinding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.chatlist.ChatListViewModel;

import mobi.zalmerix.Smax.R;

/**
 * Abstract binding for the chat list menu layout. The fields are public views in constructor
 * order, and the generated subclass fills them in by position.
 */
public abstract class ChatListMenuFragmentBinding extends ViewDataBinding {

    public final android.widget.ImageButton imageButton;
    public final android.widget.Button button;
    public final android.widget.LinearLayout linearLayout;
    public final android.widget.Button buttonSecond;
    public final android.widget.ImageView imageView;
    public final android.widget.TextView textView;
    public final android.widget.TextView textViewSecond;
    public final android.widget.TextView textViewThird;
    public final android.widget.ImageView imageViewSecond;
    public final android.widget.FrameLayout frameLayout;
    public final android.widget.CheckBox checkBox;
    public final android.widget.LinearLayout linearLayoutSecond;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.RelativeLayout relativeLayoutFirst;
    public final android.widget.RelativeLayout relativeLayoutSecond;
    public final android.widget.RelativeLayout relativeLayoutThird;
    public final android.widget.FrameLayout frameLayoutSecond;
    /**
     * This is written by the subclass's setItem and read during binding. It isn't final, because
     * the item can be replaced after inflation.
     */
    protected app.chatlist.ChatListViewModel mItem;
    public final android.view.View viewFirst;
    public final android.view.View viewSecond;
    public final android.view.View viewThird;

    /**
     * The order of the view parameters must match what the generated subclass passes. A mismatch
     * still compiles whenever the types agree, but it assigns the wrong view.
     */
    protected ChatListMenuFragmentBinding(Object bindingComponent, android.view.View root, int localFieldCount, android.widget.ImageButton imageButton, android.widget.Button button, android.widget.LinearLayout linearLayout, android.widget.Button buttonSecond, android.widget.ImageView imageView, android.widget.TextView textView, android.widget.TextView textViewSecond, android.widget.TextView textViewThird, android.widget.ImageView imageViewSecond, android.widget.FrameLayout frameLayout, android.widget.CheckBox checkBox, android.widget.LinearLayout linearLayoutSecond, android.widget.ProgressBar progressBar, android.widget.RelativeLayout relativeLayoutFirst, android.widget.RelativeLayout relativeLayoutSecond, android.widget.RelativeLayout relativeLayoutThird, android.widget.FrameLayout frameLayoutSecond, android.view.View viewFirst, android.view.View viewSecond, android.view.View viewThird) {
        super(bindingComponent, root, localFieldCount);
        this.imageButton = imageButton;
        this.button = button;
        this.linearLayout = linearLayout;
        this.buttonSecond = buttonSecond;
        this.imageView = imageView;
        this.textView = textView;
        this.textViewSecond = textViewSecond;
        this.textViewThird = textViewThird;
        this.imageViewSecond = imageViewSecond;
        this.frameLayout = frameLayout;
        this.checkBox = checkBox;
        this.linearLayoutSecond = linearLayoutSecond;
        this.progressBar = progressBar;
        this.relativeLayoutFirst = relativeLayoutFirst;
        this.relativeLayoutSecond = relativeLayoutSecond;
        this.relativeLayoutThird = relativeLayoutThird;
        this.frameLayoutSecond = frameLayoutSecond;
        this.viewFirst = viewFirst;
        this.viewSecond = viewSecond;
        this.viewThird = viewThird;
    }

    public abstract void setItem(@Nullable ChatListViewModel Item);

    @NonNull
    public static ChatListMenuFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // The default component is looked up but not passed on
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    @NonNull
    public static ChatListMenuFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and doesn't attach, so the caller is responsible for adding the
        // root to its hierarchy.
        return (ChatListMenuFragmentBinding)inflateInternal(inflater, R.layout.list_chats_menu_fragment, null, false, bindingComponent);
    }
}
