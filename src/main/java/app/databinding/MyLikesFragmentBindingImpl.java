/*
 * Drives the likes screen from an affinities view model: the model's loading LiveData shows or
 * hides the progress bar. The included bottom banner binding is flushed, queried, invalidated and
 * given the lifecycle owner together with this binding. A new model, a loading change or
 * invalidateAll sets a dirty bit and requests a rebind; executeBindings takes and clears the bits
 * under the lock, updates the progress bar and then runs the banner's pending bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import mobi.zalmerix.Smax.R;
import app.ixtalia.AffinitiesViewModel;
import mobi.zalmerix.smax.BR;

public class MyLikesFragmentBindingImpl extends MyLikesFragmentBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts INCLUDES;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // There are five slots: 0 is the root frame, 1 the progress bar, 2 the included banner, whose
    // own binding object fills that slot, 3 the list found by the listLikes id, and 4 the empty
    // text.
    INCLUDES = new ViewDataBinding.IncludedLayouts(5);
    INCLUDES.setIncludes(
        0, new String[] {"bottom_banner"}, new int[] {2}, new int[] {R.layout.bottom_banner});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.listLikes, 3);
    sViewsWithIds.put(R.id.txtEmpty, 4);
  }

  /**
   * Nested binding for the included banner. Binding passes, pending checks, invalidation and
   * lifecycle changes here are all passed on to it.
   */
  @Nullable
  private final BottomBannerBinding bannerBinding;

  /**
   * Bit 0x1 marks a loading change, 0x2 a new view model and 0x4 a full invalidation.
   */
  private long mDirtyFlags = -1L;

  public MyLikesFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, INCLUDES, sViewsWithIds));
  }

  private MyLikesFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (ListView) bindings[3]
        , (ProgressBar) bindings[1]
        , (FrameLayout) bindings[0]
        , (TextView) bindings[4]
        );
    this.bannerBinding = (BottomBannerBinding) bindings[2];
    setContainedBinding(this.bannerBinding);
    this.progressBar.setTag(null);
    this.emptyContainer.setTag(null);
    setRootTag(root);
    // runs immediate bindings
    invalidateAll();
  }

  /**
   * A change to the loading value (field id 0) sets bit 0x1 and returns true so a rebind follows;
   * other field ids are ignored.
   */
  private boolean onChangeLoading(LiveData<Boolean> Loading, int fieldId) {
    switch (fieldId) {
      // field id 0 stands for all properties
      case 0: {
        synchronized (this) {
                    mDirtyFlags = (long) (mDirtyFlags | 1L);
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
        return onChangeLoading((LiveData<Boolean>) object, fieldId);
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The banner gets the same owner, so both bindings follow one lifecycle.
    this.bannerBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public void setViewModel(@Nullable AffinitiesViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    // binding id of the viewModel variable
    notifyPropertyChanged(5);
    super.requestRebind();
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
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue = false;
    int progressBarVISIBLEProgressBarGONE = 0;
    LiveData<java.lang.Boolean> viewModelLoading = null;
    java.lang.Boolean viewModelLoadingGetValue = null;
    AffinitiesViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }
            updateLiveDataRegistration(0, viewModelLoading);


                // If the model or its LiveData is null, the value stays null, and safeUnbox then
                // turns it into false, which hides the bar.
                if (viewModelLoading != null) {
                    // read viewModel.loading.getValue()
                    viewModelLoadingGetValue = viewModelLoading.getValue();
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue = ViewDataBinding.safeUnbox(viewModelLoadingGetValue);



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
        // Uses the same 0x7 mask. After invalidateAll the flags are 0x4, and 0x4 & 0x7 is 4, so
        // the first pass always writes visibility: loading true gives 0 (visible), false or null
        // gives 8 (gone).
        if ((dirtyFlags & 0x7L) != 0) {

            this.progressBar.setVisibility(progressBarVISIBLEProgressBarGONE);
        }
        // This runs outside the mask check, so the banner's pending work is flushed on every pass
        // of this binding.
        ViewDataBinding.executeBindingsOn(bannerBinding);
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Also reports pending work when only the banner has some, so a caller waiting on this binding
    // does not miss the banner's updates.
    if (bannerBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x4L;
    }
    // Invalidating the banner as well makes both bindings refresh on the next pass.
    bannerBinding.invalidateAll();
    requestRebind();
  }
}
