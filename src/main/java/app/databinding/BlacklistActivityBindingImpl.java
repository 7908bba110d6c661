/*
 * Connects the blacklist screen layout to a ProfileListViewModel and to an included bottom banner
 * binding. Setting the view model, a change in its loading LiveData, or invalidateAll each OR a
 * bit into mDirtyFlags and request a rebind. executeBindings later takes those bits, re-reads the
 * loading value, shows or hides the progress bar, attaches the logo click listener and then runs
 * the banner's bindings in the same pass. A logo click goes through ClickListener to onClick,
 * which calls toggleMenu on whatever view model is current at that moment.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.ui.blacklist.ProfileListViewModel;
import callback.ClickListener;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.BR;

/**
 * Binds the list screen with an included bottom banner; a click on the logo asks the view model to
 * refresh, and the loading flag toggles the progress bar.
 */
public class BlacklistActivityBindingImpl extends BlacklistActivityBinding implements ClickListener.ClickCallback {

    /**
     * Built once in the static block and shared by every instance; mapBindings uses it to create
     * the nested banner binding in place of a plain view.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Seven binding slots; slot 2 (the frame) holds one include, the bottom banner, whose
        // binding lands in slot 4.
        INCLUDES = new ViewDataBinding.IncludedLayouts(7);
        // The three arrays line up by position: the include tag name, the slot that receives its
        // binding, and the layout to inflate for it.
        INCLUDES.setIncludes(2, new String[] {"bottom_banner"}, new int[] {4}, new int[] {R.layout.bottom_banner});
        sViewsWithIds = new SparseIntArray();
        // Views with ids but no tag get the slots after the tagged ones, 5 and 6.
        sViewsWithIds.put(R.id.txtEmptyList, 5);
        sViewsWithIds.put(R.id.listView, 6);
    }

    /**
     * Created once in the constructor with source id 1, which onClick receives as sourceId and
     * ignores because the logo is the only view using it.
     */
    @Nullable
    private final View.OnClickListener clickListener;
    @NonNull
    private final FrameLayout frameContainer;
    @Nullable
    private final BottomBannerBinding bannerBinding;
    /**
     * Starts with every bit set so the first check reports pending bindings before invalidateAll
     * narrows it.
     */
    private long mDirtyFlags = -1;

    public BlacklistActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view once and returns an array of 7 entries indexed by the
        // slots fixed in the static block; the private constructor then casts each slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, INCLUDES, sViewsWithIds));
    }

    private BlacklistActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is observed, the loading LiveData at index 0; the casts must match the
        // slot numbers fixed above.
        super(bindingComponent, root, 1
                , (ImageView) bindings[1]
                , (ListView) bindings[6]
                , (ProgressBar) bindings[3]
                , (CoordinatorLayout) bindings[0]
                , (TextView) bindings[5]
        );
        // The binding tags served only to locate these views during mapBindings; they are cleared
        // once the views are held in fields.
        this.logoImage.setTag(null);
        // The frame has no binding expression of its own; it is kept in a field only so its tag
        // can be cleared.
        this.frameContainer = (FrameLayout) bindings[2];
        this.frameContainer.setTag(null);
        this.bannerBinding = (BottomBannerBinding) bindings[4];
        // Registers the banner as a child so its bindings run and its pending state counts with
        // this one.
        setContainedBinding(this.bannerBinding);
        this.progressBar.setTag(null);
        this.coordinatorLayout.setTag(null);
        // Ties the root view to this binding so code that later looks up the binding from that
        // view finds this instance.
        setRootTag(root);
        // listeners
        this.clickListener = new ClickListener(this, 1);
        // runs immediate bindings
        invalidateAll();
    }

    /**
     * Only a whole-object change (field id 0) marks bit 0x1; other field ids are ignored and
     * return false.
     */
    private boolean onChangeLoading(LiveData<Boolean> Loading, int fieldId) {
        // field id 0 stands for all properties
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration; only slot 0 exists
        // because the constructor declares one observed field.
        switch (localFieldId) {
            case 0 :
                return onChangeLoading((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The banner needs the same owner, otherwise its LiveData observers would not follow this
        // lifecycle.
        this.bannerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(@Nullable ProfileListViewModel viewModel) {
        // Bit 0x2 marks the view model as changed; the rebind is scheduled, not run here.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // binding id of the viewModel variable
        notifyPropertyChanged(5);
        // Several setter calls before the next pass are merged into one executeBindings run: for
        // example, setViewModel plus a loading change leaves 0x2 | 0x1 = 0x3.
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        ProfileListViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // A click before a view model is set does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            // viewModel.toggleMenu()
            viewModel.toggleMenu();
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable id returns false, so the caller can tell that this layout has no such
        // variable.
        if (BR.viewModel == variableId) {
            setViewModel((ProfileListViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Take and clear the flags under the lock so a change arriving during binding sets fresh
        // bits for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue = false;
        int progressBarVISIBLEProgressBarGONE = 0;
        LiveData<java.lang.Boolean> viewModelLoading = null;
        java.lang.Boolean viewModelLoadingGetValue = null;
        ProfileListViewModel viewModel = this.viewModel;

        // Mask 0x7 covers the loading change, the view model change and the full invalidate.
        if ((dirtyFlags & 0x7L) != 0) {
            // read viewModel.loading
            viewModelLoading = (viewModel != null) ? viewModel.isLoading() : null;
            // Re-registering with null drops the observer on the old LiveData.
            updateLiveDataRegistration(0, viewModelLoading);


            // read viewModel.loading.getValue()
            viewModelLoadingGetValue = viewModelLoading != null ? viewModelLoading.getValue() : null;
            // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue())
            androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue = ViewDataBinding.safeUnbox(viewModelLoadingGetValue);



            // Bits 0x10 and 0x8 record which branch was taken; nothing below reads them.
            if((dirtyFlags & 0x7L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue()) ? View.VISIBLE : View.GONE
                progressBarVISIBLEProgressBarGONE = (androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue) ? (0) : (8);
        }
        // Bit 0x4 is set only by invalidateAll, so the listener is attached once per full rebind.
        if ((dirtyFlags & 0x4L) != 0) {

                this.logoImage.setOnClickListener(this.clickListener);
        }
        // Null view model or null loading value unboxes to false, so the bar is GONE (8); true
        // gives VISIBLE (0).
        if ((dirtyFlags & 0x7L) != 0) {

            this.progressBar.setVisibility(progressBarVISIBLEProgressBarGONE);
        }
        // Runs the banner's pending bindings in the same pass.
        ViewDataBinding.executeBindingsOn(bannerBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This binding's own flags are checked first under the lock; the banner is asked only
            // when nothing is pending here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (bannerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only 0x4; the 0x7 mask still matches, so all bindings run.
            mDirtyFlags = 0x4L;
        }
        // Invalidating the banner as well makes its views rebind during the executeBindingsOn call
        // at the end of the next pass.
        bannerBinding.invalidateAll();
        requestRebind();
    }
}
