/*
 * Abstract data binding for the avatar_moderated_activity layout: it exposes a scroll view, two
 * add buttons and the coordinator root, and carries an EditPortfolioViewModel presenter variable.
 * The static inflate methods inflate that layout with no parent. The data binding library then
 * builds the concrete subclass, which implements setPresenter. getPresenter returns whatever that
 * setter last stored, or null before any call.
 */
package app.databinding;

import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel;
import androidx.annotation.Nullable;

public abstract class AvatarModeratedActivityBinding extends androidx.databinding.ViewDataBinding {

    public final android.widget.ScrollView scrollView;
    public final android.widget.Button btnAddFromCamera;
    public final android.widget.Button btnAddFromGallery;
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;

    protected EditPortfolioViewModel mPresenter;

    /**
     * The view arguments arrive already resolved from the bindings array built in
     * AvatarModeratedActivityBindingImpl, so their order must match the casts there.
     */
    protected AvatarModeratedActivityBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.ScrollView scrollView, android.widget.Button btnAddFromCamera
        , android.widget.Button btnAddFromGallery, androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.scrollView = scrollView;
        this.btnAddFromCamera = btnAddFromCamera;
        this.btnAddFromGallery = btnAddFromGallery;
        this.coordinatorLayout = coordinatorLayout;
    }

    public abstract void setPresenter(EditPortfolioViewModel presenter);

    public static AvatarModeratedActivityBinding inflate(android.view.LayoutInflater inflater) {
        // Forwards DataBindingUtil's default component, so callers without a custom component get
        // the process-wide default.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static AvatarModeratedActivityBinding inflate(android.view.LayoutInflater inflater, Object bindingComponent) {
        // Root is null and attachToRoot is false, so the view tree comes back detached and the
        // caller must attach binding.getRoot() itself, for example as an activity content view.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, mobi.zalmerix.Smax.R.layout.avatar_moderated_activity, null, false, bindingComponent);
    }

    @Nullable
    public EditPortfolioViewModel getPresenter() {
        return mPresenter;
    }
}
