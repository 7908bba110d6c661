/*
 * Concrete binding for the visits screen. It sets visibility on two buttons, a placeholder, a
 * secondary layout and the refresh layout from the presenter, holds an included bottom_banner
 * child binding, and sends six click targets to the presenter. Changes to three presenter LiveData
 * objects or to the presenter set bits in mDirtyFlags. executeBindings takes and clears those bits
 * under the lock, recomputes only the affected visibility values, applies them and then runs the
 * child binding. Invalidation, pending checks and the lifecycle owner are all passed on to the
 * banner so it stays in step with this binding.
 */
package app.databinding;

import callback.ClickListener;
import app.visitors.VisitsPresenter;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

public class VisitsActivityBindingImpl extends VisitsActivityBinding implements ClickListener.ClickCallback {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 12 is the slot count. The root, slot 0, includes bottom_banner, and that layout's
        // binding is placed in slot 10.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(0, new String[] {"bottom_banner"}, new int[] {10}, new int[] {mobi.zalmerix.Smax.R.layout.bottom_banner});
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the list has an id-only entry, slot 11. Slots 1 to 9 are tagged views.
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.listVisits, 11);
    }
    // views
    private final BottomBannerBinding mboundView1;
    // listeners
    private final android.view.View.OnClickListener clickListener1;
    private final android.view.View.OnClickListener clickListener2;
    private final android.view.View.OnClickListener clickListener3;
    private final android.view.View.OnClickListener clickListener4;
    private final android.view.View.OnClickListener clickListener5;
    private final android.view.View.OnClickListener clickListener6;

    public VisitsActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // mapBindings fills the 12 slots using the include and id tables above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private VisitsActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // 3 observed local fields: 0 for loading, 1 for empty and 2 for can-use LiveData, matching
        // onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.Button) bindings[8], (android.widget.Button) bindings[7]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[3], (com.makeramen.roundedimageview.RoundedImageView) bindings[4]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[5], (android.widget.ImageView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11], (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[9], (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]);
        // Clears the binding tags that mapBindings used to locate these views.
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.imgVisit1.setTag(null);
        this.imgVisit2.setTag(null);
        this.imgVisit3.setTag(null);
        this.actionImage.setTag(null);
        this.placeholderLayout.setTag(null);
        this.secondaryLayout.setTag(null);
        // Slot 10 holds the banner's own binding, not a plain view.
        this.mboundView1 = (BottomBannerBinding) bindings[10];
        // Registers the banner as a child so its rebind requests go through this binding.
        // executeBindings then runs it with executeBindingsOn.
        setContainedBinding(this.mboundView1);
        this.coordinatorLayout.setTag(null);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // listeners
        clickListener4 = new ClickListener(this, 4);
        clickListener2 = new ClickListener(this, 2);
        clickListener5 = new ClickListener(this, 5);
        clickListener3 = new ClickListener(this, 3);
        clickListener1 = new ClickListener(this, 1);
        clickListener6 = new ClickListener(this, 6);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 16L is flag 4, the catch-all flag. It lies inside every mask (0x18, 0x19, 0x1a, 0x1c
            // and 0x1f), so it forces every branch and the listener setup.
            mDirtyFlags = 16L;
        }
        // Without this, a full rebind of this screen would leave the banner showing stale values.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the banner also counts as pending for this binding.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    private boolean onChangeLoadingState(androidx.lifecycle.MutableLiveData<Boolean> LoadingState, int fieldId) {
        // Only fieldId 0 sets flag 0. Returning true makes the base class request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEmptyState(androidx.lifecycle.MutableLiveData<Boolean> EmptyState, int fieldId) {
        // Only fieldId 0 sets flag 1 (0x2), which selects the secondaryLayout branch.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePresenterCanUse(androidx.lifecycle.MutableLiveData<Boolean> RefreshState, int fieldId) {
        // Sets flag 2 (0x4), which drives refreshLayout visibility from getCanUseLiveData.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration. Unknown slots report no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeLoadingState((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeEmptyState((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangePresenterCanUse((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The banner needs the same lifecycle owner for its own LiveData bindings to observe.
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setPresenter(VisitsPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Flag 3 (0x8) lies inside 0x18, 0x19, 0x1a and 0x1c, so a new presenter recomputes
            // every visibility and re-registers all three LiveData objects.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        // Schedules the binding pass instead of updating views inside this call.
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns true only for BR.presenter. Any other id is rejected without side effects.
        if (BR.presenter == variableId) {
            setPresenter((VisitsPresenter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock makes changes that arrive during the pass
        // trigger a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int presenterShowActionGetValueViewVISIBLEViewGONE = 0;
        int presenterShowActionGetValueViewVISIBLEViewGONE_1 = 0;
        int presenterLoadingGetValueViewVISIBLEViewGONE = 0;
        int presenterEmptyGetValueViewVISIBLEViewGONE = 0;
        int presenterRefreshingGetValueViewVISIBLEViewGONE = 0;
        // Read once so the whole pass uses one presenter.
        VisitsPresenter presenter = mPresenter;

        // 0x1f covers flags 0 to 4, so the presenter is consulted only when one of them is set.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x18 is flags 3 and 4. isFemaleViewer is a plain call, not LiveData, so it is reread
            // only on a presenter change or a full rebind.
            if ((dirtyFlags & 0x18L) != 0) {

                // read presenter.isFemaleViewer()
                boolean presenterShowActionGetValue = androidx.databinding.ViewDataBinding.safeUnbox(presenter != null ? presenter.isFemaleViewer() : false);
                if((dirtyFlags & 0x18L) != 0) {
                    if(presenterShowActionGetValue) {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                    }
                }


                // Example: true gives firstButton VISIBLE and secondButton GONE. False swaps them,
                // so exactly one of the two shows.
                presenterShowActionGetValueViewVISIBLEViewGONE = ((presenterShowActionGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                presenterShowActionGetValueViewVISIBLEViewGONE_1 = ((presenterShowActionGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }

            // 0x19 is flags 0, 3 and 4: the loading value changed, the presenter changed, or a
            // full rebind is due.
            if ((dirtyFlags & 0x19L) != 0) {
                androidx.lifecycle.LiveData<Boolean> presenterLoading = null;
                if (presenter != null) {
                    // read presenter.getLoadingLiveData()
                    presenterLoading = presenter.getLoadingLiveData();
                }
                // Moves slot 0's observer to the current presenter's LiveData. Null drops the old
                // registration.
                updateLiveDataRegistration(0, presenterLoading);

                // A missing LiveData or null value unboxes to false.
                boolean presenterLoadingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(presenterLoading != null ? presenterLoading.getValue() : null);
                if((dirtyFlags & 0x19L) != 0) {
                    if(presenterLoadingGetValue) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                // Loading true shows placeholderLayout. False or unset hides it with GONE.
                presenterLoadingGetValueViewVISIBLEViewGONE = ((presenterLoadingGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x1a is flags 1, 3 and 4.
            if ((dirtyFlags & 0x1aL) != 0) {
                androidx.lifecycle.LiveData<Boolean> presenterEmpty = null;
                if (presenter != null) {
                    // read presenter.getEmptyLiveData()
                    presenterEmpty = presenter.getEmptyLiveData();
                }
                // Slot 1 now observes the empty-state LiveData.
                updateLiveDataRegistration(1, presenterEmpty);

                boolean presenterEmptyGetValue = androidx.databinding.ViewDataBinding.safeUnbox(presenterEmpty != null ? presenterEmpty.getValue() : null);
                if((dirtyFlags & 0x1aL) != 0) {
                    if(presenterEmptyGetValue) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                // Empty true shows secondaryLayout. False or unset hides it with GONE.
                presenterEmptyGetValueViewVISIBLEViewGONE = ((presenterEmptyGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x1c is flags 2, 3 and 4.
            if ((dirtyFlags & 0x1cL) != 0) {
                androidx.lifecycle.LiveData<Boolean> presenterRefreshing = null;
                if (presenter != null) {
                    // read presenter.getCanUseLiveData()
                    presenterRefreshing = presenter.getCanUseLiveData();
                }
                // Slot 2 now observes getCanUseLiveData.
                updateLiveDataRegistration(2, presenterRefreshing);

                boolean presenterRefreshingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(presenterRefreshing != null ? presenterRefreshing.getValue() : null);
                if((dirtyFlags & 0x1cL) != 0) {
                    if(presenterRefreshingGetValue) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                // Can-use false or unset makes refreshLayout GONE; true makes it VISIBLE.
                presenterRefreshingGetValueViewVISIBLEViewGONE = ((presenterRefreshingGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Listeners do not depend on the presenter, so they are installed only on a full rebind.
        if ((dirtyFlags & 0x10L) != 0) {
            this.firstButton.setOnClickListener(clickListener6);
            this.secondButton.setOnClickListener(clickListener5);
            this.imgVisit1.setOnClickListener(clickListener1);
            this.imgVisit2.setOnClickListener(clickListener2);
            this.imgVisit3.setOnClickListener(clickListener3);
            this.actionImage.setOnClickListener(clickListener4);
        }
        // Each apply block uses the same mask as the block that computed its value, so a value is
        // never applied without having been computed.
        if ((dirtyFlags & 0x18L) != 0) {
            this.firstButton.setVisibility(presenterShowActionGetValueViewVISIBLEViewGONE);
            this.secondButton.setVisibility(presenterShowActionGetValueViewVISIBLEViewGONE_1);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.placeholderLayout.setVisibility(presenterLoadingGetValueViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            this.secondaryLayout.setVisibility(presenterEmptyGetValueViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            this.refreshLayout.setVisibility(presenterRefreshingGetValueViewVISIBLEViewGONE);
        }
        // Runs the banner's pending bindings after this binding's own, on every pass, even when no
        // bits were set here.
        executeBindingsOn(mboundView1);
    }
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // The local copy ensures the null check and the call see the same presenter.
        VisitsPresenter presenter = mPresenter;

        // sourceId matches the ids given in the constructor. A null presenter means a click does
        // nothing.
        switch(sourceId) {
            case 4: {
                if (presenter != null) {
                    presenter.openPremium();
                }
                break;
            }
            case 2: {
                if (presenter != null) {
                    presenter.openPremium();
                }
                break;
            }
            case 5: {
                if (presenter != null) {
                    presenter.openPremium();
                }
                break;
            }
            case 3: {
                if (presenter != null) {
                    presenter.openPremium();
                }
                break;
            }
            case 1: {
                if (presenter != null) {
                    presenter.openPremium();
                }
                break;
            }
            case 6: {
                if (presenter != null) {
                    presenter.openCertification();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presenter.getLoadingLiveData()
        flag 1 (0x2L): presenter.getEmptyLiveData()
        flag 2 (0x4L): presenter.getCanUseLiveData()
        flag 3 (0x8L): presenter
        flag 4 (0x10L): null
        flag 5 (0x20L): presenter.getCanUseLiveData().getValue() false
        flag 6 (0x40L): presenter.getCanUseLiveData().getValue() true
        flag 7 (0x80L): presenter.getLoadingLiveData().getValue() false
        flag 8 (0x100L): presenter.getLoadingLiveData().getValue() true
        flag 9 (0x200L): presenter.isFemaleViewer() false
        flag 10 (0x400L): presenter.isFemaleViewer() true
        flag 11 (0x800L): presenter.isFemaleViewer() false
        flag 12 (0x1000L): presenter.isFemaleViewer() true
        flag 13 (0x2000L): presenter.getEmptyLiveData().getValue() false
        flag 14 (0x4000L): presenter.getEmptyLiveData().getValue() true
    flag mapping end*/
}
