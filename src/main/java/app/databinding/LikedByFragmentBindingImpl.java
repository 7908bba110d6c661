/*
 * Connects the liked-by layout to an AffinitiesViewModel and hosts the binding of an included
 * bottom banner layout. One LiveData, the loading flag, drives a progress bar, and one button
 * forwards clicks to openPremium(). Dirty bits are 0x1 for a loading change, 0x2 for a new view
 * model and 0x4 for a full rebind. executeBindings() clears them, updates the progress bar and the
 * button listener as needed, then always runs the banner binding. invalidateAll(),
 * hasPendingBindings() and setLifecycleOwner() all reach the banner, so both bindings stay in
 * step.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import callback.ClickListener;
import app.ixtalia.AffinitiesViewModel;

import com.makeramen.roundedimageview.RoundedImageView;

import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Binds the liked-by layout together with an included bottom_banner layout, whose binding is
 * managed here as a child.
 */
public class LikedByFragmentBindingImpl extends LikedByFragmentBinding implements ClickListener.ClickCallback {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;

    static {
        // The include table is sized for the 11 views; slot 0 is the parent layout, and the banner
        // lands in slot 3.
        includes = new IncludedLayouts(11);
        includes.setIncludes(0, new String[]{"bottom_banner"}, new int[]{3}, new int[]{R.layout.bottom_banner});
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.listView, 4);
        viewIdMap.put(R.id.llNotSmaxed, 5);
        viewIdMap.put(R.id.llNoSubscription, 6);
        viewIdMap.put(R.id.imgPreview1, 7);
        viewIdMap.put(R.id.imgPreview2, 8);
        viewIdMap.put(R.id.imgPreview3, 9);
        viewIdMap.put(R.id.imgVisitMore, 10);
    }

    /**
     * This is the child binding for the included banner, taken from slot 3. Rebinds, pending
     * checks and the lifecycle owner of this binding all reach it.
     */
    private final BottomBannerBinding bottomBanner;
    /**
     * This single listener has source id 1. onClick() ignores the id, so every click opens the
     * premium screen when a view model is set.
     */
    private final View.OnClickListener clickListener;
    // Bits marking which bindings still have to be executed
    private long dirtyFlags = -1L;

    public LikedByFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 11 must match the highest slot read (10) plus one.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, viewIdMap));
    }

    /**
     * Local field 0 is the loading LiveData. A change of the whole value sets bit 0x1 and returns
     * true to ask for a rebind.
     */
    private boolean onChangeViewModelLoading(LiveData viewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelLoading((LiveData) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // The lifecycle owner is passed on to the banner as well, so its own LiveData observers
        // get a lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        this.bottomBanner.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(AffinitiesViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x2 is inside mask 7, so a new view model re-reads the loading flag on the next
            // pass.
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View view) {
        AffinitiesViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.openPremium();
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((AffinitiesViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long flags;
        int progressBarVisibility = 0;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        AffinitiesViewModel viewModel = this.viewModel;
        // Mask 7 makes any of the three bits re-read loading. With no view model, the registration
        // at slot 0 is dropped and the bar is hidden.
        if ((flags & 7L) != 0) {
            LiveData<Boolean> loading = viewModel != null ? viewModel.getLoading() : null;
            updateLiveDataRegistration(0, loading);
            // A null loading value hides the progress bar.
            boolean isLoading = ViewDataBinding.safeUnbox(loading != null ? loading.getValue() : null);
            if((flags & 7L) != 0) {
                flags |= isLoading ? 16L : 8L;
            }
            progressBarVisibility = isLoading ? View.VISIBLE : View.GONE;
        }
        // Only bit 0x4, set by invalidateAll(), attaches the listener, so this happens once per
        // full rebind.
        if ((flags & 4L) != 0) {
            this.actionButton.setOnClickListener(this.clickListener);
        }
        if ((flags & 7L) != 0) {
            this.progressBar.setVisibility(progressBarVisibility);
        }
        // The child binding is run on every pass whether or not this binding had anything dirty.
        executeBindingsOn(this.bottomBanner);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0)
                return true;
        }
        // Pending work in the banner counts as pending for this binding.
        if (this.bottomBanner.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR: pending bits are replaced by 0x4, which is inside
            // mask 7 and so still reloads everything.
            dirtyFlags = 4;
        }
        // The banner gets a full rebind along with this binding.
        this.bottomBanner.invalidateAll();
        requestRebind();
    }

    private LikedByFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed LiveData slots and must match the single case in
        // onFieldChange() and the index 0 in executeBindings().
        super(bindingComponent, root, 1, bindings[2] != null ? (Button) bindings[2] : null, bindings[7] != null ? (RoundedImageView) bindings[7] : null, bindings[8] != null ? (RoundedImageView) bindings[8] : null, bindings[9] != null ? (RoundedImageView) bindings[9] : null, bindings[10] != null ? (ImageView) bindings[10] : null, bindings[4] != null ? (ListView) bindings[4] : null, bindings[6] != null ? (LinearLayout) bindings[6] : null, bindings[5] != null ? (LinearLayout) bindings[5] : null, bindings[1] != null ? (ProgressBar) bindings[1] : null, bindings[0] != null ? (FrameLayout) bindings[0] : null);
        this.actionButton.setTag(null);
        // The included banner binding sits in slot 3, not a plain view.
        this.bottomBanner = (BottomBannerBinding) bindings[3];
        // I() registers the banner as a child of this binding.
        setContainedBinding(this.bottomBanner);
        this.progressBar.setTag(null);
        this.contentFrame.setTag(null);
        setRootTag(root);
        // The listener is created before invalidateAll() because the first pass attaches it.
        this.clickListener = new ClickListener(this, 1);
        invalidateAll();
    }

}
