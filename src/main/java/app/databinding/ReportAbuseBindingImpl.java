/*
 * Binds an abuse report screen, with an included bottom banner, to a ReportViewModel set through
 * setHandler. Four String LiveData values from the handler (profile id, comment, title,
 * description) are observed in slots 0 to 3 and shown in text views. The reason input is two-way:
 * edits go back into the comment LiveData through mTextCallback. The banner is a child binding,
 * and this class forwards invalidation, pending state, the lifecycle owner and execution to it, so
 * the two refresh together. The submit button calls sendReport on whichever handler is bound when
 * it is tapped.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickListener;

import report.ReportViewModel;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.BR;

/**
 * Binding for the abuse report screen. Bits 0x1, 0x2, 0x4 and 0x8 mark the profile id, comment,
 * title and description LiveData as dirty, 0x10 marks the handler, and 0x20 asks for a full
 * rebind.
 */
public class ReportAbuseBindingImpl extends ReportAbuseBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // There are 11 slots; the bottom banner include is placed in slot 7, inside the container
        // in slot 1.
        sIncludes = new IncludedLayouts(11);
        sIncludes.setIncludes(1, new String[] { "bottom_banner" }, new int[] { 7 }, new int[] { R.layout.bottom_banner });
        sViewsWithIds = new SparseIntArray();
        // These three views have no binding expression; they are found by id and placed in slots
        // 10, 9 and 8.
        sViewsWithIds.put(R.id.abuseTypeRadioGroup, 10);
        sViewsWithIds.put(R.id.textView3, 9);
        sViewsWithIds.put(R.id.txtTitle, 8);
    }

    @NonNull
    private final LinearLayout mContainer;
    /**
     * Every bit stays set until the constructor's invalidateAll replaces them with 0x20.
     */
    private long mDirtyFlags = -1L;

    public ReportAbuseBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // 11 must match the slot count given to IncludedLayouts and cover the highest slot, which
        // is 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    /**
     * The casts must agree with the layout: for example, bindings[6] is the submit button,
     * bindings[4] the reason input and bindings[0] the CoordinatorLayout root.
     */
    private ReportAbuseBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // 4 is the number of LiveData fields watched; they are registered as local ids 0 to 3 in
        // executeBindings.
        super(bindingComponent, root, 4, (android.widget.RadioGroup) bindings[10], (android.widget.Button) bindings[6], (android.widget.EditText) bindings[4], (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0], (android.widget.TextView) bindings[9], (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[8]);
        this.submitButton.setTag(null);
        this.reasonInput.setTag(null);
        this.mContainer = (LinearLayout) bindings[1];
        this.mContainer.setTag(null);
        // Slot 7 holds the banner's own binding object, which mapBindings creates for the include,
        // not a plain view.
        this.mBottomBanner = (BottomBannerBinding) bindings[7];
        // Registers the included banner so it takes part in this binding's lifecycle.
        setContainedBinding(this.mBottomBanner);
        this.coordinator.setTag(null);
        this.descriptionText.setTag(null);
        this.ticketText.setTag(null);
        this.footerText.setTag(null);
        setRootTag(root);
        // Callback id 1 is passed to onClick, which ignores it because there is only one click
        // action.
        mAbuseClickListener = new ClickListener(this, 1);
        // Must come after the banner field is assigned, because invalidateAll calls
        // mBottomBanner.invalidateAll and would throw on a null field.
        invalidateAll();
    }
    @Nullable
    private final BottomBannerBinding mBottomBanner;
    @Nullable
    private final android.view.View.OnClickListener mAbuseClickListener;
    /**
     * Two-way binding for the reason field. If the handler or its comment LiveData is null, the
     * edit isn't stored anywhere.
     */
    private InverseBindingListener mTextCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the edited text back into the handler's comment
            String reasonInputGetTextString = TextViewBindingAdapter.getTextString(reasonInput);
            ReportViewModel reportHandler = mReportHandler;
            if (reportHandler != null) {
                MutableLiveData<String> reportHandlerComment = reportHandler.getCommentText();
                if (reportHandlerComment != null) {
                    // This fires the slot 1 observer, and onChangeHandlerComment then sets bit 0x2
                    // and schedules a rebind.
                    reportHandlerComment.setValue(reasonInputGetTextString);
                }
            }
        }
    };

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flags are assigned, not ORed, because 0x20 is in every mask in executeBindings
            // and so already forces all updates.
            mDirtyFlags = 0x20L;
        }
        // The banner is invalidated too, so its views refresh together with this screen's.
        mBottomBanner.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included banner counts as pending for this binding.
        if (mBottomBanner.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * fieldId 0 means the LiveData value changed. Any other id is ignored and returns false, so no
     * rebind is scheduled.
     */
    private boolean onChangeHandlerComment(MutableLiveData<String> handlerComment, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandlerProfileId(MutableLiveData<String> handlerProfileId, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandlerTitle(MutableLiveData<String> handlerTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandlerDescription(MutableLiveData<String> handlerDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * The local field ids must match the slots passed to updateLiveDataRegistration: 0 profile id,
     * 1 comment, 2 title, 3 description.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHandlerProfileId((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeHandlerComment((MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangeHandlerTitle((MutableLiveData<String>) object, fieldId);
            case 3 :
                return onChangeHandlerDescription((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The banner needs the same owner, or its own LiveData bindings won't observe anything.
        mBottomBanner.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setHandler(@Nullable ReportViewModel Handler) {
        this.mReportHandler = Handler;
        synchronized (this) {
            // Setting a new handler dirties all four LiveData reads, since each mask includes
            // 0x10.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.handler is accepted; any other id returns false and changes nothing.
        if (BR.handler == variableId) {
            setHandler((ReportViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so all four reads in this pass come from the same handler.
        ReportViewModel reportHandler = this.mReportHandler;
        String reportHandlerTitleValue = null;
        String reportHandlerCommentValue = null;
        String reportHandlerDescriptionValue = null;
        MutableLiveData<String> reportHandlerTitle = null;
        String reportHandlerProfileIdValue = null;
        MutableLiveData<String> reportHandlerComment = null;
        MutableLiveData<String> reportHandlerProfileId = null;
        MutableLiveData<String> reportHandlerDescription = null;

        // 0x3f covers every input bit. Each inner mask combines one LiveData bit with the handler
        // bit 0x10 and the full-rebind bit 0x20; for example 0x31 means profile id, handler or
        // all.
        if ((dirtyFlags & 0x3fL) != 0) {
            // Example: after setHandler, flags is 0x10. 0x10 & 0x31 is non-zero, and so are 0x32,
            // 0x34 and 0x38, so all four values are read and shown, while the 0x20 test below
            // fails.
            if ((dirtyFlags & 0x31L) != 0) {
                if (reportHandler != null) {
                    reportHandlerProfileId = reportHandler.getProfileIdText();
                }
                // Registration runs even when the LiveData is null, which drops the observer on
                // the previous handler's LiveData.
                updateLiveDataRegistration(0, reportHandlerProfileId);
                if (reportHandlerProfileId != null) {
                    // A LiveData with no value leaves the local null, and setText then shows an
                    // empty field.
                    reportHandlerProfileIdValue = reportHandlerProfileId.getValue();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                if (reportHandler != null) {
                    reportHandlerComment = reportHandler.getCommentText();
                }
                updateLiveDataRegistration(1, reportHandlerComment);
                if (reportHandlerComment != null) {
                    reportHandlerCommentValue = reportHandlerComment.getValue();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                if (reportHandler != null) {
                    reportHandlerTitle = reportHandler.getTitleText();
                }
                updateLiveDataRegistration(2, reportHandlerTitle);
                if (reportHandlerTitle != null) {
                    reportHandlerTitleValue = reportHandlerTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {
                if (reportHandler != null) {
                    reportHandlerDescription = reportHandler.getDescriptionText();
                }
                updateLiveDataRegistration(3, reportHandlerDescription);
                if (reportHandlerDescription != null) {
                    reportHandlerDescriptionValue = reportHandlerDescription.getValue();
                }
            }
        }
        if ((dirtyFlags & 0x20L) != 0) {
            this.submitButton.setOnClickListener(mAbuseClickListener);
            // The listener and text watcher are attached only on a full rebind, because they don't
            // depend on the handler.
            TextViewBindingAdapter.setTextWatcher(this.reasonInput, null, null, null, mTextCallback);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // Writing the comment back sets the text on the input, and this fires mTextCallback
            // again. The adapter is expected to skip text that hasn't changed.
            TextViewBindingAdapter.setText(this.reasonInput, reportHandlerCommentValue);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // The profile id is shown in descriptionText and the description in footerText. This
            // mapping is easy to get wrong when editing.
            TextViewBindingAdapter.setText(this.descriptionText, reportHandlerProfileIdValue);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            TextViewBindingAdapter.setText(this.ticketText, reportHandlerTitleValue);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            TextViewBindingAdapter.setText(this.footerText, reportHandlerDescriptionValue);
        }
        // The included banner is bound after this binding's own views, in the same pass.
        ViewDataBinding.executeBindingsOn(mBottomBanner);
    }

    @SuppressWarnings("unused")
    @Override
    public final void onClick(int callbackId, android.view.View callbackArg_0) {
        // Clicks made before a handler is set do nothing.
        ReportViewModel reportHandler = mReportHandler;
        if (reportHandler != null) {
            // sendReport takes no arguments. A reason typed by the user has already reached the
            // comment LiveData through mTextCallback while a handler was bound.
            reportHandler.sendReport();
        }
    }
}
