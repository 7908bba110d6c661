/*
 * Holds typed references to the banner layout's three views so callers can use them without
 * looking them up; the subclass fills them once, in its constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BottomBannerBinding extends ViewDataBinding {

  @NonNull
  public final LinearLayout bannerContainer;

  @NonNull
  public final FrameLayout bottomBannerInnerContainer;

  @NonNull
  public final TextView btnRemoveAds;

  /**
   * Takes views the subclass has already found and cast, and passes the binding component, root
   * and observed-field count to the base class before storing them.
   */
  protected BottomBannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bannerContainer, FrameLayout bottomBannerInnerContainer, TextView btnRemoveAds) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerContainer = bannerContainer;
    this.bottomBannerInnerContainer = bottomBannerInnerContainer;
    this.btnRemoveAds = btnRemoveAds;
  }
}
