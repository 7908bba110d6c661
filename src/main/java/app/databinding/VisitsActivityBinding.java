package app.databinding;

import visits.VisitsPresenter;

/**
 * Binding for the visits_activity layout. Three avatar views and two buttons are exposed so the
 * subclass can attach listeners and set visibility.
 */
public abstract class VisitsActivityBinding extends androidx.databinding.ViewDataBinding {

    public final android.widget.Button firstButton;
    public final android.widget.Button secondButton;
    public final com.makeramen.roundedimageview.RoundedImageView avatarOne;
    public final com.makeramen.roundedimageview.RoundedImageView avatarTwo;
    public final com.makeramen.roundedimageview.RoundedImageView avatarThree;
    public final android.widget.ImageView actionImage;
    public final androidx.recyclerview.widget.RecyclerView visitsList;
    public final android.widget.LinearLayout placeholderLayout;
    public final android.widget.LinearLayout secondaryLayout;
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;

    protected VisitsPresenter mPresenter;

    protected VisitsActivityBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.Button firstButton, android.widget.Button secondButton
        , com.makeramen.roundedimageview.RoundedImageView avatarOne
        , com.makeramen.roundedimageview.RoundedImageView avatarTwo
        , com.makeramen.roundedimageview.RoundedImageView avatarThree
        , android.widget.ImageView actionImage, androidx.recyclerview.widget.RecyclerView visitsList
        , android.widget.LinearLayout placeholderLayout, android.widget.LinearLayout secondaryLayout
        , androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout
        , androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.avatarOne = avatarOne;
        this.avatarTwo = avatarTwo;
        this.avatarThree = avatarThree;
        this.actionImage = actionImage;
        this.visitsList = visitsList;
        this.placeholderLayout = placeholderLayout;
        this.secondaryLayout = secondaryLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.refreshLayout = refreshLayout;
    }

    public abstract void setPresenter(VisitsPresenter presenter);

    public static VisitsActivityBinding inflate(android.view.LayoutInflater inflater) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    /**
     * The null parent means the caller must attach the returned root, for example with
     * setContentView.
     */
    public static VisitsActivityBinding inflate(android.view.LayoutInflater inflater, Object bindingComponent) {
        return (VisitsActivityBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, mobi.zalmerix.Smax.R.layout.visits_activity, null, false, bindingComponent);
    }
}
