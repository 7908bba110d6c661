/*
 * Concrete binding for the match alert screen. It links the presenter's LiveData to the message
 * field and sends four click targets to presenter methods. setPresenter and LiveData changes set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the lock, rereads getSendEnabled and getMessageInput, re-registers their observers and
 * updates only the affected view properties. Text typed into messageEdit flows back into
 * getMessageInput through an inverse binding listener, which makes the text binding two-way.
 */
package app.databinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickListener;
import matchalert.MatchAlertPresenter;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Implements ClickListener.ClickCallback, so every click listener created here routes through onClick
 * with its numeric source id.
 */
public class MatchAlertActivityBindingImpl extends MatchAlertActivityBinding implements ClickListener.ClickCallback {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views that have an id but no bound expression take slots 6 to 15. Slots 0 to 5 are the
        // tagged views whose tags the constructor clears.
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.imgProfile, 6);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.maintText, 7);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.llMessage, 8);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.clickMask, 9);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.llIndicator, 10);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtDoubleSmax, 11);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.love2, 12);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.love1, 13);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.inspirationHint, 14);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.appCompatImageView2, 15);
    }
    // views
    private final android.widget.ImageView secondaryImage;
    // listeners
    private final android.view.View.OnClickListener clickListener1;
    private final android.view.View.OnClickListener clickListener2;
    private final android.view.View.OnClickListener clickListener3;
    private final android.view.View.OnClickListener clickListener4;

    public MatchAlertActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // 16 slots: 0 to 5 for tagged views and 6 to 15 for the id entries above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private MatchAlertActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // 2 observed local fields: slot 0 watches getSendEnabled and slot 1 watches
        // getMessageInput, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15], (android.widget.Button) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2], (android.view.View) bindings[9]
            , (android.widget.EditText) bindings[1], (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6], (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[10], (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[13], (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[7], (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]);
        // Clears the binding tags that mapBindings used to locate these views.
        this.sendButton.setTag(null);
        this.closeButton.setTag(null);
        this.messageEdit.setTag(null);
        this.avatarImage.setTag(null);
        // secondaryImage comes from slot 3. The abstract class has no public field for it, so it
        // is kept only here.
        this.secondaryImage = (android.widget.ImageView) bindings[3];
        this.secondaryImage.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        clickListener1 = new ClickListener(this, 1);
        clickListener4 = new ClickListener(this, 4);
        clickListener2 = new ClickListener(this, 2);
        clickListener3 = new ClickListener(this, 3);
        // Marks everything dirty so the first executeBindings pass installs the listeners and
        // reads the presenter.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 8L is flag 3, the catch-all flag. It alone triggers listener setup, and because 0x8
            // lies inside both the 0xd and 0xe masks it also forces both LiveData branches to run.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only fieldId 0 sets flag 0. Returning true tells the base class to request a rebind, and any
     * other id is ignored.
     */
    private boolean onChangeEnabledState(androidx.lifecycle.MutableLiveData<Boolean> EnabledState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same as above but for the message text, setting flag 1 (0x2).
     */
    private boolean onChangeTextState(androidx.lifecycle.MutableLiveData<String> TextState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that executeBindings passed to updateLiveDataRegistration.
        // Unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeEnabledState((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeTextState((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }


    @Override
    public void setPresenter(MatchAlertPresenter Presenter) {
        // Flag 2 (0x4) lies inside both 0xd and 0xe, so the next pass looks up and observes the
        // LiveData of the new presenter.
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        // Schedules the binding pass instead of updating views inside this call.
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns true only for BR.presenter. Any other id is rejected without side effects.
        if (BR.presenter == variableId) {
            setPresenter((MatchAlertPresenter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means changes that arrive during this pass
        // set fresh bits and cause a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean presenterSendEnabledGetValue = false;
        // Read once into a local so the whole pass works against one presenter even if
        // setPresenter runs meanwhile.
        MatchAlertPresenter presenter = mPresenter;
        java.lang.String presenterMessageInputGetValue = null;

        // 0xf covers flags 0 to 3. Any one of them requires reading the presenter.
        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd is flags 0, 2 and 3: the enabled LiveData changed, the presenter changed, or a
            // full rebind is due.
            if ((dirtyFlags & 0xdL) != 0) {
                androidx.lifecycle.LiveData<Boolean> presenterSendEnabled = null;
                if (presenter != null) {
                    // read presenter.getSendEnabled()
                    presenterSendEnabled = presenter.getSendEnabled();
                }
                // Moves slot 0's observer to the current LiveData. Passing null drops the previous
                // registration.
                updateLiveDataRegistration(0, presenterSendEnabled);

                // safeUnbox turns a missing LiveData or a null value into false. Example: before
                // the presenter posts anything, the result is false and messageEdit is disabled.
                presenterSendEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(presenterSendEnabled != null ? presenterSendEnabled.getValue() : null);
            }
            // 0xe is flags 1, 2 and 3: the text changed, the presenter changed, or a full rebind
            // is due.
            if ((dirtyFlags & 0xeL) != 0) {
                androidx.lifecycle.LiveData<String> presenterMessageInput1 = null;
                if (presenter != null) {
                    // read presenter.getMessageInput()
                    presenterMessageInput1 = presenter.getMessageInput();
                }
                updateLiveDataRegistration(1, presenterMessageInput1);

                // When there is no presenter or no LiveData, the value stays null and setText
                // below receives null.
                if (presenterMessageInput1 != null) {
                    // read presenter.getMessageInput().getValue()
                    presenterMessageInputGetValue = presenterMessageInput1.getValue();
                }
            }
        }
        // Listeners are installed only on a full rebind because they do not depend on the
        // presenter. onClick reads mPresenter at click time instead.
        if ((dirtyFlags & 0x8L) != 0) {
            this.sendButton.setOnClickListener(clickListener3);
            this.closeButton.setOnClickListener(clickListener1);
            // Installs a watcher whose only role is to call messageEditandroidTextAttrChanged on
            // each text change.
            TextViewBindingAdapter.setTextWatcher(this.messageEdit, null, null, null, messageEditandroidTextAttrChanged);
            this.avatarImage.setOnClickListener(clickListener4);
            this.secondaryImage.setOnClickListener(clickListener2);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // TextViewBindingAdapter.setText skips the update when the text already matches. This
            // stops the inverse listener and this line from feeding each other in a loop.
            TextViewBindingAdapter.setText(this.messageEdit, presenterMessageInputGetValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // The send-enabled value sets messageEdit's enabled state here. Example: LiveData
            // holding true enables it, and null or false disables it.
            this.messageEdit.setEnabled(presenterSendEnabledGetValue);
        }
    }
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // The local copy ensures the null check and the call see the same presenter.
        MatchAlertPresenter presenter = mPresenter;

        // Each case matches an id given to a ClickListener in the constructor. An id without a
        // case does nothing.
        switch(sourceId) {
            case 1: {
                if (presenter != null) {
                    presenter.onCloseClicked();
                }
                break;
            }
            case 4: {
                if (presenter != null) {
                    presenter.onAvatarClicked();
                }
                break;
            }
            case 2: {
                if (presenter != null) {
                    presenter.onSecondaryClicked();
                }
                break;
            }
            case 3: {
                if (presenter != null) {
                    presenter.onSendClicked();
                }
                break;
            }
        }
    }
    // writes the edited text back into presenter.getMessageInput()
    private androidx.databinding.InverseBindingListener messageEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Writing this text into the MutableLiveData triggers onChangeTextState and a rebind.
            // setText then finds equal text and leaves the cursor alone.
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(messageEdit);
            MatchAlertPresenter presenter = mPresenter;
            // If either the presenter or its input LiveData is missing, the typed text is not
            // stored anywhere.
            if (presenter != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> presenterMessageInput = presenter.getMessageInput();
                if (presenterMessageInput != null) {
                    presenterMessageInput.setValue(callbackArg_0);
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presenter.getSendEnabled()
        flag 1 (0x2L): presenter.getMessageInput()
        flag 2 (0x4L): presenter
        flag 3 (0x8L): null
    flag mapping end*/
}
