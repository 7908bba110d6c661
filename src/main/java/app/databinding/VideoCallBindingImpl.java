/*
 * Drives the video call screen from a VideoCallViewModel. Three LiveData values, read through
 * getLoudspeakerOn, getStatusText and getUsername, feed the visibility of six views and the text
 * of two, and five views send clicks back to view-model actions. Observed changes and setViewModel
 * set bits in mDirtyFlags under the lock and request a rebind. executeBindings then takes the bits
 * and reruns only the branches whose masks they touch. The listeners are created once in the
 * constructor and attached only on a full invalidation, while LiveData registrations are renewed
 * on each pass that reads them.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import mobi.zalmerix.Smax.R;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

public class VideoCallBindingImpl extends VideoCallBinding implements callback.ClickListener.ClickCallback {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Views with ids but no expressions take slots 8 to 10; slots 0 to 7 hold the views the layout
   * tags for binding.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.fullScreenImageView, 8);
    sViewsWithIds.put(R.id.thumbVideoView, 9);
    sViewsWithIds.put(R.id.thumbImageView, 10);
  }
  private final android.view.View.OnClickListener mCallback4;
  private final android.view.View.OnClickListener mCallback1;
  private final android.view.View.OnClickListener mCallback5;
  private final android.view.View.OnClickListener mCallback3;
  private final android.view.View.OnClickListener mCallback2;
  public VideoCallBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The array has 11 slots: the tagged views at 0 to 7 and the id-mapped views at 8 to 10.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private VideoCallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 3 reserves local field ids 0, 1 and 2 for the loudspeakerOn, statusText and username
    // LiveData, in the same order that onFieldChange switches on.
    super(bindingComponent, root, 3
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[8]
        , (org.webrtc.SurfaceViewRenderer) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.ImageView) bindings[10]
        , (org.webrtc.SurfaceViewRenderer) bindings[9]
        );
    this.imageViewFirst.setTag(null);
    this.imageViewSecond.setTag(null);
    this.fullScreenVideoView.setTag(null);
    this.hangUpImageView.setTag(null);
    this.loudspeakerImageView.setTag(null);
    this.rootLayout.setTag(null);
    this.statusTextView.setTag(null);
    this.textView.setTag(null);
    setRootTag(root);
    // Each listener gets this binding as its ClickCallback and a source id that selects a case in
    // onClick.
    mCallback4 = new callback.ClickListener(this, 4);
    mCallback1 = new callback.ClickListener(this, 1);
    mCallback5 = new callback.ClickListener(this, 5);
    mCallback3 = new callback.ClickListener(this, 3);
    mCallback2 = new callback.ClickListener(this, 2);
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
        // Bit 0x10 is part of every mask that executeBindings tests (0x1f, 0x19, 0x1a, 0x1c and
        // 0x10), so this bit alone forces every branch.
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int mLocalFieldId, Object object, int mLocalFieldFlags) {
    // A change at local field 0 marks bit 0x1, field 1 marks bit 0x2 and field 2 marks bit 0x4;
    // any other id is not handled and returns false.
    switch (mLocalFieldId) {
        case 0 :
            return onChangeViewModelLoudspeakerOn((androidx.lifecycle.LiveData) object, mLocalFieldFlags);
        case 1 :
            return onChangeViewModelStatusText((androidx.lifecycle.LiveData) object, mLocalFieldFlags);
        case 2 :
            return onChangeViewModelUsername((androidx.lifecycle.LiveData) object, mLocalFieldFlags);
    }
    return false;
  }
  private boolean onChangeViewModelLoudspeakerOn(androidx.lifecycle.LiveData ViewModelLocalState, int fieldId) {
    // LiveData changes arrive with field id 0; the two handlers below make the same check.
    if (fieldId == 0) {
        synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
        return true;
    }
    return false;
  }
  private boolean onChangeViewModelStatusText(androidx.lifecycle.LiveData ViewModelStatusText, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
        return true;
    }
    return false;
  }
  private boolean onChangeViewModelUsername(androidx.lifecycle.LiveData ViewModelUsername, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
        return true;
    }
    return false;
  }

  @Override
  public void setViewModel(app.videocall.VideoCallViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized (this) {
        // Bit 0x8 is in the 0x19, 0x1a and 0x1c masks, so a new view model rereads all three
        // LiveData values and moves each registration to the new instance.
        mDirtyFlags |= 0x8L;
    }
    // id of the viewModel property
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public final void onClick(int sourceId, View view) {
    // Cases 1 to 5 call toggleLoudspeaker, notifyDisconnect, toggleVideo, toggleAudio and
    // switchCamera in turn; with no view model set, a click does nothing.
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        // viewModel
        app.videocall.VideoCallViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.toggleLoudspeaker();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        // viewModel
        app.videocall.VideoCallViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.notifyDisconnect();
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        // viewModel
        app.videocall.VideoCallViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.toggleVideo();
        }
        break;
      }
      case 4: {
        // localize variables for thread safety
        // viewModel
        app.videocall.VideoCallViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.toggleAudio();
        }
        break;
      }
      case 5: {
        // localize variables for thread safety
        // viewModel
        app.videocall.VideoCallViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.switchCamera();
        }
        break;
      }
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only the viewModel id is accepted. A value of the wrong type fails the cast, and any other
    // id returns false.
    if (BR.viewModel == variableId) {
      setViewModel((app.videocall.VideoCallViewModel) variable);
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
        dirtyFlags = mDirtyFlags;
        // Taking and zeroing the flags in one locked step lets a change that arrives mid-pass set
        // new bits and schedule another pass, rather than be dropped.
        mDirtyFlags = 0;
    }
    int androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValueViewVISIBLEViewGONE = 0;
    java.lang.String usernameValue = null;
    app.videocall.VideoCallViewModel viewModel = mViewModel;
    LiveData statusText = null;
    LiveData localState = null;
    LiveData username = null;
    java.lang.String statusTextGetValue = null;
    java.lang.Boolean localStateGetValue = null;
    boolean androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValue = false;

    // The 0x1f mask covers every input bit, so a pass with none of them set skips all reads. For
    // example, if only statusText changes, the flags are 0x2. Then 0x2 & 0x19 is 0, 0x2 & 0x1a is
    // 0x2 and 0x2 & 0x1c is 0, so only statusText is reread and textView's text is the only view
    // update.
    if ((dirtyFlags & 0x1fL) != 0) {


        if ((dirtyFlags & 0x19L) != 0) {

                if (viewModel != null) {
                    // read viewModel.localState
                    localState = viewModel.getLoudspeakerOn();
                }
                // Registering, even with null, replaces whatever LiveData was observed at id 0, so
                // a cleared or swapped view model stops reporting from the old one.
                updateLiveDataRegistration(0, localState);


                // safeUnbox maps null to false. So a missing view model, a missing LiveData or a
                // missing value hides all six views, and true shows them.
                if (localState != null) {
                    // read viewModel.localState.getValue()
                    localStateGetValue = (java.lang.Boolean) localState.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.localState.getValue())
                androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValue = ViewDataBinding.safeUnbox(localStateGetValue);
            // Bits 0x20 and 0x40 only note the chosen branch in the local copy; neither overlaps a
            // mask tested later, so they change no outcome.
            if((dirtyFlags & 0x19L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValue) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.localState.getValue()) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValueViewVISIBLEViewGONE = (androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

                if (viewModel != null) {
                    // read viewModel.statusText
                    statusText = viewModel.getStatusText();
                }
                // Id 1 belongs to statusText; a null here unregisters the earlier LiveData.
                updateLiveDataRegistration(1, statusText);


                if (statusText != null) {
                    // read viewModel.statusText.getValue()
                    statusTextGetValue = (java.lang.String) statusText.getValue();
                }
        }
        if ((dirtyFlags & 0x1cL) != 0) {

                if (viewModel != null) {
                    // read viewModel.username
                    username = viewModel.getUsername();
                }
                // Id 2 belongs to username and is registered the same way.
                updateLiveDataRegistration(2, username);


                if (username != null) {
                    // read viewModel.username.getValue()
                    usernameValue = (java.lang.String) username.getValue();
                }
        }
    }

    // Runs on mask 0x1c, that is, on a username change, a new view model or a full invalidation.
    if ((dirtyFlags & 0x1cL) != 0) {

        TextViewBindingAdapter.setText(this.statusTextView, usernameValue);
    }
    // All six views share one visibility value, so they appear and disappear together.
    if ((dirtyFlags & 0x19L) != 0) {

        this.imageViewFirst.setVisibility(androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValueViewVISIBLEViewGONE);
        this.imageViewSecond.setVisibility(androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValueViewVISIBLEViewGONE);
        this.hangUpImageView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValueViewVISIBLEViewGONE);
        this.loudspeakerImageView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValueViewVISIBLEViewGONE);
        this.statusTextView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValueViewVISIBLEViewGONE);
        this.textView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxLocalStateGetValueViewVISIBLEViewGONE);
    }
    // imageViewFirst sends id 3, imageViewSecond sends 4, fullScreenVideoView sends 1,
    // hangUpImageView sends 2 and loudspeakerImageView sends 5. The listeners read mViewModel at
    // click time, so a new view model needs no rewiring.
    if ((dirtyFlags & 0x10L) != 0) {
        this.imageViewFirst.setOnClickListener(mCallback3);
        this.imageViewSecond.setOnClickListener(mCallback4);
        this.fullScreenVideoView.setOnClickListener(mCallback1);
        this.hangUpImageView.setOnClickListener(mCallback2);
        this.loudspeakerImageView.setOnClickListener(mCallback5);
    }
    // Runs on mask 0x1a, that is, on a statusText change, a new view model or a full invalidation.
    if ((dirtyFlags & 0x1aL) != 0) {

        TextViewBindingAdapter.setText(this.textView, statusTextGetValue);
    }
  }
  /**
   * Holds all ones until the constructor's invalidateAll sets it to 0x10.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
        flag 0 (0x1L): viewModel.localState
        flag 1 (0x2L): viewModel.statusText
        flag 2 (0x4L): viewModel.username
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
        flag 5 (0x20L): viewModel.localState.getValue() ? View.VISIBLE : View.GONE
        flag 6 (0x40L): viewModel.localState.getValue() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
