/*
 * Holds typed references to the three buttons and the coordinator root of the banned_activity
 * layout. Its static inflate methods create the view tree and its binding in one step, while a
 * subclass supplies the constructor arguments and the binding behavior.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;

public abstract class BannedActivityBinding extends ViewDataBinding {

    @NonNull
    public final Button btnCGU;

    @NonNull
    public final Button btnClose;

    @NonNull
    public final Button btnContact;

    @NonNull
    public final CoordinatorLayout rootLayout;

    /**
     * Each view argument is kept in a final field, so the references stay fixed for the life of
     * the binding.
     */
    protected BannedActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnCGU, Button btnClose, Button btnContact, CoordinatorLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCGU = btnCGU;
        this.btnClose = btnClose;
        this.btnContact = btnContact;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public static BannedActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BannedActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and attach set to false, the returned tree is detached, and the
        // caller must place its root itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.banned_activity, null, false, component);
    }
}
