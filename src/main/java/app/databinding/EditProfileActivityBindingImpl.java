/*
 * Binds the edit-profile screen to an EditProfileViewModel. Three LiveData values (loading,
 * profile and certified text) feed the progress bar, the profile fields, the two privacy toggles
 * and the certification label. Each LiveData change raises its own dirty bit through
 * onFieldChange, setViewModel raises 0x8 and invalidateAll raises 0x10, and executeBindings
 * recomputes only the sections whose mask meets a set bit. Input flows the other way: seven
 * listener objects, each built with a numeric source id, call onClick or onCheckedChanged here,
 * and those forward to the model when one is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import callback.CheckedChangeListener;
import callback.ClickListener;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.entity.ProfileSelf;
import editprofile.EditProfileViewModel;
import mobi.zalmerix.smax.BR;

/**
 * Binds the privacy settings layout to an EditProfileViewModel; it also acts as the click and
 * checked callback target, telling sources apart by their numeric ids.
 */
public class EditProfileActivityBindingImpl extends EditProfileActivityBinding implements ClickListener.ClickCallback, CheckedChangeListener.CheckedHandler {
  /**
   * The layout includes no other binding layouts.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes =
    null;

  /**
   * Maps view ids that have no binding expression to fixed slots 11 to 21 in the bindings array.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Each id must match a slot whose cast in the private constructor expects that view type; for
    // example, slot 13 is cast to Spinner.
    sViewsWithIds.put(R.id.spnStatus, 11);
    sViewsWithIds.put(R.id.spnHereFor, 12);
    sViewsWithIds.put(R.id.spnHeight, 13);
    sViewsWithIds.put(R.id.txtWeight, 14);
    sViewsWithIds.put(R.id.spnWeight, 15);
    sViewsWithIds.put(R.id.llCertification, 16);
    sViewsWithIds.put(R.id.txtWhoCanSendMeMessages, 17);
    sViewsWithIds.put(R.id.llOnlyCertifiedProfiles, 18);
    sViewsWithIds.put(R.id.txtOnlyCertifiedProfiles, 19);
    sViewsWithIds.put(R.id.llVideoCalls, 20);
    sViewsWithIds.put(R.id.txtVideoCall, 21);
  }

  // 0x1: loading, 0x2: profile, 0x4: certified text, 0x8: view model, 0x10: everything
  private long dirtyFlags = -1L;
  /**
   * ProgressBar and privacyContainer stay private because the base class exposes no field for
   * them.
   */
  @NonNull
  private final ProgressBar progressBar;
  @NonNull
  private final FrameLayout privacyContainer;
  /**
   * Each listener pairs this binding with a source id from the constructor, and that id picks the
   * case in onClick or onCheckedChanged.
   */
  private final View.OnClickListener profileClickListener;
  private final CompoundButton.OnCheckedChangeListener profileCheckedListener;
  private final View.OnClickListener statusClickListener;
  private final CompoundButton.OnCheckedChangeListener statusCheckedListener;
  private final View.OnClickListener hereForClickListener;
  private final View.OnClickListener weightClickListener;
  private final View.OnClickListener certifiedClickListener;

  public EditProfileActivityBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 22 is the size of the bindings array, covering slots 0 to 21, so it must grow if a new slot
    // index is added.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
  }
  private EditProfileActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 3 is the number of observed LiveData fields, local ids 0 to 2, which match the cases in
    // onFieldChange and the flags 0x1, 0x2 and 0x4.
    super(bindingComponent, root, 3
        , (LinearLayout) bindings[9]
        , (FrameLayout) bindings[2]
        , (FrameLayout) bindings[1]
        , (EditText) bindings[3]
        , (LinearLayout) bindings[16]
        , (LinearLayout) bindings[18]
        , (LinearLayout) bindings[20]
        , (CoordinatorLayout) bindings[0]
        , (Spinner) bindings[13]
        , (Spinner) bindings[12]
        , (Spinner) bindings[11]
        , (Spinner) bindings[15]
        , (ToggleButton) bindings[7]
        , (ToggleButton) bindings[8]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        , (TextView) bindings[19]
        , (TextView) bindings[21]
        , (TextView) bindings[14]
        , (TextView) bindings[17]
        );
    // Clearing the tags of bound views marks them as already processed, so the layout tag values
    // are not used.
    this.weightLayout.setTag(null);
    this.hereForLayout.setTag(null);
    this.statusLayout.setTag(null);
    this.textUsername.setTag(null);
    this.progressBar = (ProgressBar) bindings[10];
    this.progressBar.setTag(null);
    this.privacyContainer = (FrameLayout) bindings[4];
    this.privacyContainer.setTag(null);
    this.layoutMain.setTag(null);
    this.switchPrivacy.setTag(null);
    this.switchAcceptVideoCall.setTag(null);
    this.labelActivationStars.setTag(null);
    this.textProfileSectionInfos.setTag(null);
    setRootTag(root);
    // listeners
    profileClickListener = new ClickListener(this, 4);
    profileCheckedListener = new CheckedChangeListener(this, 5);
    statusClickListener = new ClickListener(this, 1);
    statusCheckedListener = new CheckedChangeListener(this, 6);
    hereForClickListener = new ClickListener(this, 2);
    weightClickListener = new ClickListener(this, 7);
    certifiedClickListener = new ClickListener(this, 3);
    // Runs last so the first binding pass sees every field and listener already assigned.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only the "everything" bit 0x10; every mask in executeBindings includes it, so all
        // sections rebind and all listeners are reattached.
        dirtyFlags = 16;
    }
    // The rebind is only scheduled, so several invalidations before it runs collapse into one
    // pass.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Any nonzero bit, including a flag set by a LiveData change, means a binding pass is still
    // owed.
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable EditProfileViewModel ViewModel) {
    // The model is stored before the 0x8 flag is raised, so the scheduled pass reads the new
    // instance and re-registers all three LiveData sources.
    this.mViewModel = ViewModel;
    synchronized(this) {
      dirtyFlags |= 0x8L;
    }
    // Announces property id 5 to listeners on this binding, then requests one rebind for the new
    // model.
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Each cast expects a LiveData, which holds because executeBindings registers only
        // LiveData in slots 0 to 2.
        return onChangeViewModelLoading((androidx.lifecycle.LiveData) object, fieldId);
      case 1 :
        return onChangeViewModelProfile((androidx.lifecycle.LiveData) object, fieldId);
      case 2 :
        return onChangeViewModelCertifiedText((androidx.lifecycle.LiveData) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelLoading(androidx.lifecycle.LiveData SelfStatus, int fieldId) {
    // Only field id 0, a whole-value change, marks the binding dirty; any other id is ignored.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelProfile(androidx.lifecycle.LiveData SelfDescription, int fieldId) {
    // Same rule as the loading handler, for bit 0x2.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelCertifiedText(androidx.lifecycle.LiveData SelfCertified, int fieldId) {
    // Same rule again, for bit 0x4.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  /**
   * Reads mViewModel at click time, so a click with no model set is dropped without error; ids 5
   * and 6 never reach this method, since they belong to the checked listeners.
   */
  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        EditProfileViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // Reached from statusLayout.
          viewModel.onStatusClick();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        EditProfileViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // Reached from hereForLayout.
          viewModel.onHereForClick();
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        EditProfileViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // Reached from privacyContainer, whose listener carries id 3.
          viewModel.openCertification();
        }
        break;
      }
      case 4: {
        // localize variables for thread safety
        EditProfileViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // Reached by tapping textProfileSectionInfos, the description text.
          viewModel.showDescriptionDialog();
        }
        break;
      }
      case 7: {
        // localize variables for thread safety
        EditProfileViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // Reached from weightLayout, which is visible only when the last profile pass found the
          // profile not certified.
          viewModel.onWeightClick();
        }
        break;
      }
    }
  }
  /**
   * Receives the new checked state as callbackArg_1 and forwards it unchanged; ids other than 5
   * and 6 are ignored.
   */
  @Override
  public final void onCheckedChanged(int sourceId, CompoundButton callbackArg_0, boolean callbackArg_1) {
    switch(sourceId) {
      case 5: {
        // localize variables for thread safety
        boolean viewModelJavaLangObjectNull = false;
        EditProfileViewModel viewModel = mViewModel;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // Driven by switchPrivacy.
          viewModel.updateAcceptMessagesOnlyFromCertified(callbackArg_1);
        }
        break;
      }
      case 6: {
        // localize variables for thread safety
        boolean viewModelJavaLangObjectNull = false;
        EditProfileViewModel viewModel = mViewModel;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // Driven by switchAcceptVideoCall.
          viewModel.updateAcceptVideoCalls(callbackArg_1);
        }
        break;
      }
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only viewModel is a variable of this layout; any other id returns false with no side
    // effects.
    if (BR.viewModel == variableId) {
      setViewModel((EditProfileViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The flags are copied and reset under the lock, so a change that arrives during this pass
    // sets new bits and triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // Read once, so every section in this pass uses the same model instance even if setViewModel
    // runs meanwhile.
    EditProfileViewModel viewModel = mViewModel;
    String selfDescription;
    String certifiedText;
    int progressVisibility;
    boolean onlyCertified;
    int notCertifiedVisibility;
    boolean videoCalls;
    String selfUsername;

    // 0x1f is the union of all input bits; with none set, every value falls back to its default
    // and no view is touched below.
    if ((dirtyFlags & 0x1fL) != 0) {
        notCertifiedVisibility = View.GONE;
        // 0x19 is 0x1 | 0x8 | 0x10: recompute loading when the loading data, the model or
        // everything changed.
        if ((dirtyFlags & 0x19L) != 0) {
            LiveData viewModelLoading;
            if (viewModel != null) {
                viewModelLoading = viewModel.getLoading();
            } else {
                viewModelLoading = null;
            }
            // Registering slot 0 subscribes to the new LiveData and drops the old one; a null
            // argument only unsubscribes.
            updateLiveDataRegistration(0, viewModelLoading);
            // A null LiveData or null value unboxes to false, which hides the progress bar.
            boolean loading = ViewDataBinding.safeUnbox(viewModelLoading != null ? (Boolean) viewModelLoading.getValue() : null);
            if ((dirtyFlags & 0x19L) != 0) {
                // Bits 0x80 and 0x100 record which branch was taken; none of the view updates
                // below test them.
                dirtyFlags |= loading ? 0x100L : 0x80L;
            }
            if (!loading) {
                progressVisibility = View.GONE;
            } else {
                progressVisibility = View.VISIBLE;
            }
        } else {
            // 0 is only a placeholder; the progress bar is not updated when this branch runs.
            progressVisibility = 0;
        }
        // 0x1a is 0x2 | 0x8 | 0x10; the profile section also feeds the toggles, username and
        // description.
        if ((dirtyFlags & 0x1aL) != 0) {
            LiveData viewModelSelf;
            if (viewModel != null) {
                viewModelSelf = viewModel.getProfile();
            } else {
                viewModelSelf = null;
            }
            // Slot 1 follows the profile LiveData; its change handler sets 0x2, which falls inside
            // this section's mask.
            updateLiveDataRegistration(1, viewModelSelf);
            ProfileSelf self;
            if (viewModelSelf != null) {
                self = (ProfileSelf) viewModelSelf.getValue();
            } else {
                self = null;
            }
            boolean certified;
            boolean acceptMessagesOnlyFromCertified;
            boolean acceptVideoCalls;
            // Without a profile, the text fields are cleared and both toggles are unchecked.
            if (self != null) {
                // All five values are read from the same ProfileSelf snapshot taken from getValue
                // above.
                certified = self.isCertified();
                acceptMessagesOnlyFromCertified = self.getAcceptMessagesOnlyFromCertified();
                acceptVideoCalls = self.getAcceptVideoCalls();
                selfUsername = self.getUsername();
                selfDescription = self.getDescription();
            } else {
                selfDescription = null;
                selfUsername = null;
                certified = false;
                acceptMessagesOnlyFromCertified = false;
                acceptVideoCalls = false;
            }
            // certified and the two accept flags are already primitives here, so these three calls
            // pass the values through unchanged.
            boolean selfCertified = ViewDataBinding.safeUnbox(certified);
            onlyCertified = ViewDataBinding.safeUnbox(acceptMessagesOnlyFromCertified);
            videoCalls = ViewDataBinding.safeUnbox(acceptVideoCalls);
            if ((dirtyFlags & 0x1aL) != 0) {
                // 0x20 and 0x40 only record the branch taken; no later mask tests them.
                dirtyFlags |= selfCertified ? 0x40L : 0x20L;
            }
            // notCertifiedVisibility starts as GONE, so weightLayout is shown only for a loaded
            // profile that is not certified.
            if (!selfCertified) {
                // Trace: a null profile leaves certified false, so this branch runs too and a
                // missing profile also shows weightLayout; only a certified profile skips it and
                // keeps GONE.
                notCertifiedVisibility = View.VISIBLE;
            }
        } else {
            selfDescription = null;
            selfUsername = null;
            onlyCertified = false;
            // This 0 is a placeholder; weightLayout is not updated in the same pass, because its
            // block needs 0x1a.
            notCertifiedVisibility = 0;
            videoCalls = false;
        }
        // 0x1c is 0x4 | 0x8 | 0x10.
        if ((dirtyFlags & 0x1cL) != 0) {
            // Only this section reads the certified text, so a certified-text change leaves the
            // profile views alone.
            LiveData viewModelCertifiedText;
            if (viewModel != null) {
                viewModelCertifiedText = viewModel.getCertifiedText();
            } else {
                viewModelCertifiedText = null;
            }
            // Slot 2 tracks the certified text; a change sets 0x4 and reruns only this section and
            // the label update.
            updateLiveDataRegistration(2, viewModelCertifiedText);
            if (viewModelCertifiedText != null) {
                certifiedText = (String) viewModelCertifiedText.getValue();
            } else {
                certifiedText = null;
            }
        } else {
            // This null is never shown, since the label is updated only under the same 0x1c mask.
            certifiedText = null;
        }
    } else {
        // With no input bit set, these defaults are assigned only to satisfy definite assignment,
        // and none of them reaches a view.
        certifiedText = null;
        selfUsername = null;
        selfDescription = null;
        onlyCertified = false;
        videoCalls = false;
        progressVisibility = 0;
        notCertifiedVisibility = 0;
    }

    // Runs under the same mask that computed these values, so no view receives a default that was
    // never derived.
    if ((dirtyFlags & 0x1aL) != 0) {
        this.weightLayout.setVisibility(notCertifiedVisibility);
        TextViewBindingAdapter.setText(this.textUsername, selfUsername);
        // Worked example: a profile with acceptVideoCalls true and acceptMessagesOnlyFromCertified
        // false checks switchAcceptVideoCall and unchecks switchPrivacy.
        CompoundButtonBindingAdapter.setChecked(this.switchPrivacy, onlyCertified);
        CompoundButtonBindingAdapter.setChecked(this.switchAcceptVideoCall, videoCalls);
        TextViewBindingAdapter.setText(this.textProfileSectionInfos, selfDescription);
    }
    // Listeners are attached only when everything is invalidated, since their instances never
    // change.
    if ((dirtyFlags & 0x10L) != 0) {
        this.weightLayout.setOnClickListener(weightClickListener);
        this.hereForLayout.setOnClickListener(hereForClickListener);
        this.statusLayout.setOnClickListener(statusClickListener);
        this.privacyContainer.setOnClickListener(certifiedClickListener);
        // No attribute-change listener is passed, so the binding never writes the toggle state
        // back itself; the model learns of it only through the checked listener.
        CompoundButtonBindingAdapter.setListeners(this.switchPrivacy, profileCheckedListener, null);
        CompoundButtonBindingAdapter.setListeners(this.switchAcceptVideoCall, statusCheckedListener, null);
        // A tap on the description text reaches onClick with id 4, which opens the description
        // dialog.
        this.textProfileSectionInfos.setOnClickListener(profileClickListener);
    }
    if ((dirtyFlags & 0x19L) != 0) {
        // Example: loading becomes true, the handler sets 0x1, 0x1 & 0x19 is nonzero, and the bar
        // is set VISIBLE while the profile views stay untouched.
        this.progressBar.setVisibility(progressVisibility);
    }
    if ((dirtyFlags & 0x1cL) != 0) {
        // Sets the label from the certified text LiveData; a null value is passed on as is.
        TextViewBindingAdapter.setText(this.labelActivationStars, certifiedText);
    }
  }
}
