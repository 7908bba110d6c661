/*
 * Implements the authorized users binding. It maps the inflated views into the base class fields,
 * wires a click on the image view to the view model's finish, and shows the progress bar only
 * while the view model's loading LiveData holds true. Each state change sets a bit in mDirtyFlags
 * under the object's lock, then requestRebind schedules executeBindings, which takes and clears
 * the bits and applies only the parts they mark. invalidateAll, called from the constructor, marks
 * everything for the first pass, while setViewModel and loading changes mark the progress bar for
 * refresh.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import callback.ClickListener;
import app.melvolor.MelvoLorViewModel;
import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

public class AuthorizedUsersBindingImpl extends AuthorizedUsersBinding implements ClickListener.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only views with ids are listed here; slots 0, 1 and 2 (root, image view, progress bar)
        // are found by their binding tags instead.
        sViewsWithIds.put(R.id.llEmpty, 3);
        sViewsWithIds.put(R.id.txtEmpty, 4);
        sViewsWithIds.put(R.id.btnChat, 5);
        sViewsWithIds.put(R.id.listAuthorized, 6);
    }
    // listeners
    private final View.OnClickListener mCallback7;

    public AuthorizedUsersBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots cover the indexes 0 to 6 cast in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private AuthorizedUsersBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is reserved, for the loading LiveData observed at index 0.
        super(bindingComponent, root, 1
            , (Button) bindings[5]
            , (ImageView) bindings[1]
            , (ListView) bindings[6]
            , (LinearLayout) bindings[3]
            , (ProgressBar) bindings[2]
            , (CoordinatorLayout) bindings[0]
            , (TextView) bindings[4]
            );
        // These are the three tag-found views, so their tags are cleared once mapping is done.
        this.imageView.setTag(null);
        this.progressBar.setTag(null);
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new ClickListener(this, 1);
        // This replaces the all-ones initial value with 0x4, which still passes every test in
        // executeBindings, so the first pass sets both the click listener and the progress bar
        // visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only fieldId 0 sets the loading bit; returning true tells the base class the change needs a
     * rebind.
     */
    private boolean onLoadingLiveDataChanged(androidx.lifecycle.LiveData liveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The cast requires the registered object to have the LiveData type.
                return onLoadingLiveDataChanged((androidx.lifecycle.LiveData) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(MelvoLorViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        MelvoLorViewModel viewModel = this.viewModel;
        // With no view model set, the click is ignored.
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.finish();
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable id is rejected with false and leaves the binding unchanged.
        if (BR.viewModel == variableId) {
            setViewModel((MelvoLorViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so changes that arrive during this pass
            // set fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelLoadingLiveDataValueViewGONE = 0;
        LiveData<Boolean> viewModelLoadingLiveData = null;
        Boolean viewModelLoadingLiveDataGetValue = null;
        boolean viewModelLoadingLiveDataValue = false;

        if ((dirtyFlags & 0x7L) != 0) {

                    // read viewModel.loading
                    viewModelLoadingLiveData = (viewModel != null) ? viewModel.getLoadingData() : null;
                    // Registering index 0 on each pass moves the observer to the current view
                    // model's LiveData, or drops it when that is null.
                    updateLiveDataRegistration(0, viewModelLoadingLiveData);

                    if (viewModelLoadingLiveData != null) {
                        viewModelLoadingLiveDataGetValue = viewModelLoadingLiveData.getValue();
                    }

                    // safeUnbox turns a null value into false. Example: with no view model the
                    // LiveData is null, the value stays null, this yields false, and the progress
                    // bar is set to GONE.
                    viewModelLoadingLiveDataValue = ViewDataBinding.safeUnbox(viewModelLoadingLiveDataGetValue);
                    if((dirtyFlags & 0x7L) != 0) {
                        if(viewModelLoadingLiveDataValue) {
                                dirtyFlags |= 0x10L;
                        }
                        else {
                                dirtyFlags |= 0x8L;
                        }
                    }

                        // loading ? View.VISIBLE : View.GONE
                        viewModelLoadingLiveDataValueViewGONE = ((viewModelLoadingLiveDataValue) ? (View.VISIBLE) : (View.GONE));
        }
        // Only invalidateAll sets 0x4, so the listener is attached on the first pass and after
        // full invalidations, not on view model changes.
        if ((dirtyFlags & 0x4L) != 0) {
            this.imageView.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.progressBar.setVisibility(viewModelLoadingLiveDataValueViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.loading
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
