/*
 * Connects a location view model to the explore screen: the address LiveData fills the text field,
 * and a tap on the button asks the model to save the location. A new model, an address change or
 * invalidateAll each sets a dirty bit and requests a rebind. executeBindings then takes and clears
 * the bits under the lock and updates only the views those bits cover. The address LiveData is
 * watched as local field 0, so its changes come back through onFieldChange.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.gms.maps.MapView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickListener;
import app.home.LocationViewModel;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.BR;

public class ExploreActivityBindingImpl extends ExploreActivityBinding implements ClickListener.ClickCallback {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts INCLUDES;

  /**
   * The map container (slot 3) and map view (slot 4) are found by id; slots 0 to 2, the root, the
   * text field and the button, come from binding tags.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    INCLUDES = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.flMapContainer, 3);
    sViewsWithIds.put(R.id.mapView, 4);
  }

  /**
   * Built once in the constructor with this binding as callback and source id 1; onClick ignores
   * that id.
   */
  @Nullable
  private final View.OnClickListener clickListener;

  /**
   * Bit 0x1 marks an address change, 0x2 a new view model and 0x4 a full invalidation.
   */
  private long mDirtyFlags = -1L;

  public ExploreActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, INCLUDES, sViewsWithIds));
  }

  private ExploreActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (Button) bindings[2]
        , (EditText) bindings[1]
        , (FrameLayout) bindings[3]
        , (MapView) bindings[4]
        , (CoordinatorLayout) bindings[0]
        );
    this.button.setTag(null);
    this.editText.setTag(null);
    this.coordinator.setTag(null);
    setRootTag(root);
    // listeners
    this.clickListener = new ClickListener(this, 1);
    // runs immediate bindings
    invalidateAll();
  }

  /**
   * A change to the address value (field id 0) sets bit 0x1 and returns true so a rebind follows;
   * other field ids are ignored.
   */
  private boolean onChangeAddress(LiveData<String> Address, int fieldId) {
    switch (fieldId) {
      // field id 0 stands for all properties
      case 0: {
        synchronized (this) {
                    this.mDirtyFlags = (long) (this.mDirtyFlags | 1L);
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
        return onChangeAddress((LiveData<String>) object, fieldId);
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable LocationViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    // binding id of the viewModel variable
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    // Reads the field once into a local, so the null check and the call see the same model; with
    // no model set, the tap does nothing.
    LocationViewModel viewModel = this.viewModel;
    boolean viewModelJavaLangObjectNull = false;



    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {

      viewModel.saveLocation();
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      setViewModel((LocationViewModel) variable);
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
    LiveData<java.lang.String> viewModelAddress = null;
    java.lang.String viewModelAddressGetValue = null;
    LocationViewModel viewModel = this.viewModel;

        // Mask 0x7 covers all three bits, so any change rereads the address. For example,
        // setViewModel alone leaves 0x2, and 0x2 & 0x7 is nonzero. Registration also runs when the
        // model is null, passing null.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.address
                    viewModelAddress = viewModel.getAddress();
                }
            updateLiveDataRegistration(0, viewModelAddress);


                if (viewModelAddress != null) {
                    // read viewModel.address.getValue()
                    viewModelAddressGetValue = viewModelAddress.getValue();
                }
        }
        // Only a full invalidation (0x4) reattaches the click listener: after setViewModel alone,
        // 0x2 & 0x4 is 0, and the listener already set stays in place.
        if ((dirtyFlags & 0x4L) != 0) {

            this.button.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            TextViewBindingAdapter.setText(this.editText, viewModelAddressGetValue);
        }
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
}
