/*
 * Connects the edit portfolio screen to an EditPortfolioViewModel: it shows the progress bar while
 * the view model's loading LiveData holds true, and it routes three view clicks to the view model.
 * Each state change sets bits in mDirtyFlags under the object's lock and then calls requestRebind.
 * executeBindings later takes and clears those bits in one step and updates only the views they
 * cover. Clicks return through onClick with a source id, and each click reads the current view
 * model before acting.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

public class EditPortfolioBindingImpl extends EditPortfolioBinding implements callback.ClickListener.ClickCallback {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps layout ids to slots 5 to 12 of the bindings array, for views that have ids but no bound
   * expressions; slots 0 to 4 hold the views the layout tags for binding.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ScrollView01, 5);
    sViewsWithIds.put(R.id.textView5, 6);
    sViewsWithIds.put(R.id.textView4, 7);
    sViewsWithIds.put(R.id.view2, 8);
    sViewsWithIds.put(R.id.publicPicturesRecyclerView, 9);
    sViewsWithIds.put(R.id.textView6, 10);
    sViewsWithIds.put(R.id.view3, 11);
    sViewsWithIds.put(R.id.privatePicturesRecyclerView, 12);
  }
  private final android.view.View.OnClickListener mCallback2;
  private final android.view.View.OnClickListener mCallback3;
  private final android.view.View.OnClickListener mCallback1;

  public EditPortfolioBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings walks the root's view tree once and returns a 13-slot array, one slot per view
    // the binding needs, which the private constructor casts into the typed fields.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private EditPortfolioBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 reserves local field id 0 for the loading LiveData.
    super(bindingComponent, root, 1
        , (android.widget.ScrollView) bindings[5]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[12]
        , (android.widget.ProgressBar) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[9]
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[10]
        , (android.view.View) bindings[8]
        , (android.view.View) bindings[11]
        );
    this.crossImageView.setTag(null);
    this.filterImageView.setTag(null);
    this.progressBar.setTag(null);
    this.rootLayout.setTag(null);
    this.textView.setTag(null);
    setRootTag(root);
    // Each listener is built with this binding as its ClickCallback and a source id that matches a
    // case in onClick: 1 for crossImageView, 2 for filterImageView and 3 for textView, as wired in
    // executeBindings.
    mCallback2 = new callback.ClickListener(this, 2);
    mCallback3 = new callback.ClickListener(this, 3);
    mCallback1 = new callback.ClickListener(this, 1);
    // Sets only bit 0x4, replacing the all-ones initial value of mDirtyFlags, so the first
    // executeBindings both wires the listeners and reads loading.
    invalidateAll();
  }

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
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int mLocalFieldId, Object object, int mLocalFieldFlags) {
    switch (mLocalFieldId) {
        case 0 :
            return onChangeViewModelLoading((androidx.lifecycle.LiveData) object, mLocalFieldFlags);
    }
    return false;
  }
  private boolean onChangeViewModelLoading(androidx.lifecycle.LiveData ViewModelLoading, int fieldId) {
    // LiveData changes arrive with field id 0, so any such change marks bit 0x1, which refreshes
    // only the progress bar.
    if (fieldId == 0) {
        synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
        return true;
    }
    return false;
  }

  @Override
  public void setViewModel(mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized (this) {
        // Bit 0x2 makes the next executeBindings read loading from the new view model and move its
        // LiveData registration there.
        mDirtyFlags |= 0x2L;
    }
    // id of the viewModel property
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public final void onClick(int sourceId, View view) {
    // Case 3 calls openAuthorizedUsers, and cases 1 and 2 both call openRules; each case does
    // nothing while no view model is set.
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        // viewModel
        mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.openRules();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        // viewModel
        mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.openRules();
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        // viewModel
        mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.openAuthorizedUsers();
        }
        break;
      }
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only the viewModel variable id is accepted. A value of another type fails the cast with
    // ClassCastException, and any other id returns false without changing anything.
    if (BR.viewModel == variableId) {
      setViewModel((mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel) variable);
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
        // Copying and zeroing the flags under the lock means a change that lands during the view
        // updates sets fresh bits and triggers another pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    int progressBarVISIBLEProgressBarGONE = 0;
    mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel viewModel = mViewModel;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue = false;
    LiveData viewModelLoading1 = null;
    java.lang.Boolean viewModelLoadingGetValue = null;

    if ((dirtyFlags & 0x7L) != 0) {

        if (viewModel != null) {
            // read viewModel.loading
            viewModelLoading1 = viewModel.getLoading();
        }

        // Registering, even with a null LiveData, replaces whatever was observed at id 0, so a
        // swapped or cleared view model stops feeding updates from the old one.
        updateLiveDataRegistration(0, viewModelLoading1);


        // safeUnbox turns null into false, so a missing view model, a null LiveData or an unset
        // value all hide the progress bar. For example, loading holding true gives VISIBLE, and
        // loading holding null gives GONE.
        if (viewModelLoading1 != null) {
            // read viewModel.loading.getValue()
            viewModelLoadingGetValue = (java.lang.Boolean) viewModelLoading1.getValue();
        }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue())
        androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue = ViewDataBinding.safeUnbox(viewModelLoadingGetValue);
    // Bits 0x8 and 0x10 only record the chosen branch in the local copy; nothing later in this
    // method reads them.
    if((dirtyFlags & 0x7L) != 0) {
        if(androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue) {
                dirtyFlags |= 0x10L;
        }
        else {
                dirtyFlags |= 0x8L;
        }
    }
            // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue()) ? View.VISIBLE : View.GONE
            progressBarVISIBLEProgressBarGONE = (androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
    }
    if ((dirtyFlags & 0x4L) != 0) {
        this.crossImageView.setOnClickListener(mCallback1);
        this.filterImageView.setOnClickListener(mCallback2);
        this.textView.setOnClickListener(mCallback3);
    }
    if ((dirtyFlags & 0x7L) != 0) {

        this.progressBar.setVisibility(progressBarVISIBLEProgressBarGONE);
    }
  }
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
        flag 0 (0x1L): viewModel.loading
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
        flag 3 (0x8L): viewModel.loading.getValue() ? View.VISIBLE : View.GONE
        flag 4 (0x10L): viewModel.loading.getValue() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
