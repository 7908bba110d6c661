/*
 * Abstract binding for the visits_activity layout. It exposes eleven views as public final fields
 * and carries a VisitsPresenter variable. VisitsActivityBindingImpl fills the fields from its
 * bindings array, implements setPresenter and sets visibility on these views from the presenter.
 * Both inflate overloads inflate with no parent, and getPresenter returns the last presenter set,
 * or null.
 */
package app.databinding;

import app.visitors.VisitsPresenter;
import androidx.annotation.Nullable;

public abstract class VisitsActivityBinding extends androidx.databinding.ViewDataBinding {

    public final android.widget.Button firstButton;
    public final android.widget.Button secondButton;
    /**
     * In VisitsActivityBindingImpl, a click on any of the three thumbnails calls
     * presenter.openPremium.
     */
    public final com.makeramen.roundedimageview.RoundedImageView imgVisit1;
    public final com.makeramen.roundedimageview.RoundedImageView imgVisit2;
    public final com.makeramen.roundedimageview.RoundedImageView imgVisit3;
    public final android.widget.ImageView actionImage;
    /**
     * Bound by id only. No expression in VisitsActivityBindingImpl touches this list.
     */
    public final androidx.recyclerview.widget.RecyclerView visitsList;
    public final android.widget.LinearLayout placeholderLayout;
    public final android.widget.LinearLayout secondaryLayout;
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;
    /**
     * VisitsActivityBindingImpl shows or hides this layout from the presenter's getCanUseLiveData
     * value.
     */
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;

    protected VisitsPresenter mPresenter;

    /**
     * The parameter order must match the casts in VisitsActivityBindingImpl's super call. For
     * example, refreshLayout is slot 1 and firstButton is slot 8.
     */
    protected VisitsActivityBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.Button firstButton, android.widget.Button secondButton
        , com.makeramen.roundedimageview.RoundedImageView imgVisit1
        , com.makeramen.roundedimageview.RoundedImageView imgVisit2
        , com.makeramen.roundedimageview.RoundedImageView imgVisit3
        , android.widget.ImageView actionImage, androidx.recyclerview.widget.RecyclerView visitsList
        , android.widget.LinearLayout placeholderLayout, android.widget.LinearLayout secondaryLayout
        , androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout
        , androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.imgVisit1 = imgVisit1;
        this.imgVisit2 = imgVisit2;
        this.imgVisit3 = imgVisit3;
        this.actionImage = actionImage;
        this.visitsList = visitsList;
        this.placeholderLayout = placeholderLayout;
        this.secondaryLayout = secondaryLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.refreshLayout = refreshLayout;
    }

    public abstract void setPresenter(VisitsPresenter presenter);

    public static VisitsActivityBinding inflate(android.view.LayoutInflater inflater) {
        // Forwards DataBindingUtil's default component, so callers without a custom component get
        // the process-wide default.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static VisitsActivityBinding inflate(android.view.LayoutInflater inflater, Object bindingComponent) {
        // Null root and false attachToRoot return a detached tree for the caller to attach.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, mobi.zalmerix.Smax.R.layout.visits_activity, null, false, bindingComponent);
    }

    @Nullable
    public VisitsPresenter getPresenter() {
        return mPresenter;
    }
}
