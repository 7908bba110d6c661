/*
 * Abstract binding for the match_alert_activity layout. It exposes fifteen views as public final
 * fields and carries a MatchAlertPresenter variable. MatchAlertActivityBindingImpl fills these
 * fields from its bindings array and implements setPresenter, which marks the binding dirty and
 * requests a rebind. Both inflate overloads inflate the layout with no parent, so the caller
 * attaches binding.getRoot(), and getPresenter returns the last presenter set, or null.
 */
package app.databinding;

import matchalert.MatchAlertPresenter;
import androidx.annotation.Nullable;

public abstract class MatchAlertActivityBinding extends androidx.databinding.ViewDataBinding {

    public final androidx.appcompat.widget.AppCompatImageView backButton;
    public final android.widget.Button sendButton;
    public final androidx.appcompat.widget.AppCompatImageView closeButton;
    public final android.view.View dimOverlay;
    public final android.widget.EditText messageEdit;
    public final android.widget.ImageView avatarImage;
    public final android.widget.ImageView iconImage;
    public final androidx.constraintlayout.widget.ConstraintLayout alertContainer;
    public final android.widget.LinearLayout leftLayout;
    public final android.widget.LinearLayout rightLayout;
    public final android.widget.ImageView leftIcon;
    public final android.widget.ImageView rightIcon;
    public final android.widget.TextView messageText;
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    public final androidx.appcompat.widget.AppCompatTextView titleText;

    /**
     * MatchAlertActivityBindingImpl reads this field during executeBindings and again at click
     * time. Its click handlers null-check it, so clicks before setPresenter do nothing.
     */
    protected MatchAlertPresenter mPresenter;

    /**
     * The parameter order must match the casts in MatchAlertActivityBindingImpl's super call. For
     * example, messageEdit comes from slot 1 and rootLayout from slot 0, so reordering only one
     * side would put views in the wrong fields.
     */
    protected MatchAlertActivityBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageView backButton, android.widget.Button sendButton
        , androidx.appcompat.widget.AppCompatImageView closeButton, android.view.View dimOverlay
        , android.widget.EditText messageEdit, android.widget.ImageView avatarImage
        , android.widget.ImageView iconImage, androidx.constraintlayout.widget.ConstraintLayout alertContainer
        , android.widget.LinearLayout leftLayout, android.widget.LinearLayout rightLayout
        , android.widget.ImageView leftIcon, android.widget.ImageView rightIcon
        , android.widget.TextView messageText, androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , androidx.appcompat.widget.AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.sendButton = sendButton;
        this.closeButton = closeButton;
        this.dimOverlay = dimOverlay;
        this.messageEdit = messageEdit;
        this.avatarImage = avatarImage;
        this.iconImage = iconImage;
        this.alertContainer = alertContainer;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.messageText = messageText;
        this.rootLayout = rootLayout;
        this.titleText = titleText;
    }

    public abstract void setPresenter(MatchAlertPresenter presenter);

    public static MatchAlertActivityBinding inflate(android.view.LayoutInflater inflater) {
        // Forwards DataBindingUtil's default component, so callers without a custom component get
        // the process-wide default.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MatchAlertActivityBinding inflate(android.view.LayoutInflater inflater, Object bindingComponent) {
        // Null root and false attachToRoot return a detached tree sized by its own layout params.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, mobi.zalmerix.Smax.R.layout.match_alert_activity, null, false, bindingComponent);
    }

    @Nullable
    public MatchAlertPresenter getPresenter() {
        return mPresenter;
    }
}
