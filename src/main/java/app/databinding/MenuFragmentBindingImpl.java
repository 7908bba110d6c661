/*
 * Binds menu_fragment's views to a HomeViewModel. The constructor locates the views, creates one
 * ClickListener per clickable view keyed by an integer source id, and marks everything dirty. A
 * new model or a change in any of four observed LiveData values sets bits in dirtyFlags and
 * requests a rebind. executeBindings then takes and clears those bits, re-reads only the affected
 * LiveData, moves its observers to them, and pushes visibility and text into the views. Taps
 * arrive in onClick, which maps the source id to a HomeViewModel method and does nothing while no
 * model is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.makeramen.roundedimageview.RoundedImageView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickListener;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.view.GifImageView;
import viewmodel.HomeViewModel;
import mobi.zalmerix.smax.BR;

public class MenuFragmentBindingImpl extends MenuFragmentBinding implements ClickListener.ClickCallback {
  /**
   * No included layouts are merged into this binding, so mapBindings receives null for them.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes =
    null;

  /**
   * Maps view IDs to slots in the bindings array so mapBindings can place these views too; for
   * example R.id.logo lands in bindings[15], which the constructor casts to the logoView
   * ImageView.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.logo, 15);
    sViewsWithIds.put(R.id.scrollView, 16);
    sViewsWithIds.put(R.id.imgAvatarBackground, 17);
    sViewsWithIds.put(R.id.btnVisitsSeparator, 18);
  }

  // 0x1..0x8: observed LiveData fields, 0x10: view model, 0x20: everything
  private long dirtyFlags = -1L;
  /**
   * Each listener forwards to onClick with the number in its name as sourceId. They are created
   * once and attached only when the 0x20 bit is set.
   */
  private final View.OnClickListener clickListener3;
  private final View.OnClickListener clickListener11;
  private final View.OnClickListener clickListener7;
  private final View.OnClickListener clickListener4;
  private final View.OnClickListener clickListener5;
  private final View.OnClickListener clickListener1;
  private final View.OnClickListener clickListener9;
  private final View.OnClickListener clickListener8;
  private final View.OnClickListener clickListener2;
  private final View.OnClickListener clickListener10;
  private final View.OnClickListener clickListener6;

  public MenuFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 19 is the size of the bindings array, indexes 0 to 18; the highest index, 18, is the
    // separator entry in sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }
  private MenuFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 4 is the number of observed LiveData slots, matching localFieldId 0 to 3 in onFieldChange.
    // The array indexes do not follow field order: btnFirst comes from bindings[10] and
    // contentLayout from bindings[0].
    super(bindingComponent, root, 4
        , (Button) bindings[10]
        , (Button) bindings[8]
        , (Button) bindings[13]
        , (Button) bindings[7]
        , (Button) bindings[12]
        , (ImageButton) bindings[5]
        , (Button) bindings[9]
        , (ImageButton) bindings[1]
        , (Button) bindings[11]
        , (View) bindings[18]
        , (GifImageView) bindings[14]
        , (RoundedImageView) bindings[2]
        , (ImageView) bindings[17]
        , (FrameLayout) bindings[0]
        , (ImageView) bindings[15]
        , (ScrollView) bindings[16]
        , (TextView) bindings[4]
        , (TextView) bindings[3]
        , (ImageView) bindings[6]
        );
    // Tags are reset once mapping is done, so these views carry no leftover tag; avatarView alone
    // gets the literal tag set below.
    this.btnFirst.setTag(null);
    this.btnSecond.setTag(null);
    this.btnThird.setTag(null);
    this.btnFourth.setTag(null);
    this.btnFifth.setTag(null);
    this.btnImageFirst.setTag(null);
    this.btnSixth.setTag(null);
    this.btnImageSecond.setTag(null);
    this.btnSeventh.setTag(null);
    this.avatarView.setTag("pub");
    this.imgAvatar.setTag(null);
    this.contentLayout.setTag(null);
    this.titleText.setTag(null);
    this.usernameView.setTag(null);
    this.badgeView.setTag(null);
    // Associates this binding with root so it can later be fetched from the view, for example
    // through DataBindingUtil.getBinding.
    setRootTag(root);
    // listeners
    clickListener3 = new ClickListener(this, 3);
    clickListener11 = new ClickListener(this, 11);
    clickListener7 = new ClickListener(this, 7);
    clickListener4 = new ClickListener(this, 4);
    clickListener5 = new ClickListener(this, 5);
    clickListener1 = new ClickListener(this, 1);
    clickListener9 = new ClickListener(this, 9);
    clickListener8 = new ClickListener(this, 8);
    clickListener2 = new ClickListener(this, 2);
    clickListener10 = new ClickListener(this, 10);
    clickListener6 = new ClickListener(this, 6);
    // Runs last, after every listener field exists, because the first pass attaches those
    // listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 32 is 0x20, the "everything" bit. Each mask in executeBindings (0x31, 0x32, 0x34, 0x38
        // and 0x20) contains it, so one full pass refreshes every value and reattaches the click
        // listeners.
        dirtyFlags = 32;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True from construction until the first executeBindings clears the flags, and again after
        // any model or LiveData change.
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable HomeViewModel ViewModel) {
    // The field is written before the flag is set, so the pass that the flag triggers reads the
    // new model.
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x10 is in all four LiveData masks, so a new model forces every LiveData to be fetched
      // again and re-registered; click listeners are not reattached.
      dirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateLiveDataRegistration in executeBindings: 0 ad image,
    // 1 certified, 2 age text, 3 username. Returning true tells the base class to schedule a
    // rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelAdImage((androidx.lifecycle.LiveData) object, fieldId);
      case 1 :
        return onChangeViewModelCertified((androidx.lifecycle.LiveData) object, fieldId);
      case 2 :
        return onChangeViewModelAgeText((androidx.lifecycle.LiveData) object, fieldId);
      case 3 :
        return onChangeViewModelUsername((androidx.lifecycle.LiveData) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelAdImage(androidx.lifecycle.LiveData liveData, int fieldId) {
    // Only fieldId 0 sets the avatar bit 0x1. Any other id returns false and schedules no rebind.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelCertified(androidx.lifecycle.LiveData liveData, int fieldId) {
    // Sets 0x2, which among the masks only the badge mask 0x32 contains.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelAgeText(androidx.lifecycle.LiveData liveData, int fieldId) {
    // Sets 0x4, which only the title mask 0x34 contains.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelUsername(androidx.lifecycle.LiveData liveData, int fieldId) {
    // Sets 0x8, which only the username mask 0x38 contains.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    // sourceId is the number each ClickListener was built with. Which view owns which id is set by
    // the setOnClickListener calls in executeBindings; for example btnFirst carries listener 7 and
    // so reaches openEditProfile.
    switch(sourceId) {
      case 3: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        // A tap before setViewModel, or after the model is set to null, does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          viewModel.showDialog();
        }
        break;
      }
      case 11: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // Source 11 is attached to avatarView, the view whose visibility follows the ad image.
          viewModel.onAdClick();
        }
        break;
      }
      case 7: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          viewModel.openEditProfile();
        }
        break;
      }
      case 4: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          viewModel.openAffinities();
        }
        break;
      }
      case 5: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          viewModel.openEditPortfolio();
        }
        break;
      }
      case 1: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // Source 1 is attached to btnImageSecond.
          viewModel.openFilter();
        }
        break;
      }
      case 9: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          viewModel.openVisits();
        }
        break;
      }
      case 8: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          viewModel.openSettings();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          viewModel.openProfile();
        }
        break;
      }
      case 10: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          viewModel.openHiddenSettings();
        }
        break;
      }
      case 6: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          viewModel.openPremium();
        }
        break;
      }
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only BR.viewModel is accepted. Any other id returns false, telling the caller this layout
    // has no such variable.
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      // A non-null value that is not a HomeViewModel fails this cast with ClassCastException.
      setViewModel((HomeViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The flags are copied and zeroed under the lock. A change arriving during this pass sets new
    // bits and schedules another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    HomeViewModel viewModel = mViewModel;
    int badgeVisibility;
    int avatarViewVisibility;
    String username;
    String title;

    // 0x3f covers bits 0x1 through 0x20. With none of them set, only placeholder values are
    // assigned and no view is touched below.
    if ((dirtyFlags & 0x3fL) != 0) {
        // 0x31 is the avatar LiveData bit 0x1, the model bit 0x10 and the everything bit 0x20.
        if ((dirtyFlags & 0x31L) != 0) {
            LiveData viewModelAvatarViewSource;
            if (viewModel != null) {
                viewModelAvatarViewSource = viewModel.getAdImage();
            } else {
                viewModelAvatarViewSource = null;
            }
            // Re-registering slot 0 moves the observer to the current model's LiveData, or drops
            // it when null, so onFieldChange fires only for the LiveData now in use.
            updateLiveDataRegistration(0, viewModelAvatarViewSource);
            // The avatar shows only when the LiveData exists and holds a non-null String. A null
            // model, a null LiveData or a null value hides it with GONE.
            boolean hasAvatarViewSource = (viewModelAvatarViewSource != null ? (String) viewModelAvatarViewSource.getValue() : null) != null;
            if ((dirtyFlags & 0x31L) != 0) {
                dirtyFlags |= hasAvatarViewSource ? 0x200L : 0x100L;
            }
            if (!hasAvatarViewSource) {
                avatarViewVisibility = View.GONE;
            } else {
                avatarViewVisibility = View.VISIBLE;
            }
        } else {
            // Placeholder only: setVisibility below runs under the same 0x31 mask, so this value
            // never reaches the view.
            avatarViewVisibility = 0;
        }
        if ((dirtyFlags & 0x32L) != 0) {
            LiveData viewModelBadgeVisible;
            if (viewModel != null) {
                viewModelBadgeVisible = viewModel.getCertified();
            } else {
                viewModelBadgeVisible = null;
            }
            updateLiveDataRegistration(1, viewModelBadgeVisible);
            // safeUnbox turns a null Boolean into false, so a missing model, LiveData or value
            // hides the badge.
            boolean badgeVisible = ViewDataBinding.safeUnbox(viewModelBadgeVisible != null ? (Boolean) viewModelBadgeVisible.getValue() : null);
            if ((dirtyFlags & 0x32L) != 0) {
                dirtyFlags |= badgeVisible ? 0x80L : 0x40L;
            }
            if (!badgeVisible) {
                badgeVisibility = View.GONE;
            } else {
                badgeVisibility = View.VISIBLE;
            }
        } else {
            badgeVisibility = 0;
        }
        if ((dirtyFlags & 0x34L) != 0) {
            LiveData viewModelTitle;
            if (viewModel != null) {
                viewModelTitle = viewModel.getAgeText();
            } else {
                viewModelTitle = null;
            }
            // Slot 2 tracks the age-text LiveData, whose value becomes titleText's text; a null
            // value is passed on to setText as null.
            updateLiveDataRegistration(2, viewModelTitle);
            if (viewModelTitle != null) {
                title = (String) viewModelTitle.getValue();
            } else {
                title = null;
            }
        } else {
            title = null;
        }
        if ((dirtyFlags & 0x38L) != 0) {
            LiveData viewModelUsername;
            if (viewModel != null) {
                viewModelUsername = viewModel.getUsername();
            } else {
                viewModelUsername = null;
            }
            // Slot 3 tracks the username LiveData, handled the same way as the title.
            updateLiveDataRegistration(3, viewModelUsername);
            if (viewModelUsername != null) {
                username = (String) viewModelUsername.getValue();
            } else {
                username = null;
            }
        } else {
            username = null;
        }
    } else {
        // Reached only when no bit in 0x3f is set. These defaults are never applied because each
        // setter below checks a subset of those bits.
        badgeVisibility = 0;
        username = null;
        avatarViewVisibility = 0;
        title = null;
    }

    // Listeners are attached only on a full pass (0x20), that is, after construction or
    // invalidateAll. They can stay in place across model changes because each one reads mViewModel
    // at tap time.
    if ((dirtyFlags & 0x20L) != 0) {
        this.btnFirst.setOnClickListener(clickListener7);
        this.btnSecond.setOnClickListener(clickListener5);
        this.btnThird.setOnClickListener(clickListener10);
        this.btnFourth.setOnClickListener(clickListener4);
        this.btnFifth.setOnClickListener(clickListener9);
        this.btnImageFirst.setOnClickListener(clickListener3);
        this.btnSixth.setOnClickListener(clickListener6);
        this.btnImageSecond.setOnClickListener(clickListener1);
        this.btnSeventh.setOnClickListener(clickListener8);
        this.avatarView.setOnClickListener(clickListener11);
        this.imgAvatar.setOnClickListener(clickListener2);
    }
    // Each view is updated only when its own mask matched, so a username change touches
    // usernameView alone.
    if ((dirtyFlags & 0x31L) != 0) {
        this.avatarView.setVisibility(avatarViewVisibility);
    }
    if ((dirtyFlags & 0x34L) != 0) {
        // TextViewBindingAdapter.setText returns early when the new text matches the current one,
        // so an unchanged value does not reset the view.
        TextViewBindingAdapter.setText(this.titleText, title);
    }
    if ((dirtyFlags & 0x38L) != 0) {
        TextViewBindingAdapter.setText(this.usernameView, username);
    }
    if ((dirtyFlags & 0x32L) != 0) {
        this.badgeView.setVisibility(badgeVisibility);
    }
  }
}
