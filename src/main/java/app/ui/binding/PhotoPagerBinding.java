/*
 * Gives typed access to the views of a photo pager layout whose view tree is built elsewhere. Only
 * bind is offered here, so a caller creates the tree first and then passes its root. bind looks up
 * each required child by resource id and hands them all to the private constructor, which only
 * stores them. If any child is absent, binding stops with an exception that names that id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

public final class PhotoPagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final RecyclerView rvIndicator;

  @NonNull
  public final TextView txtAge;

  @NonNull
  public final TextView txtDistance;

  @NonNull
  public final TextView txtPseudo;

  @NonNull
  public final ImageView vCertified;

  @NonNull
  public final ViewPager2 viewPager2;

  private PhotoPagerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull RecyclerView rvIndicator, @NonNull TextView txtAge, @NonNull TextView txtDistance,
      @NonNull TextView txtPseudo, @NonNull ImageView vCertified, @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.container = container;
    this.rvIndicator = rvIndicator;
    this.txtAge = txtAge;
    this.txtDistance = txtDistance;
    this.txtPseudo = txtPseudo;
    this.vCertified = vCertified;
    this.viewPager2 = viewPager2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a FrameLayout. The cast to container runs before any lookup, so a root of
   * another type fails with ClassCastException even when every id is present.
   */
  @NonNull
  public static PhotoPagerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      FrameLayout container = (FrameLayout) rootView;

      id = mobi.zalmerix.Smax.R.id.rvIndicator;
      RecyclerView rvIndicator = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in field order and stop at the first null. If rvIndicator and txtAge are both
      // absent, only rvIndicator's name appears in the message.
      if (rvIndicator == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.txtAge;
      TextView txtAge = ViewBindings.findChildViewById(rootView, id);
      if (txtAge == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.txtDistance;
      TextView txtDistance = ViewBindings.findChildViewById(rootView, id);
      if (txtDistance == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.txtPseudo;
      TextView txtPseudo = ViewBindings.findChildViewById(rootView, id);
      if (txtPseudo == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.vCertified;
      ImageView vCertified = ViewBindings.findChildViewById(rootView, id);
      if (vCertified == null) {
        break missingId;
      }

      id = mobi.zalmerix.Smax.R.id.viewPager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      return new PhotoPagerBinding((FrameLayout) rootView, container, rvIndicator, txtAge,
          txtDistance, txtPseudo, vCertified, viewPager2);
    }
    // Reached only through a break, when id still holds the id of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
