/*
 * Connects the home screen layout to a HomeViewModel. Four LiveData values drive the count text
 * and its visibility, the pending-count badge and the contest icon, and five clickable views
 * forward taps to view model actions. A value change reaches onFieldChange(), which sets one dirty
 * bit per LiveData, while setViewModel() and invalidateAll() set broader bits. requestRebind()
 * then schedules executeBindings(), which copies and clears the bits under the lock, reloads only
 * the groups whose masks match and pushes the results into the views. Clicks travel from the
 * ClickListener instances built in the constructor back to onClick(), keyed by source id.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import app.home.HomeViewModel;
import callback.ClickListener;

import mobi.zalmerix.Smax.R;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Binds the home layout to a HomeViewModel. Dirty bits 1, 2, 4 and 8 track the four observed
 * LiveData fields, 0x10 the view model and 0x20 the one-time listener setup; bits from 64 up are
 * only set inside executeBindings() and are never read.
 */
public class HomeFragmentBindingImpl extends HomeFragmentBinding implements ClickListener.ClickCallback {

    /**
     * No layouts are included in the home layout.
     */
    private static final IncludedLayouts includes = null;
    private static final SparseIntArray viewIdMap;

    static {
        // Views without a binding expression still get a slot in the bindings array, here slots 8
        // and 9, so the constructor can pick them out.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.imgChat, 8);
        viewIdMap.put(R.id.home_fragment_frame, 9);
    }

    /**
     * The root LinearLayout comes from slot 0 and is not handed to the superclass, so this class
     * holds it; it is only used to clear its tag.
     */
    private final LinearLayout rootLayout;
    /**
     * The five listeners are built once in the constructor. Each carries a source id from 1 to 5,
     * which onClick() uses to pick the view model action.
     */
    private final View.OnClickListener clickListener4;
    private final View.OnClickListener clickListener2;
    private final View.OnClickListener clickListener5;
    private final View.OnClickListener clickListener3;
    private final View.OnClickListener clickListener1;
    // Bits marking which bindings still have to be executed
    private long dirtyFlags = -1L;

    public HomeFragmentBindingImpl(DataBindingComponent bindingComponent, View view) {
        // The view count of 10 has to match the largest slot read in the private constructor plus
        // one (slots 0 to 9).
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 10, includes, viewIdMap));
    }

    /**
     * Each onChangeFlag method marks only its own LiveData bit, so executeBindings() reloads just that value;
     * only fieldId 0, the whole value, counts as a change.
     */
    private boolean onChangeViewModelContestEligible(LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 0x4 feeds mask 0x34, which reloads the contest icon visibility.
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelPendingCount(LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 0x8 feeds mask 0x38, which reloads the pending badge text and visibility.
                dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelCount(LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 0x1 feeds mask 0x31, which reloads the count text visibility.
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelCountText(LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 0x2 feeds mask 0x32, which reloads the count text itself.
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateLiveDataRegistration() in executeBindings().
        // For example, a new value from getCount(), registered at 0, lands in case 0 and sets bit
        // 0x1. Any other id returns false, so no rebind follows.
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelCount((LiveData) object, fieldId);
            }
            case 1: {
                return onChangeViewModelCountText((LiveData) object, fieldId);
            }
            case 2: {
                return onChangeViewModelContestEligible((LiveData) object, fieldId);
            }
            case 3: {
                return onChangeViewModelPendingCount((LiveData) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public void setViewModel(HomeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x10 is part of every mask in executeBindings() (0x31, 0x32, 0x34, 0x38), so a new view model
            // reloads all four LiveData values.
            dirtyFlags |= 0x10;
        }
        notifyPropertyChanged(5);
        // The rebind is only scheduled here; the views change on the next executeBindings() pass.
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // Source ids map to views through the constructor and executeBindings(): 1 is imageView3
        // and posts a refresh, 2 is imageView and opens the contest page, 3 is frameLayout2 and
        // opens affinities, 4 is imageView2 and posts a filter event, 5 is frameLayout and posts a
        // contest event. Each case reads the field once into a local and does nothing when no view
        // model is set.
        switch (sourceId) {
            case 1: {
                HomeViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.postRefreshEvent();
                }
                break;
            }
            case 2: {
                HomeViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.openContestPage();
                }
                break;
            }
            case 3: {
                HomeViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.openAffinities();
                }
                break;
            }
            case 4: {
                HomeViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.postFilterEvent();
                }
                break;
            }
            case 5: {
                HomeViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.postContestEvent();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable is known, and it goes through setViewModel(). A null value
        // is stored as well, which hides the badges and clears the texts on the next pass. Any
        // other id returns false.
        if (BR.viewModel == variableId) {
            setViewModel((HomeViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long flags;
        int countVisibility = 0;
        int pendingVisibility = 0;
        int contestEligibleVisibility = 0;
        int countVal;
        Integer pendingCount = null;
        Boolean affinityEligible = null;
        String countText = null;
        String pendingTextText = null;

        // Flags are copied and cleared under the lock, so a change that arrives during this pass
        // sets a fresh bit and gets its own later pass.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        HomeViewModel viewModel = this.viewModel;

        // 0x3f is the union of all input bits. The four groups below are independent: each reads
        // the view model only when its own LiveData bit, 0x10 or 0x20 is set.
        if ((flags & 0x3fL) != 0) {

            if ((flags & 0x31L) != 0) {
                LiveData<Integer> count = viewModel != null ? viewModel.getCount() : null;
                // updateLiveDataRegistration() moves the observer for slot 0 to the current LiveData, or drops it when the
                // view model is null.
                updateLiveDataRegistration(0, count);

                // safeUnbox unboxes a null Integer as 0, so a missing count hides the count text.
                countVal = ViewDataBinding.safeUnbox(count != null ? count.getValue() : null);
                // Only a positive count shows the text: 0 or -2 give GONE, and 5 gives VISIBLE.
                boolean countNotZeroCount = countVal > 0;
                if((flags & 0x31L) != 0) {
                    flags |= countNotZeroCount ? 2048L : 1024L;
                }
                countVisibility = countNotZeroCount ? View.VISIBLE : View.GONE;
            }
            if ((flags & 0x32L) != 0) {
                LiveData<String> countTextLim = viewModel != null ? viewModel.getCountText() : null;
                updateLiveDataRegistration(1, countTextLim);
                // Unlike the count, the text has no default, so a null LiveData or null value
                // passes null to setText().
                countText = countTextLim != null ? countTextLim.getValue() : null;
            }
            if ((flags & 0x34L) != 0) {
                LiveData<Boolean> contestEligibleLim = viewModel != null ? viewModel.getContestEligible() : null;
                updateLiveDataRegistration(2, contestEligibleLim);
                affinityEligible = contestEligibleLim != null ? contestEligibleLim.getValue() : null;
                // safeUnbox treats a null Boolean as false, which hides the contest icon.
                boolean contestEligible = ViewDataBinding.safeUnbox(affinityEligible);
                if((flags & 0x34L) != 0) {
                    flags |= contestEligible ? 128L : 64L;
                }
                contestEligibleVisibility = contestEligible ? View.VISIBLE : View.GONE;
            }
            if ((flags & 0x38L) != 0) {
                LiveData<Integer> pendingCountLim = viewModel != null ? viewModel.getPendingCount() : null;
                updateLiveDataRegistration(3, pendingCountLim);
                pendingCount = pendingCountLim != null ? pendingCountLim.getValue() : null;
                int pendingCountVal = ViewDataBinding.safeUnbox(pendingCount);
                // The pending text stays null when the value is null, while visibility treats null
                // as 0, e.g. null gives GONE and text null, 3 gives VISIBLE and "3".
                pendingTextText = pendingCount != null ? pendingCount.toString() : null;
                boolean countNotZero = pendingCountVal > 0;
                if((flags & 0x38L) != 0) {
                    flags |= countNotZero ? 512L : 256L;
                }
                pendingVisibility = countNotZero ? View.VISIBLE : View.GONE;
            }
        }

        // 0x20 is set only by invalidateAll(), so the click listeners are attached once per full rebind rather
        // than on every data change.
        if ((flags & 0x20L) != 0) {
            this.frameLayout.setOnClickListener(this.clickListener5);
            this.imageView.setOnClickListener(this.clickListener2);
            this.imageView2.setOnClickListener(this.clickListener4);
            this.frameLayout2.setOnClickListener(this.clickListener3);
            this.imageView3.setOnClickListener(this.clickListener1);
        }

        // Each view update repeats its group's mask, so a view is touched only when the values it
        // shows were recomputed. For example, a pendingCount change sets 0x8 and updates
        // frameLayout2 and textView but leaves textView2 alone.
        if ((flags & 0x34L) != 0) {
            this.imageView.setVisibility(contestEligibleVisibility);
        }
        if ((flags & 0x38L) != 0) {
            this.frameLayout2.setVisibility(pendingVisibility);
            TextViewBindingAdapter.setText(this.textView, pendingTextText);
        }
        if ((flags & 0x32) != 0) {
            TextViewBindingAdapter.setText(this.textView2, countText);
        }
        // The text and the visibility of textView2 come from different LiveData, countText and
        // count, so either one can change without the other.
        if ((flags & 0x31) != 0) {
            this.textView2.setVisibility(countVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This replaces all bits rather than OR-ing them. The -1 from the field initializer is
            // already overwritten here by the constructor before any pass runs.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    private HomeFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed LiveData slots and must match the cases in onFieldChange() and the
        // updateLiveDataRegistration() indices.
        super(bindingComponent, root, 4, bindings[6] != null ? (FrameLayout) bindings[6] : null, bindings[2] != null ? (ImageView) bindings[2] : null, bindings[5] != null ? (ImageView) bindings[5] : null, bindings[3] != null ? (FrameLayout) bindings[3] : null, bindings[1] != null ? (ImageView) bindings[1] : null, bindings[9] != null ? (FrameLayout) bindings[9] : null, bindings[8] != null ? (ImageView) bindings[8] : null, bindings[4] != null ? (TextView) bindings[4] : null, bindings[7] != null ? (TextView) bindings[7] : null);
        // Each view that carries a binding expression or listener still holds the layout tag from
        // mapping, and that tag is cleared here.
        this.frameLayout.setTag(null);
        this.imageView.setTag(null);
        this.imageView2.setTag(null);
        this.frameLayout2.setTag(null);
        this.imageView3.setTag(null);
        // Slot 0 is the root LinearLayout, kept in this class because the superclass does not
        // receive it.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textView.setTag(null);
        this.textView2.setTag(null);
        // setRootTag() tags the root so the binding can later be found from the view; it must run before
        // invalidateAll() schedules the first pass.
        setRootTag(root);
        // The id numbers here must match the cases in onClick.
        this.clickListener4 = new ClickListener(this, 4);
        this.clickListener2 = new ClickListener(this, 2);
        this.clickListener5 = new ClickListener(this, 5);
        this.clickListener3 = new ClickListener(this, 3);
        this.clickListener1 = new ClickListener(this, 1);
        // invalidateAll() comes last because the first pass it schedules attaches the listeners
        // through bit 0x20, so they must already exist.
        invalidateAll();
    }

}
