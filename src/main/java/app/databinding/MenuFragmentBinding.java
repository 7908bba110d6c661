/*
 * Exposes typed, non-null references to the views of menu_fragment, meaning its buttons, image
 * buttons, avatar views, badge and texts, together with the HomeViewModel they reflect. The
 * constructor only stores the views it is handed. Locating them in the layout, wiring listeners
 * and writing values is left to a subclass that also implements setViewModel. Both inflate
 * overloads end in inflateInternal, and the three-argument form fills in the library's default
 * binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.makeramen.roundedimageview.RoundedImageView;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.view.GifImageView;
import viewmodel.HomeViewModel;

public abstract class MenuFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnFirst;

  @NonNull
  public final Button btnSecond;

  @NonNull
  public final Button btnThird;

  @NonNull
  public final Button btnFourth;

  @NonNull
  public final Button btnFifth;

  @NonNull
  public final ImageButton btnImageFirst;

  @NonNull
  public final Button btnSixth;

  @NonNull
  public final ImageButton btnImageSecond;

  @NonNull
  public final Button btnSeventh;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View separatorView;

  @NonNull
  public final GifImageView avatarView;

  @NonNull
  public final RoundedImageView imgAvatar;

  @NonNull
  public final ImageView avatarBackground;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView usernameView;

  @NonNull
  public final ImageView badgeView;

  /**
   * Backing field for getViewModel, assigned by the subclass in setViewModel. It is named
   * differently from the model field in BlacklistActivityBinding, so code shared between the two
   * bindings cannot rely on a single field name.
   */
  protected HomeViewModel mViewModel;

  protected MenuFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnFirst, Button btnSecond, Button btnThird, Button btnFourth, Button btnFifth,
      ImageButton btnImageFirst, Button btnSixth, ImageButton btnImageSecond, Button btnSeventh,
      View separatorView, GifImageView avatarView, RoundedImageView imgAvatar,
      ImageView avatarBackground, FrameLayout contentLayout, ImageView logoView,
      ScrollView scrollView, TextView titleText, TextView usernameView, ImageView badgeView) {
    // The third argument tells the superclass how many observed local fields the subclass will
    // register; the subclass's field ids must stay below it.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFirst = btnFirst;
    this.btnSecond = btnSecond;
    this.btnThird = btnThird;
    this.btnFourth = btnFourth;
    this.btnFifth = btnFifth;
    this.btnImageFirst = btnImageFirst;
    this.btnSixth = btnSixth;
    this.btnImageSecond = btnImageSecond;
    this.btnSeventh = btnSeventh;
    this.separatorView = separatorView;
    this.avatarView = avatarView;
    this.imgAvatar = imgAvatar;
    this.avatarBackground = avatarBackground;
    this.contentLayout = contentLayout;
    this.logoView = logoView;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.usernameView = usernameView;
    this.badgeView = badgeView;
  }

  @NonNull
  public static MenuFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form but with the default component, so only adapters reachable
    // through that default are used.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * The result is a MenuFragmentBinding only while R.layout.menu_fragment is the layout that
   * produces this binding type.
   */
  @NonNull
  public static MenuFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // As with LayoutInflater, root also supplies layout parameters for the inflated root view even
    // when attachToRoot is false.
    return ViewDataBinding.inflateInternal(inflater, R.layout.menu_fragment, root, attachToRoot, component);
  }

  /**
   * Implementations store the model in mViewModel and schedule a rebind so the views pick up its
   * values.
   */
  public abstract void setViewModel(@Nullable HomeViewModel viewModel);

  @Nullable
  public HomeViewModel getViewModel() {
    return mViewModel;
  }
}
