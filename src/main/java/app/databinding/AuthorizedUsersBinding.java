/*
 * Declares the typed view handles for the authorized users layout and how that layout is inflated,
 * while a generated subclass supplies setViewModel and the binding logic. Callers get an instance
 * through inflate, which calls inflateWithComponent with the default component, and that in turn
 * inflates R.layout.authorized_users_activity. The view fields are fixed at construction. The view
 * model sits in a protected field that the subclass writes and getViewModel reads back.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.melvolor.MelvoLorViewModel;
import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;

public abstract class AuthorizedUsersBinding extends ViewDataBinding {
    public final Button chatButton;
    public final ImageView imageView;
    public final ListView authorizedUsersList;
    public final LinearLayout emptyLayout;
    public final ProgressBar progressBar;
    public final CoordinatorLayout coordinatorLayout;
    public final TextView emptyText;
    /**
     * Written only by the subclass's setViewModel; until a view model is set it stays null, and
     * getViewModel returns null.
     */
    protected MelvoLorViewModel viewModel;

    protected AuthorizedUsersBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button chatButton
        , ImageView imageView
        , ListView authorizedUsersList
        , LinearLayout emptyLayout
        , ProgressBar progressBar
        , CoordinatorLayout coordinatorLayout
        , TextView emptyText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chatButton = chatButton;
        this.imageView = imageView;
        this.authorizedUsersList = authorizedUsersList;
        this.emptyLayout = emptyLayout;
        this.progressBar = progressBar;
        this.coordinatorLayout = coordinatorLayout;
        this.emptyText = emptyText;
    }
    public abstract void setViewModel(MelvoLorViewModel viewModel);
    /**
     * Passes the default binding component on.
     */
    public static AuthorizedUsersBinding inflate(LayoutInflater inflater) {
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static AuthorizedUsersBinding inflateWithComponent(LayoutInflater inflater, Object bindingComponent) {
        // A null parent with attach false means the returned root is not yet in any view
        // hierarchy, so the caller must place it.
        return inflateInternal(inflater, R.layout.authorized_users_activity, null, false, bindingComponent);
    }

    @Nullable
    public MelvoLorViewModel getViewModel() {
        return viewModel;
    }
}
