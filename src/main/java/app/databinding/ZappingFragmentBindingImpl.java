/*
 * Binds zapping_fragment to a ZappingViewModel by observing three LiveData values. A loading flag
 * swaps the poster and logo images for the progress bar, an address string becomes the title, and
 * the list's emptiness chooses between the overlay frame and the action row. Each source and the
 * model itself own one bit in mDirtyFlags, set by onFieldChange or setViewModel, and
 * executeBindings masks the bits it takes so that only the affected views are touched. Three click
 * listeners, numbered 1 to 3, send taps to onClick, which refreshes the feed or opens the filter.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import java.util.List;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickListener;
import app.home.ZappingViewModel;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.view.WrappingFrameLayout;
import app.ui.binding.PhotoPagerBinding;
import mobi.zalmerix.smax.BR;

public class ZappingFragmentBindingImpl extends ZappingFragmentBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Null when slot 9 held no view; otherwise a pager binding attached to that view.
     */
    @Nullable
    private final PhotoPagerBinding homeMenuBinding;
    @NonNull
    private final LinearLayout mainLayout;
    /**
     * The bits are 1 for the loading LiveData, 2 for the address LiveData, 4 for the list
     * LiveData, 8 for the view model and 16 for a full invalidation; the masks in executeBindings
     * combine these, for example 25 is 16+8+1.
     */
    private long mDirtyFlags = -1L;

    public ZappingFragmentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.llHomeMenu, 10);
        sViewsWithIds.put(R.id.btnZapping, 11);
        sViewsWithIds.put(R.id.root, 12);
    }

    @NonNull
    private final View.OnClickListener mCallback3;
    @NonNull
    private final View.OnClickListener mCallback1;
    @NonNull
    private final View.OnClickListener mCallback2;

    private boolean onChangeViewModelExploreAddress(LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelLoadingState(LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelAffinitiesList(LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * The local field id is the slot given to updateLiveDataRegistration, so ids 0, 1 and 2 must
     * stay matched with the loading, address and list registrations in executeBindings.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelLoadingState((LiveData) object, fieldId);
            }
            case 1: {
                return onChangeViewModelExploreAddress((LiveData) object, fieldId);
            }
            case 2: {
                return onChangeViewModelAffinitiesList((LiveData) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ZappingViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 8;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Listeners 1 and 3 both refresh the feed and listener 2 opens the filter; each case reads the
     * model into a local, and a null model ignores the tap.
     */
    @Override
    public final void onClick(int id, View view) {
        switch (id) {
            case 1: {
                ZappingViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.refreshFeed();
                }
                break;
            }
            case 2: {
                ZappingViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.openFilter();
                }
                break;
            }
            case 3: {
                ZappingViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.refreshFeed();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((ZappingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ZappingViewModel viewModel = this.viewModel;

        String viewModelTitleGetValue;
        int progressBarVisibility;
        int imageVisibility;
        int wrapperFrameVisibility;
        int llActionVisibility;
        // 31 covers all five bits; when none of them is set, every value keeps its default, and
        // each later check fails, so no view is changed.
        if ((dirtyFlags & 31) != 0) {
            // Example: a loading change sets only bit 1, so 1 & 25 refreshes the images and the
            // progress bar, while 1 & 26 and 1 & 28 are zero and the title and list views are left
            // untouched.
            long dirtyFlags2 = dirtyFlags & 25;
            if (dirtyFlags2 != 0) {
                LiveData status = viewModel != null ? viewModel.getLoadingState() : null;
                updateLiveDataRegistration(0, status);
                // safeUnbox turns a null model, LiveData or value into false, which shows the
                // images and hides the progress bar.
                boolean viewModelStatusGetValue = ViewDataBinding.safeUnbox(status != null ? (Boolean) status.getValue() : null);
                if (dirtyFlags2 != 0) {
                    dirtyFlags |= viewModelStatusGetValue ? 5120 : 2560;
                }
                // The images and the progress bar always take opposite states: loading true gives
                // images GONE and the progress bar VISIBLE.
                imageVisibility = viewModelStatusGetValue ? View.GONE : View.VISIBLE;
                progressBarVisibility = viewModelStatusGetValue ? View.VISIBLE : View.GONE;
            } else {
                progressBarVisibility = 0;
                imageVisibility = 0;
            }
            if ((dirtyFlags & 26) != 0) {
                LiveData title = viewModel != null ? viewModel.getExploreAddress() : null;
                updateLiveDataRegistration(1, title);
                // A null value here is passed on to setText as null.
                viewModelTitleGetValue = title != null ? (String) title.getValue() : null;
            } else {
                viewModelTitleGetValue = null;
            }
            long dirtyFlags3 = dirtyFlags & 28;
            if (dirtyFlags3 != 0) {
                LiveData items = viewModel != null ? viewModel.getAffinitiesList() : null;
                updateLiveDataRegistration(2, items);
                List viewModelListGetValue = items != null ? (List) items.getValue() : null;
                // A null list counts as not empty, so the overlay stays visible and the action row
                // stays hidden; only a non-null empty list swaps them.
                boolean viewModelListGetValueIsEmpty = viewModelListGetValue != null ? viewModelListGetValue.isEmpty() : false;
                if (dirtyFlags3 != 0) {
                    dirtyFlags |= viewModelListGetValueIsEmpty ? 320 : 160;
                }
                wrapperFrameVisibility = viewModelListGetValueIsEmpty ? View.GONE : View.VISIBLE;
                llActionVisibility = viewModelListGetValueIsEmpty ? View.VISIBLE : View.GONE;
            } else {
                llActionVisibility = 0;
                wrapperFrameVisibility = 0;
            }
        } else {
            llActionVisibility = 0;
            progressBarVisibility = 0;
            wrapperFrameVisibility = 0;
            viewModelTitleGetValue = null;
            imageVisibility = 0;
        }

        // Listeners are attached only on a full invalidation, which the constructor triggers once.
        if ((dirtyFlags & 16) != 0) {
            this.btnStartZapping.setOnClickListener(mCallback3);
            this.txtTitle.setOnClickListener(mCallback1);
            this.txtSkip.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 26) != 0) {
            TextViewBindingAdapter.setText(this.txtTitle, viewModelTitleGetValue);
        }
        if ((dirtyFlags & 25) != 0) {
            this.imgPoster.setVisibility(imageVisibility);
            this.imgLogo.setVisibility(imageVisibility);
            this.progressBar.setVisibility(progressBarVisibility);
        }
        if ((dirtyFlags & 28) != 0) {
            this.frameOverlay.setVisibility(wrapperFrameVisibility);
            this.llAction.setVisibility(llActionVisibility);
        }
    }

    /**
     * No child binding is held here, so only this object's flags are checked.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 16;
        }
        requestRebind();
    }

    private ZappingFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Array slots map to views by index: 1 is the title, 2 the action row, 3 the skip text, 4
        // the start button, 5 the overlay, 6 the poster, 7 the logo and 8 the progress bar, and 10
        // to 12 are the views registered by id.
        super(bindingComponent, root, 3, (Button) bindings[4], (TextView) bindings[1], (ImageView) bindings[6], (ImageView) bindings[7], (TextView) bindings[11], (WrappingFrameLayout) bindings[5], (LinearLayout) bindings[2], (LinearLayout) bindings[10], (ProgressBar) bindings[8], (FrameLayout) bindings[12], (TextView) bindings[3]);
        this.btnStartZapping.setTag(null);
        this.txtTitle.setTag(null);
        this.imgPoster.setTag(null);
        this.imgLogo.setTag(null);
        this.frameOverlay.setTag(null);
        this.llAction.setTag(null);
        this.mainLayout = (LinearLayout) bindings[0];
        this.mainLayout.setTag(null);
        // Slot 9 is bound through PhotoPagerBinding rather than kept in a typed field, and only
        // when the slot holds a view.
        this.homeMenuBinding = bindings[9] != null ? PhotoPagerBinding.bind((View) bindings[9]) : null;
        this.progressBar.setTag(null);
        this.txtSkip.setTag(null);
        setRootTag(root);
        // Each listener's number must match a case in onClick: 3 is attached to the start button,
        // 1 to the title and 2 to the skip text.
        this.mCallback3 = new ClickListener(this, 3);
        this.mCallback1 = new ClickListener(this, 1);
        this.mCallback2 = new ClickListener(this, 2);
        // invalidateAll
        invalidateAll();
    }

}
