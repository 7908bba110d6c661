package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.smax.ui.chat.ChatViewModel;

/**
 * Base binding for the chat screen. It exposes every view in the layout as a final field, and
 * chatHandler holds the view model set through setViewModel.
 */
public abstract class ChatActivityBinding extends ViewDataBinding {
    public final AppCompatImageView backButton;
    public final AppCompatImageView attachButton;
    public final ConstraintLayout contentLayout;
    public final ImageView statusImage;
    public final AppCompatImageView callButton;
    public final AppCompatImageView videoButton;
    public final ImageView presenceImage;
    public final ImageView typingImage;
    public final AppCompatImageView menuButton;
    public final ImageView lockImage;
    public final AppCompatImageView sendButton;
    public final AppCompatImageView emojiButton;
    public final ImageButton sendImageButton;
    public final AppCompatImageView cameraButton;
    public final AppCompatImageView galleryButton;
    public final AppCompatImageView stickerButton;
    public final AppCompatEditText messageInput;
    public final AppCompatImageView voiceButton;
    public final AppCompatImageView clearButton;
    public final AppCompatImageView searchButton;
    public final AppCompatImageView giftButton;
    public final AppCompatImageView premiumButton;
    public final AppCompatImageView reportButton;
    public final AppCompatImageView blockButton;
    public final ConstraintLayout emptyStateLayout;
    public final ListView messageList;
    public final LinearLayout bottomBar;
    public final ProgressBar progressBar;
    public final CoordinatorLayout coordinator;
    public final LinearLayout headerLayout;
    public final ConstraintLayout inputLayout;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView statusText;
    public final TextView timeText;
    public final TextView counterText;
    public final TextView dateText;
    public final TextView hintText;
    public final TextView errorText;
    public final TextView unreadText;
    public final TextView typingText;
    public final ConstraintLayout replyLayout;
    public final View topDivider;
    public final View middleDivider;
    public final View bottomDivider;
    public final ConstraintLayout footerLayout;
    protected ChatViewModel chatHandler;

    /**
     * There are forty-six views, passed positionally. Several parameters share a type, such as
     * AppCompatImageView and TextView, so a change in their order would still compile but put
     * views into the wrong fields.
     */
    protected ChatActivityBinding(Object component, View root, int localFieldCount, AppCompatImageView imageView, AppCompatImageView imageView2, ConstraintLayout constraintLayout, ImageView imageView3, AppCompatImageView imageView4, AppCompatImageView imageView5, ImageView imageView6, ImageView imageView7, AppCompatImageView imageView8, ImageView imageView9, AppCompatImageView imageView10, AppCompatImageView imageView11, ImageButton imageButton, AppCompatImageView imageView12, AppCompatImageView imageView13, AppCompatImageView imageView14, AppCompatEditText appCompatEditText, AppCompatImageView imageView15, AppCompatImageView imageView16, AppCompatImageView imageView17, AppCompatImageView imageView18, AppCompatImageView imageView19, AppCompatImageView imageView20, AppCompatImageView imageView21, ConstraintLayout constraintLayout2, ListView listView, LinearLayout linearLayout, ProgressBar progressBar, CoordinatorLayout coordinatorLayout, LinearLayout linearLayout2, ConstraintLayout constraintLayout3, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9, TextView textView10, ConstraintLayout constraintLayout4, View view2, View view3, View view4, ConstraintLayout constraintLayout5) {
        super(component, root, localFieldCount);
        this.backButton = imageView;
        this.attachButton = imageView2;
        this.contentLayout = constraintLayout;
        this.statusImage = imageView3;
        this.callButton = imageView4;
        this.videoButton = imageView5;
        this.presenceImage = imageView6;
        this.typingImage = imageView7;
        this.menuButton = imageView8;
        this.lockImage = imageView9;
        this.sendButton = imageView10;
        this.emojiButton = imageView11;
        this.sendImageButton = imageButton;
        this.cameraButton = imageView12;
        this.galleryButton = imageView13;
        this.stickerButton = imageView14;
        this.messageInput = appCompatEditText;
        this.voiceButton = imageView15;
        this.clearButton = imageView16;
        this.searchButton = imageView17;
        this.giftButton = imageView18;
        this.premiumButton = imageView19;
        this.reportButton = imageView20;
        this.blockButton = imageView21;
        this.emptyStateLayout = constraintLayout2;
        this.messageList = listView;
        this.bottomBar = linearLayout;
        this.progressBar = progressBar;
        this.coordinator = coordinatorLayout;
        this.headerLayout = linearLayout2;
        this.inputLayout = constraintLayout3;
        this.titleText = textView;
        this.subtitleText = textView2;
        this.statusText = textView3;
        this.timeText = textView4;
        this.counterText = textView5;
        this.dateText = textView6;
        this.hintText = textView7;
        this.errorText = textView8;
        this.unreadText = textView9;
        this.typingText = textView10;
        this.replyLayout = constraintLayout4;
        this.topDivider = view2;
        this.middleDivider = view3;
        this.bottomDivider = view4;
        this.footerLayout = constraintLayout5;
    }

    public static ChatActivityBinding inflate(LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        // getDefaultComponent's result is unused here. The overload below passes null, so the
        // default component is applied during inflation.
        return ChatActivityBinding.inflate(inflater, null);
    }

    public static ChatActivityBinding inflate(LayoutInflater layoutInflater, Object objClass) {
        // The root is inflated with no parent and not attached. Layout parameters from the root
        // element that need a parent are therefore not resolved until the view is added to one.
        return (ChatActivityBinding)ViewDataBinding.inflateInternal(layoutInflater, mobi.zalmerix.Smax.R.layout.chat_activity, null, false, objClass);
    }

    public abstract void setViewModel(ChatViewModel viewModel);
}
