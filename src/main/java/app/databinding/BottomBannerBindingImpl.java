/*
 * Binds the banner layout, which has no variables and no observed data, so a binding pass only
 * clears the dirty flag. It still tracks pending state, so a parent binding can flush, query and
 * invalidate it like any other binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mobi.zalmerix.Smax.R;

public class BottomBannerBindingImpl extends BottomBannerBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts INCLUDES;

  /**
   * Slot 0 is the root container, slot 1 the remove-ads text and slot 2 the inner frame, making
   * three slots in all; only the last two are found by id.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    INCLUDES = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnRemoveAds, 1);
    sViewsWithIds.put(R.id.bottomBannerInnerContainer, 2);
  }

  /**
   * Starts at -1 with every bit set, so the binding reports pending work until the first pass
   * clears it.
   */
  private long mDirtyFlags = -1L;

  public BottomBannerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, INCLUDES, sViewsWithIds));
  }

  private BottomBannerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[0]
        , (FrameLayout) bindings[2]
        , (TextView) bindings[1]
        );
    this.bannerContainer.setTag(null);
    setRootTag(root);
    // runs immediate bindings
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Every variable id is refused with false, since the layout declares none.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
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
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }
}
