/*
 * Drives the chat screen from one ChatViewModel. Nineteen LiveData values set text, visibility and
 * enabled state, fifteen views forward clicks to view model methods, and typed text flows back
 * into the message LiveData. setViewModel or invalidateAll sets a high dirty bit and requests a
 * rebind. executeBindings then takes the bits under the lock, re-reads each matching LiveData,
 * moves its observer registration, and writes only the views tied to that bit. When an observed
 * LiveData changes, onFieldChange routes its localFieldId to a small method that sets one bit,
 * which starts the same cycle.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickListener;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.ui.chat.ChatViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Binding for the chat screen layout. It shows the state of the ChatViewModel held in viewModel
 * and sends clicks and the edited message text back to it. Each click listener passes an integer
 * id to onClick, which maps it to a view model method.
 */
public class ChatActivityBindingImpl extends ChatActivityBinding implements ClickListener.ClickCallback {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids of views without a binding tag, each with its slot in the bindings array. The slots must
     * match the casts in the private constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.rootView, 33);
        sViewsWithIds.put(R.id.listViewChat, 34);
        sViewsWithIds.put(R.id.txtAcceptOnlyFromCertified, 35);
        sViewsWithIds.put(R.id.txtHint, 36);
        sViewsWithIds.put(R.id.vBottomBackround, 37);
        sViewsWithIds.put(R.id.vEdtTopMargin, 38);
        sViewsWithIds.put(R.id.appCompatImageView2, 39);
        sViewsWithIds.put(R.id.audioMessageHint, 40);
        sViewsWithIds.put(R.id.btnDeleteChat, 41);
        sViewsWithIds.put(R.id.btnBlock, 42);
        sViewsWithIds.put(R.id.btnReport, 43);
        sViewsWithIds.put(R.id.videoCallHint, 44);
        sViewsWithIds.put(R.id.appCompatImageView3, 45);
        sViewsWithIds.put(R.id.hintIcon, 46);
        sViewsWithIds.put(R.id.hintLabel, 47);
        sViewsWithIds.put(R.id.recordLabel, 48);
        sViewsWithIds.put(R.id.recordLabelHidden, 49);
        sViewsWithIds.put(R.id.txtGoToCertification, 50);
    }

    /**
     * Built once in the constructor and attached only on a full rebind, so the same objects stay
     * on their views for the life of the binding.
     */
    private final View.OnClickListener mAttachClickListener;
    private final View.OnClickListener mTitleClickListener;
    private final View.OnClickListener mPhotoClickListener;
    private final View.OnClickListener mCancelClickListener;
    private final View.OnClickListener mEmojiClickListener;
    private final View.OnClickListener mOptionsClickListener;
    private final View.OnClickListener mMenuClickListener;
    private final View.OnClickListener mFooterClickListener;
    private final View.OnClickListener mGalleryClickListener;
    private final View.OnClickListener mSendClickListener;
    private final View.OnClickListener mConfirmClickListener;
    private final View.OnClickListener mHeaderClickListener;
    private final View.OnClickListener mShowClickListener;
    private final View.OnClickListener mHideClickListener;
    private final View.OnClickListener mMoreClickListener;
    // Writes the edited message text back into the view model (two-way binding).
    private InverseBindingListener mTextAttrChanged = new InverseBindingListener() {

        @Override
        public void onChange() {

            // Takes the field's text as a String at the moment of the change.
            String txt = TextViewBindingAdapter.getTextString(inputField);

            // Reads the current view model on each change, so a view model set later through
            // setViewModel is used without registering the watcher again.
            ChatViewModel viewModel = ChatActivityBindingImpl.this.viewModel;

            if ( viewModel != null ) {
                // A missing view model or a null MutableLiveData drops the typed text without
                // error.
                MutableLiveData strFlag = viewModel.getMessageText();

                if ( strFlag != null ) {
                    // Writing the value fires the observer registered under id 6, which sets bit
                    // 64. The pass that follows sets this same text into inputField.
                    strFlag.setValue(txt);

                }

            }

        }

    };
    /**
     * Dirty bits. Bits 0-18 mark one observed field each, matching the localFieldId used in
     * updateLiveDataRegistration and onFieldChange. Bit 19 (524288) marks a new view model. Bit 20
     * (1048576) marks a full rebind. Each mask in executeBindings is one field bit plus bits 19
     * and 20. For example, 1572865 = 1048576 + 524288 + 1 covers canSend. So a new view model or
     * invalidateAll refreshes every field. All reads and writes happen under synchronized(this),
     * because change callbacks and rebinds can come from different threads.
     */
    private long mDirtyFlags = -1L;

    public ChatActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Maps the inflated layout into 51 slots. Views with a binding tag fill the low indices
        // and the ids in sViewsWithIds fill 33-50. The casts in the private constructor depend on
        // these indices.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }

    private ChatActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 19 is the number of observed fields, one per localFieldId 0-18 handled in onFieldChange.
        // The order of the views must match the parameter order of ChatActivityBinding's
        // constructor.
        super(bindingComponent, root, 19, (AppCompatImageView) bindings[39], (AppCompatImageView) bindings[45], (ConstraintLayout) bindings[40], (ImageView) bindings[17], (AppCompatImageView) bindings[42], (AppCompatImageView) bindings[41], (ImageView) bindings[14], (ImageView) bindings[16], (AppCompatImageView) bindings[19], (ImageView) bindings[15], (AppCompatImageView) bindings[13], (AppCompatImageView) bindings[43], (ImageButton) bindings[12], (AppCompatImageView) bindings[6], (AppCompatImageView) bindings[4], (AppCompatImageView) bindings[5], (AppCompatEditText) bindings[11], (AppCompatImageView) bindings[20], (AppCompatImageView) bindings[22], (AppCompatImageView) bindings[28], (AppCompatImageView) bindings[24], (AppCompatImageView) bindings[23], (AppCompatImageView) bindings[27], (AppCompatImageView) bindings[26], (ConstraintLayout) bindings[18], (ListView) bindings[34], (LinearLayout) bindings[9], (ProgressBar) bindings[8], (CoordinatorLayout) bindings[0], (LinearLayout) bindings[33], (ConstraintLayout) bindings[29], (TextView) bindings[35], (TextView) bindings[7], (TextView) bindings[31], (TextView) bindings[30], (TextView) bindings[10], (TextView) bindings[36], (TextView) bindings[1], (TextView) bindings[21], (TextView) bindings[25], (TextView) bindings[32], (ConstraintLayout) bindings[37], (View) bindings[38], (View) bindings[2], (View) bindings[3], (ConstraintLayout) bindings[44], (AppCompatImageView) bindings[46], (TextView) bindings[47], (TextView) bindings[48], (TextView) bindings[49], (TextView) bindings[50]);
        // Clears the tags used only to find the views during mapping.
        this.btnAttach.setTag(null);
        this.btnEmoji.setTag(null);
        this.btnGallery.setTag(null);
        this.btnMenu.setTag(null);
        this.btnPhoto.setTag(null);
        this.onlineIndicator.setTag(null);
        this.btnSend.setTag(null);
        this.btnMore.setTag(null);
        this.btnHide.setTag(null);
        this.btnShow.setTag(null);
        this.inputField.setTag(null);
        this.selectionIcon.setTag(null);
        this.selectionCheck.setTag(null);
        this.mutedIcon.setTag(null);
        this.reportedIcon.setTag(null);
        this.selectionMark.setTag(null);
        this.optionsIcon.setTag(null);
        this.optionsArrow.setTag(null);
        this.loadingLayout.setTag(null);
        this.inputContainer.setTag(null);
        this.progressBar.setTag(null);
        this.coordinatorRoot.setTag(null);
        this.pendingLayout.setTag(null);
        this.txtVideoCall.setTag(null);
        this.txtTitle.setTag(null);
        this.txtConfirm.setTag(null);
        this.cancelLabel.setTag(null);
        this.txtHeader.setTag(null);
        this.txtOptions.setTag(null);
        this.txtSubtitle.setTag(null);
        this.txtFooter.setTag(null);
        this.deletedOverlay.setTag(null);
        this.audioCallOverlay.setTag(null);
        // The root is tagged only after all the view tags above are cleared.
        setRootTag(root);
        // The integer passed to each ClickListener picks the case in onClick. Ids 2 and 3 both
        // lead to toggleExpanded.
        this.mHideClickListener = new ClickListener(this, 2);
        // Each listener is assigned before invalidateAll below, so the pass it schedules finds all
        // fifteen non-null.
        this.mTitleClickListener = new ClickListener(this, 14);
        this.mAttachClickListener = new ClickListener(this, 10);
        this.mFooterClickListener = new ClickListener(this, 15);
        this.mShowClickListener = new ClickListener(this, 3);
        this.mMenuClickListener = new ClickListener(this, 11);
        this.mPhotoClickListener = new ClickListener(this, 8);
        this.mOptionsClickListener = new ClickListener(this, 12);
        this.mGalleryClickListener = new ClickListener(this, 9);
        this.mConfirmClickListener = new ClickListener(this, 13);
        this.mSendClickListener = new ClickListener(this, 6);
        this.mHeaderClickListener = new ClickListener(this, 1);
        this.mEmojiClickListener = new ClickListener(this, 7);
        this.mMoreClickListener = new ClickListener(this, 4);
        this.mCancelClickListener = new ClickListener(this, 5);
        // Schedules the first full bind, so listeners are attached even before a view model is
        // set.
        invalidateAll();
    }

    /**
     * Called through onFieldChange when the observed value with localFieldId 0 changes. It returns
     * true only for fieldId 0, the whole-value change, after marking its own dirty bit. Any other
     * fieldId returns false and schedules no rebind. The other onFieldChangedN methods follow the
     * same pattern, with bit N.
     */
    private boolean onChangeViewModelSendEnabled(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 1, bit 2. A change here leads only to progressBar's visibility being recomputed.
     */
    private boolean onChangeViewModelLoading(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 10, bit 1024. Refreshes only the text of txtHeader.
     */
    private boolean onChangeViewModelBlockButtonText(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1024;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 11, bit 2048. Refreshes only the visibility of inputContainer.
     */
    private boolean onChangeViewModelInputEnabled(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2048;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 12, bit 4096. Refreshes the visibility of optionsIcon, optionsArrow, txtOptions
     * and txtSubtitle together.
     */
    private boolean onChangeViewModelCanRecord(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4096;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 13, bit 8192. Refreshes btnSend's visibility, separately from its enabled state
     * under bit 1.
     */
    private boolean onChangeViewModelSendVisible(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 8192;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 14, bit 16384. Refreshes only txtVideoCall's visibility.
     */
    private boolean onChangeViewModelVideoCallAllowed(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 16384;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 15, bit 32768. Refreshes only audioCallOverlay's visibility.
     */
    private boolean onChangeViewModelOnlineNotReachable(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 32768;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 16, bit 65536. Refreshes only pendingLayout's visibility.
     */
    private boolean onChangeViewModelShowPictureTip(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 65536;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 17, bit 131072. Refreshes only deletedOverlay's visibility.
     */
    private boolean onChangeViewModelBlockedVisible(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 131072;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 18, the last one, bit 262144. Refreshes the three selection views together.
     */
    private boolean onChangeViewModelCanSendText(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 262144;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 2, bit 4. Refreshes only reportedIcon's visibility.
     */
    private boolean onChangeViewModelRecordingToggle(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 3, bit 8. Refreshes only the text of txtTitle.
     */
    private boolean onChangeViewModelUsername(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 8;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 4, bit 16. Refreshes only loadingLayout's visibility.
     */
    private boolean onChangeViewModelHintVisible(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 16;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 5, bit 32. Refreshes only the text of txtSubtitle.
     */
    private boolean onChangeViewModelTimerText(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 32;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 6, bit 64. Refreshes the text of inputField, the same LiveData that typing
     * writes into.
     */
    private boolean onChangeViewModelMessageText(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 64;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 7, bit 128. Refreshes only onlineIndicator's visibility.
     */
    private boolean onChangeViewModelOnlineFlag(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 128;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 8, bit 256. Refreshes only mutedIcon's visibility.
     */
    private boolean onChangeViewModelRecordVisible(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 256;
                }
                return true;
            default:
                return false;

        }

    }

    /**
     * Local field 9, bit 512. Refreshes the visibility of btnHide and btnShow together.
     */
    private boolean onChangeViewModelExpanded(LiveData liveData, int fieldId) {

        switch (fieldId) {

            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 512;
                }
                return true;
            default:
                return false;

        }

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // localFieldId is the first argument that executeBindings gives to
        // updateLiveDataRegistration. The ids here and there must stay in step, or a change would
        // mark the wrong bit. Unknown ids return false, so no rebind is requested.
        switch (localFieldId) {

            case 0:
                return onChangeViewModelSendEnabled((LiveData) object, fieldId);
            case 1:
                return onChangeViewModelLoading((LiveData) object, fieldId);
            case 2:
                return onChangeViewModelRecordingToggle((LiveData) object, fieldId);
            case 3:
                return onChangeViewModelUsername((LiveData) object, fieldId);
            case 4:
                return onChangeViewModelHintVisible((LiveData) object, fieldId);
            case 5:
                return onChangeViewModelTimerText((LiveData) object, fieldId);
            case 6:
                return onChangeViewModelMessageText((LiveData) object, fieldId);
            case 7:
                return onChangeViewModelOnlineFlag((LiveData) object, fieldId);
            case 8:
                return onChangeViewModelRecordVisible((LiveData) object, fieldId);
            case 9:
                return onChangeViewModelExpanded((LiveData) object, fieldId);
            case 10:
                return onChangeViewModelBlockButtonText((LiveData) object, fieldId);
            case 11:
                return onChangeViewModelInputEnabled((LiveData) object, fieldId);
            case 12:
                return onChangeViewModelCanRecord((LiveData) object, fieldId);
            case 13:
                return onChangeViewModelSendVisible((LiveData) object, fieldId);
            case 14:
                return onChangeViewModelVideoCallAllowed((LiveData) object, fieldId);
            case 15:
                return onChangeViewModelOnlineNotReachable((LiveData) object, fieldId);
            case 16:
                return onChangeViewModelShowPictureTip((LiveData) object, fieldId);
            case 17:
                return onChangeViewModelBlockedVisible((LiveData) object, fieldId);
            case 18:
                return onChangeViewModelCanSendText((LiveData) object, fieldId);
            default:
                return false;

        }

    }

    @Override
    public void setViewModel(ChatViewModel viewModel) {
        // Stored before the flag is set, so the rebind this triggers reads the new view model. A
        // null view model is allowed. Every field then falls back to null or false, and clicks do
        // nothing.
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 19 is part of every field mask, so swapping the view model re-reads and
            // re-registers all 19 observed values.
            this.mDirtyFlags |= 524288L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public final void onClick(int i, View view) {

        // Reads this.viewModel when the click happens, not when the listener was built, so clicks
        // follow the current view model and do nothing while it is null. The ids come from the
        // listeners made in the constructor, one per view.
        switch (i) {

            case 1:
                ChatViewModel viewModel = this.viewModel;

                // Id 1 comes from txtHeader, whose text is the value of getBlockButtonText.
                if ( viewModel != null ) {
                    viewModel.unblockOrBlockDialog();
                }

                return;
            case 2:
                ChatViewModel chatViewModel = this.viewModel;

                if ( chatViewModel != null ) {
                    chatViewModel.toggleExpanded();
                }

                return;
            case 3:
                ChatViewModel chatViewModel2 = this.viewModel;

                if ( chatViewModel2 != null ) {
                    chatViewModel2.toggleExpanded();
                }

                return;
            // Id 4 comes from btnMore, so that button starts onVideoCallClick.
            case 4:
                ChatViewModel chatViewModel3 = this.viewModel;

                if ( chatViewModel3 != null ) {
                    chatViewModel3.onVideoCallClick();
                }

                return;
            // Id 5 comes from cancelLabel and stops a recording.
            case 5:
                ChatViewModel chatViewModel4 = this.viewModel;

                if ( chatViewModel4 != null ) {
                    chatViewModel4.stopRecording();
                }

                return;
            case 6:
                ChatViewModel chatViewModel5 = this.viewModel;

                // Id 6 comes from btnSend. A disabled btnSend delivers no clicks, and its enabled
                // state follows getSendEnabled.
                if ( chatViewModel5 != null ) {
                    chatViewModel5.onSendClick();
                }

                return;
            case 7:
                ChatViewModel chatViewModel6 = this.viewModel;

                if ( chatViewModel6 != null ) {
                    chatViewModel6.showInspirations();
                }

                return;
            case 8:
                ChatViewModel chatViewModel7 = this.viewModel;

                if ( chatViewModel7 != null ) {
                    // Id 8 comes from btnPhoto, and id 9 below from btnGallery.
                    chatViewModel7.onTakePictureClick();
                }

                return;
            case 9:
                ChatViewModel chatViewModel8 = this.viewModel;

                if ( chatViewModel8 != null ) {
                    chatViewModel8.onPickPictureClick();
                }

                return;
            // Id 10 comes from btnAttach.
            case 10:
                ChatViewModel chatViewModel9 = this.viewModel;

                if ( chatViewModel9 != null ) {
                    chatViewModel9.onShareLocationClick();
                }

                return;
            // Id 11 comes from btnMenu.
            case 11:
                ChatViewModel chatViewModel10 = this.viewModel;

                if ( chatViewModel10 != null ) {
                    chatViewModel10.requestPrivatePictures();
                }

                return;
            // Id 12 comes from txtOptions, which canRecord can hide, and then it receives no
            // clicks.
            case 12:
                ChatViewModel chatViewModel11 = this.viewModel;

                if ( chatViewModel11 != null ) {
                    chatViewModel11.reportAbuseOrPicture();
                }

                return;
            // Id 13 comes from txtConfirm.
            case 13:
                ChatViewModel chatViewModel12 = this.viewModel;

                if ( chatViewModel12 != null ) {
                    chatViewModel12.confirmDeleteMessages();
                }

                return;
            // Id 14 comes from txtTitle, the view that shows getUsername.
            case 14:
                ChatViewModel chatViewModel13 = this.viewModel;

                if ( chatViewModel13 != null ) {
                    chatViewModel13.openProfile();
                }

                return;
            // Id 15 comes from txtFooter.
            case 15:
                ChatViewModel chatViewModel14 = this.viewModel;

                if ( chatViewModel14 != null ) {
                    chatViewModel14.onCertifyClick();
                }

                return;
            // An id with no case does nothing.
            default:
                return;

        }

    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // viewModel is the only variable. Any other id returns false and leaves the binding
        // unchanged.
        if (BR.viewModel == variableId) {
            setViewModel((ChatViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {

        // Each local holds a value computed in the first block and written in the setter block
        // further down. A local only matters on a pass whose mask for it is set.
        boolean canSendB;
        int visShowBtn, visDeleted, visOnline, visSendBtn, visMuted, visHideBtn, visVideoCall, visAudioCall, visPending, visReported, visSelected, visOptions, visProgress, visInput, visLoading;
        String titleText, timerTextValue, messageTextValue, blockButtonTextValue;

        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Takes and clears the flags in one locked step. A change that arrives while the
            // bindings below run then sets fresh bits and is picked up by the next pass instead of
            // being lost.
            this.mDirtyFlags = 0L;
        }

        // Read once, so the whole pass works on one view model even if setViewModel runs
        // meanwhile. That call sets bit 19 again for the next pass.
        ChatViewModel viewModel = this.viewModel;

        // 2097151 is 2^21 - 1, which covers bits 0-20. If none of them is set, the else branch
        // below gives every local a default, and no setter further down runs either.
        if ( (dirtyFlags & 2097151L) != 0L ) {

            // Each block below re-reads one LiveData only when its own bit, bit 19 or bit 20 is
            // set. updateLiveDataRegistration moves the observer for that localFieldId to the
            // current LiveData, or drops it when the value is null. A change to it later comes
            // back through onFieldChange with the same id.
            if ( (dirtyFlags & 1572865L) != 0L ) {

                // Example: after setViewModel the flags are 524288. 524288 & 1572865 is non-zero,
                // so getSendEnabled is read and registered under id 0, and btnSend and inputField
                // are enabled or disabled by its value.
                LiveData canSend = viewModel != null ? viewModel.getSendEnabled() : null;
                updateLiveDataRegistration(0, canSend);

                // safeUnbox turns a missing view model, a missing LiveData or a null value into
                // false. The send button and the editor are then disabled.
                canSendB = ViewDataBinding.safeUnbox( canSend != null ? (Boolean) canSend.getValue() : null );

            } else {
                // When a field's mask is clear, the fallback in its else branch is never written,
                // because the matching setter below tests the same mask. This holds for every else
                // branch in this block.
                canSendB = false;
            }

            if ( (dirtyFlags & 1572866L) != 0L ) {

                LiveData loading = viewModel != null ? viewModel.getLoading() : null;
                updateLiveDataRegistration(1, loading);

                boolean loadingB = ViewDataBinding.safeUnbox( loading != null ? (Boolean) loading.getValue() : null );

                if ( (dirtyFlags & 1572866L) != 0L ) {

                    if ( loadingB ) {
                        dirtyFlags |= 17179869184L;
                    } else {
                        dirtyFlags |= 8589934592L;
                    }
                }

                // Visibility values follow android.view.View. 0 is VISIBLE, 4 is INVISIBLE and 8
                // is GONE. A true flag shows the view and false or null removes it from the
                // layout.
                if ( loadingB ) {
                    visProgress = 0;
                } else {
                    // Example: getLoading holding false gives 8, so progressBar is GONE. Holding
                    // true gives 0, and a null view model gives 8 as well.
                    visProgress = 8;
                }
            } else {
                visProgress = 0;
            }

            if ( (dirtyFlags & 1572868L) != 0L ) {

                LiveData recordingToggle = viewModel != null ? viewModel.getRecordingToggle() : null;
                updateLiveDataRegistration(2, recordingToggle);

                boolean recordingToggleB = ViewDataBinding.safeUnbox( recordingToggle != null ? (Boolean) recordingToggle.getValue() : null );

                if ( (dirtyFlags & 1572868L) != 0L ) {

                    if ( recordingToggleB ) {
                        dirtyFlags |= 1125899906842624L;
                    } else {
                        dirtyFlags |= 562949953421312L;
                    }
                }

                if ( recordingToggleB ) {
                    visReported = 0;
                } else {
                    // recordingToggle drives reportedIcon: true shows it, and false or null makes
                    // it GONE.
                    visReported = 8;
                }
            } else {
                visReported = 0;
            }

            if ( (dirtyFlags & 1572872L) != 0L ) {

                LiveData title = viewModel != null ? viewModel.getUsername() : null;
                updateLiveDataRegistration(3, title);

                // A plain cast with no unboxing, so a missing view model, LiveData or value puts
                // null into txtTitle.
                titleText = title != null ? (String) title.getValue() : null;

            } else {
                titleText = null;
            }

            if ( (dirtyFlags & 1572880L) != 0L ) {

                LiveData hintVisible = viewModel != null ? viewModel.getHintVisible() : null;
                updateLiveDataRegistration(4, hintVisible);

                boolean hintVisibleB = ViewDataBinding.safeUnbox( hintVisible != null ? (Boolean) hintVisible.getValue() : null );

                if ( (dirtyFlags & 1572880L) != 0L ) {

                    if ( hintVisibleB ) {
                        dirtyFlags |= 281474976710656L;
                    } else {
                        dirtyFlags |= 140737488355328L;
                    }
                }

                if ( hintVisibleB ) {
                    visLoading = 0;
                } else {
                    // hintVisible drives loadingLayout: false or null makes it GONE.
                    visLoading = 8;
                }
            } else {
                visLoading = 0;
            }

            if ( (dirtyFlags & 1572896L) != 0L ) {

                LiveData timerText = viewModel != null ? viewModel.getTimerText() : null;
                updateLiveDataRegistration(5, timerText);

                // Shown in txtSubtitle. That view's visibility is set separately by canRecord.
                timerTextValue = timerText != null ? (String) timerText.getValue() : null;

            } else {
                timerTextValue = null;
            }

            if ( (dirtyFlags & 1572928L) != 0L ) {

                // The same MutableLiveData that mTextAttrChanged writes into, registered under id
                // 6 so typed text comes back through onFieldChange.
                LiveData messageText = viewModel != null ? viewModel.getMessageText() : null;
                updateLiveDataRegistration(6, messageText);

                messageTextValue = messageText != null ? (String) messageText.getValue() : null;

            } else {
                messageTextValue = null;
            }

            if ( (dirtyFlags & 1572992L) != 0L ) {

                LiveData isOnline = viewModel != null ? viewModel.getOnlineFlag() : null;
                updateLiveDataRegistration(7, isOnline);

                boolean isOnlineB = ViewDataBinding.safeUnbox( isOnline != null ? (Boolean) isOnline.getValue() : null );

                if ( (dirtyFlags & 1572992L) != 0L ) {

                    if ( isOnlineB ) {
                        dirtyFlags |= 268435456L;
                    } else {
                        dirtyFlags |= 134217728L;
                    }
                }

                if ( isOnlineB ) {
                    visOnline = 0;
                } else {
                    // onlineFlag drives onlineIndicator: false or null makes it GONE.
                    visOnline = 8;
                }
            } else {
                visOnline = 0;
            }

            if ( (dirtyFlags & 1573120L) != 0L ) {

                LiveData recordVisible = viewModel != null ? viewModel.getRecordVisible() : null;
                updateLiveDataRegistration(8, recordVisible);

                boolean recordVisibleB = ViewDataBinding.safeUnbox( recordVisible != null ? (Boolean) recordVisible.getValue() : null );

                if ( (dirtyFlags & 1573120L) != 0L ) {

                    if ( recordVisibleB ) {
                        dirtyFlags |= 4194304L;
                    } else {
                        dirtyFlags |= 2097152L;
                    }
                }

                if ( recordVisibleB ) {
                    visMuted = 0;
                } else {
                    // recordVisible drives mutedIcon: false or null makes it GONE.
                    visMuted = 8;
                }
            } else {
                visMuted = 0;
            }

            if ( (dirtyFlags & 1573376L) != 0L ) {

                LiveData expanded = viewModel != null ? viewModel.getExpanded() : null;
                updateLiveDataRegistration(9, expanded);

                boolean expandedB = ViewDataBinding.safeUnbox( expanded != null ? (Boolean) expanded.getValue() : null );

                if ( (dirtyFlags & 1573376L) != 0L ) {

                    if ( expandedB ) {
                        dirtyFlags |= 4402341478400L;
                    } else {
                        dirtyFlags |= 2201170739200L;
                    }
                }

                if ( expandedB ) {
                    visHideBtn = 0;
                } else {
                    visHideBtn = 8;
                }

                // One flag drives both toggle buttons in opposite directions, so exactly one of
                // btnHide and btnShow is visible after a refresh. Both use the visibility-toggle
                // click handler.
                if ( expandedB ) {
                    visShowBtn = 8;
                } else {
                    visShowBtn = 0;
                }
            } else {
                visHideBtn = 0;
                visShowBtn = 0;
            }

            if ( (dirtyFlags & 1573888L) != 0L ) {

                LiveData blockButtonText = viewModel != null ? viewModel.getBlockButtonText() : null;
                updateLiveDataRegistration(10, blockButtonText);

                // The text for txtHeader, the view whose click calls unblockOrBlockDialog.
                blockButtonTextValue = blockButtonText != null ? (String) blockButtonText.getValue() : null;

            } else {
                blockButtonTextValue = null;
            }

            if ( (dirtyFlags & 1574912L) != 0L ) {

                LiveData inputEnabled = viewModel != null ? viewModel.getInputEnabled() : null;
                updateLiveDataRegistration(11, inputEnabled);

                boolean inputEnabledB = ViewDataBinding.safeUnbox( inputEnabled != null ? (Boolean) inputEnabled.getValue() : null );

                if ( (dirtyFlags & 1574912L) != 0L ) {

                    if ( inputEnabledB ) {
                        dirtyFlags |= 1099511627776L;
                    } else {
                        dirtyFlags |= 549755813888L;
                    }
                }

                if ( inputEnabledB ) {
                    visInput = 0;
                } else {
                    // inputEnabled drives the whole inputContainer: false or null makes it GONE,
                    // not just disabled.
                    visInput = 8;
                }
            } else {
                visInput = 0;
            }

            if ( (dirtyFlags & 1576960L) != 0L ) {

                LiveData canRecord = viewModel != null ? viewModel.getCanRecord() : null;
                updateLiveDataRegistration(12, canRecord);

                boolean canRecordB = ViewDataBinding.safeUnbox( canRecord != null ? (Boolean) canRecord.getValue() : null );

                if ( (dirtyFlags & 1576960L) != 0L ) {

                    if ( canRecordB ) {
                        dirtyFlags |= 67108864L;
                    } else {
                        dirtyFlags |= 33554432L;
                    }
                }

                if ( canRecordB ) {
                    visOptions = 0;
                } else {
                    // One value for four views, so the options row and the subtitle always share
                    // visibility.
                    visOptions = 8;
                }
            } else {
                visOptions = 0;
            }

            if ( (dirtyFlags & 1581056L) != 0L ) {

                LiveData sendVisible = viewModel != null ? viewModel.getSendVisible() : null;
                updateLiveDataRegistration(13, sendVisible);

                boolean sendVisibleB = ViewDataBinding.safeUnbox( sendVisible != null ? (Boolean) sendVisible.getValue() : null );

                if ( (dirtyFlags & 1581056L) != 0L ) {

                    if ( sendVisibleB ) {
                        dirtyFlags |= 16777216L;
                    } else {
                        dirtyFlags |= 8388608L;
                    }
                }

                // hidden state keeps the layout space (INVISIBLE)
                if ( sendVisibleB ) {
                    visSendBtn = 0;
                } else {
                    // Example: sendVisible false gives 4, so btnSend disappears but keeps its
                    // space. Its enabled state is set apart, from bit 0.
                    visSendBtn = 4;
                }
            } else {
                visSendBtn = 0;
            }

            if ( (dirtyFlags & 1589248L) != 0L ) {

                LiveData isVideoCall = viewModel != null ? viewModel.getVideoCallAllowed() : null;
                updateLiveDataRegistration(14, isVideoCall);

                boolean isVideoCallB = ViewDataBinding.safeUnbox( isVideoCall != null ? (Boolean) isVideoCall.getValue() : null );

                if ( (dirtyFlags & 1589248L) != 0L ) {

                    if ( isVideoCallB ) {
                        dirtyFlags |= 17592186044416L;
                    } else {
                        dirtyFlags |= 8796093022208L;
                    }
                }

                if ( isVideoCallB ) {
                    visVideoCall = 0;
                } else {
                    // videoCallAllowed drives txtVideoCall: false or null makes it GONE.
                    visVideoCall = 8;
                }
            } else {
                visVideoCall = 0;
            }

            if ( (dirtyFlags & 1605632L) != 0L ) {

                LiveData onlineNotReachable = viewModel != null ? viewModel.getOnlineNotReachable() : null;

                // Id 15. onlineNotReachable true shows audioCallOverlay, and false or null makes
                // it GONE.
                updateLiveDataRegistration(15, onlineNotReachable);

                boolean onlineNotReachableB = ViewDataBinding.safeUnbox( onlineNotReachable != null ? (Boolean) onlineNotReachable.getValue() : null );

                if ( (dirtyFlags & 1605632L) != 0L ) {

                    if ( onlineNotReachableB ) {
                        dirtyFlags |= 68719476736L;
                    } else {
                        dirtyFlags |= 34359738368L;
                    }
                }

                if ( onlineNotReachableB ) {
                    visAudioCall = 0;
                } else {
                    visAudioCall = 8;
                }
            } else {
                visAudioCall = 0;
            }

            if ( (dirtyFlags & 1638400L) != 0L ) {

                LiveData showPictureTip = viewModel != null ? viewModel.getShowPictureTip() : null;
                // Id 16. showPictureTip drives pendingLayout.
                updateLiveDataRegistration(16, showPictureTip);

                boolean showPictureTipB = ViewDataBinding.safeUnbox( showPictureTip != null ? (Boolean) showPictureTip.getValue() : null );

                if ( (dirtyFlags & 1638400L) != 0L ) {

                    if ( showPictureTipB ) {
                        dirtyFlags |= 274877906944L;
                    } else {
                        dirtyFlags |= 137438953472L;
                    }
                }

                if ( showPictureTipB ) {
                    visPending = 0;
                } else {
                    visPending = 8;
                }
            } else {
                visPending = 0;
            }

            if ( (dirtyFlags & 1703936L) != 0L ) {

                LiveData blockedVisible = viewModel != null ? viewModel.getBlockedVisible() : null;
                // Id 17. blockedVisible drives deletedOverlay.
                updateLiveDataRegistration(17, blockedVisible);

                boolean blockedVisibleB = ViewDataBinding.safeUnbox( blockedVisible != null ? (Boolean) blockedVisible.getValue() : null );

                if ( (dirtyFlags & 1703936L) != 0L ) {

                    if ( blockedVisibleB ) {
                        dirtyFlags |= 1073741824L;
                    } else {
                        dirtyFlags |= 536870912L;
                    }
                }

                if ( blockedVisibleB ) {
                    visDeleted = 0;
                } else {
                    visDeleted = 8;
                }

            } else {
                visDeleted = 0;
            }

            if ( (dirtyFlags & 1835008L) != 0L ) {

                LiveData canSendText = viewModel != null ? viewModel.getCanSendText() : null;
                // Id 18, whose mask 1835008 is 1572864 + 262144, the shared bits 19 and 20 plus
                // this field's bit 18.
                updateLiveDataRegistration(18, canSendText);

                boolean canSendTextB = ViewDataBinding.safeUnbox( canSendText != null ? (Boolean) canSendText.getValue() : null );

                if ( (dirtyFlags & 1835008L) != 0L ) {

                    if ( canSendTextB ) {
                        dirtyFlags |= 70368744177664L;
                    } else {
                        dirtyFlags |= 35184372088832L;
                    }
                }

                // Used for selectionIcon, selectionCheck and selectionMark together, so all three
                // always show or hide as one.
                visSelected = canSendTextB ? 0 : 8;
            } else {
                visSelected = 0;
            }

        } else {
            // Defaults used when nothing is dirty. The setters below are all gated by the same
            // flags, so these values are never written to a view.
            visSendBtn = 0;
            messageTextValue = null;
            visHideBtn = 0;
            canSendB = false;
            visShowBtn = 0;
            visOnline = 0;
            visSelected = 0;
            visMuted = 0;
            visReported = 0;
            visOptions = 0;
            visLoading = 0;
            visInput = 0;
            visProgress = 0;
            blockButtonTextValue = null;
            visPending = 0;
            visVideoCall = 0;
            visDeleted = 0;
            visAudioCall = 0;
            titleText = null;
            timerTextValue = null;
        }

        // Bit 20 only, so listeners and the text watcher are attached on a full rebind, not on
        // every field change. The listener objects are final and are created once in the
        // constructor.
        if ( (dirtyFlags & 1048576L) != 0L ) {
            ImageView attachImageView = this.btnAttach;
            attachImageView.setOnClickListener( this.mAttachClickListener );
            ImageView emojiImageView = this.btnEmoji;
            emojiImageView.setOnClickListener( this.mEmojiClickListener );
            ImageView galleryImageView = this.btnGallery;
            galleryImageView.setOnClickListener( this.mGalleryClickListener );
            AppCompatImageView menuAppCompatImageView = this.btnMenu;
            menuAppCompatImageView.setOnClickListener( this.mMenuClickListener );
            ImageView photoImageView = this.btnPhoto;
            photoImageView.setOnClickListener( this.mPhotoClickListener );
            ImageButton sendBtn = this.btnSend;
            sendBtn.setOnClickListener( this.mSendClickListener );
            AppCompatImageView moreAppCompatImageView = this.btnMore;
            moreAppCompatImageView.setOnClickListener( this.mMoreClickListener );
            AppCompatImageView hideAppCompatImageView = this.btnHide;
            hideAppCompatImageView.setOnClickListener( this.mHideClickListener );
            AppCompatImageView showAppCompatImageView = this.btnShow;
            showAppCompatImageView.setOnClickListener( this.mShowClickListener );
            AppCompatEditText messageEditText = this.inputField;
            // Registers mTextAttrChanged so typing in inputField is written back to the view
            // model.
            TextViewBindingAdapter.setTextWatcher(messageEditText, null, null, null, this.mTextAttrChanged);
            TextView titleTxtView = this.txtTitle;
            titleTxtView.setOnClickListener( this.mTitleClickListener );
            TextView confirmTxtView = this.txtConfirm;
            confirmTxtView.setOnClickListener( this.mConfirmClickListener );
            TextView cancelTxtView = this.cancelLabel;
            cancelTxtView.setOnClickListener( this.mCancelClickListener );
            TextView headerTxtView = this.txtHeader;
            headerTxtView.setOnClickListener( this.mHeaderClickListener );
            TextView optionsTxtView = this.txtOptions;
            optionsTxtView.setOnClickListener( this.mOptionsClickListener );
            TextView footerTxtView = this.txtFooter;
            footerTxtView.setOnClickListener( this.mFooterClickListener );
        }

        // The setters start here. Each runs only when its field's bit, bit 19 or bit 20 is set,
        // using the value computed above.
        if ( (dirtyFlags & 1572992L) != 0L ) {
            AppCompatImageView onlineAppCompatImageView = this.onlineIndicator;
            onlineAppCompatImageView.setVisibility( visOnline );
        }

        if ( (dirtyFlags & 1572865L) != 0L ) {
            ImageButton sendBtn2 = this.btnSend;
            // One value sets both views, so the send button and the text field are always enabled
            // or disabled together.
            sendBtn2.setEnabled( canSendB );
            AppCompatEditText messageEditText2 = this.inputField;
            messageEditText2.setEnabled( canSendB );
        }

        if ( (dirtyFlags & 1581056L) != 0L ) {
            ImageButton sendBtn3 = this.btnSend;
            // Visibility comes from bit 13 and the enabled state from bit 0, so each can change
            // without rewriting the other.
            sendBtn3.setVisibility( visSendBtn );
        }

        if ( (dirtyFlags & 1573376L) != 0L ) {
            AppCompatImageView hideAppCompatImageView2 = this.btnHide;
            // Written together from one flag, so a refresh never leaves both or neither of btnHide
            // and btnShow visible.
            hideAppCompatImageView2.setVisibility( visHideBtn );
            AppCompatImageView showAppCompatImageView2 = this.btnShow;
            showAppCompatImageView2.setVisibility( visShowBtn );
        }

        // inputField shows the same LiveData that mTextAttrChanged writes to, which makes the
        // message text a two-way binding. TextViewBindingAdapter handles the text that is set back
        // into the field.
        if ( (dirtyFlags & 1572928L) != 0L ) {
            AppCompatEditText messageEditText3 = this.inputField;
            TextViewBindingAdapter.setText( messageEditText3, messageTextValue );
        }

        if ( (dirtyFlags & 1835008L) != 0L ) {
            AppCompatImageView selectionIconView = this.selectionIcon;
            selectionIconView.setVisibility( visSelected );
            AppCompatImageView selectionCheckView = this.selectionCheck;
            selectionCheckView.setVisibility( visSelected );
            AppCompatImageView selectionMarkView = this.selectionMark;
            selectionMarkView.setVisibility( visSelected );
        }

        if ( (dirtyFlags & 1573120L) != 0L ) {
            AppCompatImageView mutedAppCompatImageView = this.mutedIcon;
            // mutedIcon takes the value computed from getRecordVisible.
            mutedAppCompatImageView.setVisibility( visMuted );
        }

        if ( (dirtyFlags & 1572868L) != 0L ) {
            AppCompatImageView reportedAppCompatImageView = this.reportedIcon;
            // reportedIcon takes the value computed from getRecordingToggle.
            reportedAppCompatImageView.setVisibility( visReported );
        }

        // The options visibility also hides txtSubtitle, not only the options views.
        if ( (dirtyFlags & 1576960L) != 0L ) {
            AppCompatImageView optionsIconView = this.optionsIcon;
            optionsIconView.setVisibility( visOptions );
            AppCompatImageView optionsArrowView = this.optionsArrow;
            optionsArrowView.setVisibility( visOptions );
            TextView optionsTxtView2 = this.txtOptions;
            optionsTxtView2.setVisibility( visOptions );
            TextView subtitleTxtView = this.txtSubtitle;
            subtitleTxtView.setVisibility( visOptions );
        }

        if ( (dirtyFlags & 1572880L) != 0L ) {
            ConstraintLayout loadingConstraintLayout = this.loadingLayout;
            // loadingLayout takes the value computed from getHintVisible.
            loadingConstraintLayout.setVisibility( visLoading );
        }

        if ( (dirtyFlags & 1574912L) != 0L ) {
            LinearLayout inputLinearLayout = this.inputContainer;
            inputLinearLayout.setVisibility( visInput );
        }

        if ( (dirtyFlags & 1572866L) != 0L ) {
            ProgressBar progress = this.progressBar;
            // progressBar takes the value computed from getLoading.
            progress.setVisibility( visProgress );
        }

        if ( (dirtyFlags & 1638400L) != 0L ) {
            ConstraintLayout pendingConstraintLayout = this.pendingLayout;
            pendingConstraintLayout.setVisibility( visPending );
        }

        if ( (dirtyFlags & 1589248L) != 0L ) {
            TextView videoCallTxtView = this.txtVideoCall;
            videoCallTxtView.setVisibility( visVideoCall );
        }

        if ( (dirtyFlags & 1572872L) != 0L ) {
            TextView titleTxtView2 = this.txtTitle;
            // txtTitle shows getUsername and also opens the profile on click.
            TextViewBindingAdapter.setText( titleTxtView2, titleText );
        }

        if ( (dirtyFlags & 1573888L) != 0L ) {
            TextView headerTxtView2 = this.txtHeader;
            // txtHeader shows getBlockButtonText.
            TextViewBindingAdapter.setText( headerTxtView2, blockButtonTextValue );
        }

        if ( (dirtyFlags & 1572896L) != 0L ) {
            TextView subtitleTxtView2 = this.txtSubtitle;
            // Only the text is set here. txtSubtitle's visibility comes from canRecord in the
            // options block above.
            TextViewBindingAdapter.setText( subtitleTxtView2, timerTextValue );
        }

        if ( (dirtyFlags & 1703936L) != 0L ) {
            View deletedView = this.deletedOverlay;
            // deletedOverlay takes the value computed from getBlockedVisible.
            deletedView.setVisibility( visDeleted );
        }

        if ( (dirtyFlags & 1605632L) != 0L ) {
            View audioCallView = this.audioCallOverlay;
            // audioCallOverlay takes the value computed from getOnlineNotReachable.
            audioCallView.setVisibility( visAudioCall );
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Also true right after construction, since invalidateAll leaves bit 20 set until the
            // first pass takes it.
            if ( this.mDirtyFlags != 0L ){
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the full-rebind bit. Every mask in executeBindings includes bit 20, so
            // this alone refreshes every field and also attaches the click listeners and the text
            // watcher.
            this.mDirtyFlags = 1048576L;
        }
        // Only asks for a pass. The views change when executeBindings runs.
        requestRebind();
    }

}
