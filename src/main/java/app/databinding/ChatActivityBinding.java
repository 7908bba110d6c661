/*
 * Gives the chat screen's code typed access to the views of the chat_activity layout and to the
 * ChatViewModel bound to it. A caller gets an instance through either static inflate method, and
 * both lead to ViewDataBinding.inflateInternal with no parent view, so the returned root is
 * detached until the caller places it. The constructor copies each passed view into a matching
 * final field, and those references never change afterwards. The view model is supplied later
 * through the abstract setViewModel, whose body lives in a concrete subclass, and is read back
 * through getViewModel.
 */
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
import androidx.annotation.Nullable;

/**
 * Base binding for the chat screen. It exposes every view in the layout as a final field, and
 * viewModel holds the view model set through setViewModel.
 */
public abstract class ChatActivityBinding extends ViewDataBinding {
    public final AppCompatImageView recordIcon;
    public final AppCompatImageView cancelIcon;
    public final ConstraintLayout contentLayout;
    public final ImageView btnAttach;
    public final AppCompatImageView btnBlock;
    public final AppCompatImageView btnDeleteChat;
    public final ImageView btnEmoji;
    public final ImageView btnGallery;
    public final AppCompatImageView btnHide;
    public final ImageView btnPhoto;
    public final AppCompatImageView btnMenu;
    public final AppCompatImageView btnReport;
    public final ImageButton btnSend;
    public final AppCompatImageView btnMore;
    public final AppCompatImageView btnShow;
    public final AppCompatImageView onlineIndicator;
    public final AppCompatEditText inputField;
    public final AppCompatImageView selectionIcon;
    public final AppCompatImageView selectionCheck;
    public final AppCompatImageView mutedIcon;
    public final AppCompatImageView reportedIcon;
    public final AppCompatImageView selectionMark;
    public final AppCompatImageView optionsIcon;
    public final AppCompatImageView optionsArrow;
    public final ConstraintLayout loadingLayout;
    public final ListView contentList;
    public final LinearLayout inputContainer;
    public final ProgressBar progressBar;
    public final CoordinatorLayout coordinatorRoot;
    public final LinearLayout messageArea;
    public final ConstraintLayout pendingLayout;
    public final TextView txtAcceptOnlyFromCertified;
    public final TextView txtVideoCall;
    public final TextView txtTitle;
    public final TextView txtConfirm;
    public final TextView cancelLabel;
    public final TextView hintPrivatePictures;
    public final TextView txtHeader;
    public final TextView txtOptions;
    public final TextView txtSubtitle;
    public final TextView txtFooter;
    public final ConstraintLayout hintView;
    /**
     * This field is typed only as View, so a caller that needs methods of a more specific widget
     * must cast it.
     */
    public final View vEdtTopMargin;
    public final View deletedOverlay;
    public final View audioCallOverlay;
    public final ConstraintLayout videoCallHint;
    public final AppCompatImageView hintIcon;
    public final TextView hintLabel;
    public final TextView recordLabel;
    public final TextView recordLabelHidden;
    public final TextView txtGoToCertification;
    /**
     * The field is protected so that the concrete subclass's setViewModel can write it. It stays
     * null until something is assigned, which is why getViewModel is marked Nullable.
     */
    protected ChatViewModel viewModel;

    /**
     * There are fifty-one views, passed positionally. Several parameters share a type, such as
     * AppCompatImageView and TextView, so a change in their order would still compile but put
     * views into the wrong fields.
     */
    protected ChatActivityBinding(Object component, View root, int localFieldCount, AppCompatImageView recordIcon, AppCompatImageView cancelIcon, ConstraintLayout contentLayout, ImageView btnAttach, AppCompatImageView btnBlock, AppCompatImageView btnDeleteChat, ImageView btnEmoji, ImageView btnGallery, AppCompatImageView btnHide, ImageView btnPhoto, AppCompatImageView btnMenu, AppCompatImageView btnReport, ImageButton btnSend, AppCompatImageView btnMore, AppCompatImageView btnShow, AppCompatImageView onlineIndicator, AppCompatEditText inputField, AppCompatImageView selectionIcon, AppCompatImageView selectionCheck, AppCompatImageView mutedIcon, AppCompatImageView reportedIcon, AppCompatImageView selectionMark, AppCompatImageView optionsIcon, AppCompatImageView optionsArrow, ConstraintLayout loadingLayout, ListView contentList, LinearLayout inputContainer, ProgressBar progressBar, CoordinatorLayout coordinatorRoot, LinearLayout messageArea, ConstraintLayout pendingLayout, TextView txtAcceptOnlyFromCertified, TextView txtVideoCall, TextView txtTitle, TextView txtConfirm, TextView cancelLabel, TextView hintPrivatePictures, TextView txtHeader, TextView txtOptions, TextView txtSubtitle, TextView txtFooter, ConstraintLayout hintView, View vEdtTopMargin, View deletedOverlay, View audioCallOverlay, ConstraintLayout videoCallHint, AppCompatImageView hintIcon, TextView hintLabel, TextView recordLabel, TextView recordLabelHidden, TextView txtGoToCertification) {
        // The superclass receives the binding component, the layout root and the local field count
        // before any field is set. Every view field is final, so Java requires each one to be
        // assigned exactly once in this constructor.
        super(component, root, localFieldCount);
        // Each assignment copies the parameter of the same name. When adding or removing a view,
        // keep the field declarations, the parameter list and this block aligned.
        this.recordIcon = recordIcon;
        this.cancelIcon = cancelIcon;
        this.contentLayout = contentLayout;
        this.btnAttach = btnAttach;
        this.btnBlock = btnBlock;
        this.btnDeleteChat = btnDeleteChat;
        this.btnEmoji = btnEmoji;
        this.btnGallery = btnGallery;
        this.btnHide = btnHide;
        this.btnPhoto = btnPhoto;
        this.btnMenu = btnMenu;
        this.btnReport = btnReport;
        this.btnSend = btnSend;
        this.btnMore = btnMore;
        this.btnShow = btnShow;
        this.onlineIndicator = onlineIndicator;
        this.inputField = inputField;
        this.selectionIcon = selectionIcon;
        this.selectionCheck = selectionCheck;
        this.mutedIcon = mutedIcon;
        this.reportedIcon = reportedIcon;
        this.selectionMark = selectionMark;
        this.optionsIcon = optionsIcon;
        this.optionsArrow = optionsArrow;
        this.loadingLayout = loadingLayout;
        this.contentList = contentList;
        this.inputContainer = inputContainer;
        this.progressBar = progressBar;
        this.coordinatorRoot = coordinatorRoot;
        this.messageArea = messageArea;
        this.pendingLayout = pendingLayout;
        this.txtAcceptOnlyFromCertified = txtAcceptOnlyFromCertified;
        this.txtVideoCall = txtVideoCall;
        this.txtTitle = txtTitle;
        this.txtConfirm = txtConfirm;
        this.cancelLabel = cancelLabel;
        this.hintPrivatePictures = hintPrivatePictures;
        this.txtHeader = txtHeader;
        this.txtOptions = txtOptions;
        this.txtSubtitle = txtSubtitle;
        this.txtFooter = txtFooter;
        this.hintView = hintView;
        this.vEdtTopMargin = vEdtTopMargin;
        this.deletedOverlay = deletedOverlay;
        this.audioCallOverlay = audioCallOverlay;
        this.videoCallHint = videoCallHint;
        this.hintIcon = hintIcon;
        this.hintLabel = hintLabel;
        this.recordLabel = recordLabel;
        this.recordLabelHidden = recordLabelHidden;
        this.txtGoToCertification = txtGoToCertification;
    }

    /**
     * This method takes no parent view, so the inflated root is not attached to any hierarchy when
     * it returns.
     */
    public static ChatActivityBinding inflate(LayoutInflater inflater) {
        // getDefaultComponent's result is passed to the overload below, so the
        // default component is applied during inflation.
        return ChatActivityBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ChatActivityBinding inflate(LayoutInflater layoutInflater, Object bindingComponent) {
        // inflateInternal inflates chat_activity and returns it typed as this binding. Because the
        // parent is null and attach is false, nothing is added to a view hierarchy here, and the
        // caller must attach getRoot() itself.
        return ViewDataBinding.inflateInternal(layoutInflater, mobi.zalmerix.Smax.R.layout.chat_activity, null, false, bindingComponent);
    }

    /**
     * The method is abstract, so the concrete subclass decides how the model is stored and whether
     * bound expressions are refreshed. Callers assign the model through this method because the
     * field is protected.
     */
    public abstract void setViewModel(ChatViewModel viewModel);

    @Nullable
    public ChatViewModel getViewModel() {
        // The field is returned directly with no fallback, so callers must handle null when no
        // view model has been assigned yet.
        return viewModel;
    }
}
