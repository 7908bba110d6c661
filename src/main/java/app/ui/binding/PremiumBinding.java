/*
 * inflate builds the premium tree and bind finds nineteen child views in it by id, storing them in
 * final fields next to the root; a binding is made only when every one is present. The fields are
 * declared, passed, assigned and looked up in the same order. Adding a view therefore means
 * touching the field, the constructor parameter and assignment, the lookup block and the
 * constructor call at the end of bind. Callers hold the binding and reach views through its public
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import mobi.zalmerix.Smax.R;

/**
 * Holds typed references to the views of the premium layout: the offer pages and their dots, the
 * subscribe block, the credits counters and timer, and the progress bar.
 */
public final class PremiumBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Looked up as a TextView, so the layout's view under this id must be a TextView or a subclass,
   * while btnUnsubscribe's must be a Button.
   */
  @NonNull
  public final TextView btnHelp;

  @NonNull
  public final Button btnUnsubscribe;

  @NonNull
  public final LinearLayout llMenOnly;

  @NonNull
  public final LinearLayout llSubscribe;

  @NonNull
  public final LinearLayout llSubscribed;

  @NonNull
  public final LinearLayout llTimer;

  @NonNull
  public final LinearLayout llvpDots;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtFreeCredits;

  /**
   * Hours, minutes and seconds each have two separate TextViews, numbered 1 and 2, and bind
   * requires all six.
   */
  @NonNull
  public final TextView txtHours1;

  @NonNull
  public final TextView txtHours2;

  @NonNull
  public final TextView txtMinutes1;

  @NonNull
  public final TextView txtMinutes2;

  @NonNull
  public final TextView txtPaidCredits;

  @NonNull
  public final TextView txtSeconds1;

  @NonNull
  public final TextView txtSeconds2;

  @NonNull
  public final TextView txtTimerHint;

  @NonNull
  public final TextView txtTimerTitle;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private and called only from bind after all nineteen lookups succeed, so every field is
   * non-null.
   */
  private PremiumBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView btnHelp, @NonNull Button btnUnsubscribe, @NonNull LinearLayout llMenOnly, @NonNull LinearLayout llSubscribe, @NonNull LinearLayout llSubscribed, @NonNull LinearLayout llTimer, @NonNull LinearLayout llvpDots, @NonNull ProgressBar progressBar, @NonNull TextView txtFreeCredits, @NonNull TextView txtHours1, @NonNull TextView txtHours2, @NonNull TextView txtMinutes1, @NonNull TextView txtMinutes2, @NonNull TextView txtPaidCredits, @NonNull TextView txtSeconds1, @NonNull TextView txtSeconds2, @NonNull TextView txtTimerHint, @NonNull TextView txtTimerTitle, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnHelp = btnHelp;
    this.btnUnsubscribe = btnUnsubscribe;
    this.llMenOnly = llMenOnly;
    this.llSubscribe = llSubscribe;
    this.llSubscribed = llSubscribed;
    this.llTimer = llTimer;
    this.llvpDots = llvpDots;
    this.progressBar = progressBar;
    this.txtFreeCredits = txtFreeCredits;
    this.txtHours1 = txtHours1;
    this.txtHours2 = txtHours2;
    this.txtMinutes1 = txtMinutes1;
    this.txtMinutes2 = txtMinutes2;
    this.txtPaidCredits = txtPaidCredits;
    this.txtSeconds1 = txtSeconds1;
    this.txtSeconds2 = txtSeconds2;
    this.txtTimerHint = txtTimerHint;
    this.txtTimerTitle = txtTimerTitle;
    this.viewPager = viewPager;
  }

  /**
   * Returns the root passed to bind, typed as CoordinatorLayout so callers need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root's layout attributes from the XML are ignored, and whoever adds the root
    // decides its layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets it build the root's layout params;
    // attaching is done below as a separate step.
    View root = inflater.inflate(R.layout.premium, parent, false);
    // With attachToParent true the parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Stops at the first view not found, in field order, so the exception names only that one even
    // if more are missing.
    missingId: {
      id = R.id.btnHelp;
      // The generic lookup casts to the declared type on assignment; a view of another class under
      // the id throws ClassCastException rather than breaking out.
      TextView btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btnUnsubscribe;
      Button btnUnsubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnUnsubscribe == null) {
        break missingId;
      }

      id = R.id.llMenOnly;
      LinearLayout llMenOnly = ViewBindings.findChildViewById(rootView, id);
      if (llMenOnly == null) {
        break missingId;
      }

      id = R.id.llSubscribe;
      LinearLayout llSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (llSubscribe == null) {
        break missingId;
      }

      id = R.id.llSubscribed;
      LinearLayout llSubscribed = ViewBindings.findChildViewById(rootView, id);
      if (llSubscribed == null) {
        break missingId;
      }

      id = R.id.llTimer;
      LinearLayout llTimer = ViewBindings.findChildViewById(rootView, id);
      if (llTimer == null) {
        break missingId;
      }

      id = R.id.llvpDots;
      LinearLayout llvpDots = ViewBindings.findChildViewById(rootView, id);
      if (llvpDots == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txtFreeCredits;
      TextView txtFreeCredits = ViewBindings.findChildViewById(rootView, id);
      if (txtFreeCredits == null) {
        break missingId;
      }

      id = R.id.txtHours1;
      TextView txtHours1 = ViewBindings.findChildViewById(rootView, id);
      if (txtHours1 == null) {
        break missingId;
      }

      id = R.id.txtHours2;
      TextView txtHours2 = ViewBindings.findChildViewById(rootView, id);
      if (txtHours2 == null) {
        break missingId;
      }

      id = R.id.txtMinutes1;
      TextView txtMinutes1 = ViewBindings.findChildViewById(rootView, id);
      if (txtMinutes1 == null) {
        break missingId;
      }

      id = R.id.txtMinutes2;
      TextView txtMinutes2 = ViewBindings.findChildViewById(rootView, id);
      if (txtMinutes2 == null) {
        break missingId;
      }

      id = R.id.txtPaidCredits;
      TextView txtPaidCredits = ViewBindings.findChildViewById(rootView, id);
      if (txtPaidCredits == null) {
        break missingId;
      }

      id = R.id.txtSeconds1;
      TextView txtSeconds1 = ViewBindings.findChildViewById(rootView, id);
      if (txtSeconds1 == null) {
        break missingId;
      }

      id = R.id.txtSeconds2;
      TextView txtSeconds2 = ViewBindings.findChildViewById(rootView, id);
      if (txtSeconds2 == null) {
        break missingId;
      }

      id = R.id.txtTimerHint;
      TextView txtTimerHint = ViewBindings.findChildViewById(rootView, id);
      if (txtTimerHint == null) {
        break missingId;
      }

      id = R.id.txtTimerTitle;
      TextView txtTimerTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTimerTitle == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only with all nineteen views found; the CoordinatorLayout cast throws
      // ClassCastException for a root of another class.
      return new PremiumBinding((CoordinatorLayout) rootView, btnHelp, btnUnsubscribe, llMenOnly, llSubscribe, llSubscribed, llTimer, llvpDots, progressBar, txtFreeCredits, txtHours1, txtHours2, txtMinutes1, txtMinutes2, txtPaidCredits, txtSeconds1, txtSeconds2, txtTimerHint, txtTimerTitle, viewPager);
    }
    // The full resource name, package:id/name, is built only on this failure path; for example, it
    // ends in :id/viewPager.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so it surfaces like a null view access, with the missing
    // id in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
