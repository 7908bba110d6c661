/*
 * Keeps a feedback form and a FeedbackViewModel in step in both directions. A change to one of
 * three LiveData values, a new view model or invalidateAll raises bits in dirtyFlags under the
 * object's lock and requests a rebind. executeBindings then takes and clears those bits and
 * refreshes only the view groups whose masks they touch. User edits flow back through the
 * InverseBindingListener fields, which executeBindings attaches to the text fields and spinner on
 * a full rebind, and send-button clicks reach onClick through a ClickListener with id 1. The view
 * model field is shared by the listeners, onClick and executeBindings, and each reads it once into
 * a local before checking it for null.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.AdapterViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickListener;
import mobi.zalmerix.smax.ui.feedback.FeedbackViewModel;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Binds the feedback form layout to a FeedbackViewModel: text fields and the spinner write back
 * into the view model, and the view model's LiveData drives field text, spinner selection and
 * visibility. Dirty bits: 0x1 feedbackType LiveData, 0x2 sending LiveData, 0x4 feedback LiveData,
 * 0x8 view model replaced, 0x10 full rebind; 0x20 to 0x100 only record which branch of the sending
 * test was taken.
 */
public class FeedbackActivityBindingImpl extends FeedbackActivityBinding implements ClickListener.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Built once in the static block before any constructor runs, and shared by every instance;
     * mapBindings uses it to place views found by id into the bindings array.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps layout ids to slots in the bindings array; the slots must match the indices cast in
        // the private constructor, and 12 slots are mapped in total.
        sViewsWithIds = new android.util.SparseIntArray();
        // These id-found views take slots 9 to 11, after slots 0 to 8, so the constructor casts
        // bindings[9] to LinearLayout and bindings[10] and bindings[11] to TextView.
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.llFeedbackType, 9);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtFeedbackEmail, 10);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtFeedbackDescr, 11);
    }

    // views
    private final android.widget.TextView hintText;
    /**
     * frameLayout and hintText are kept in this class rather than the base binding;
     * executeBindings hides frameLayout while sending is true and shows hintText, and does the
     * reverse otherwise.
     */
    private final android.widget.FrameLayout frameLayout;
    // Inverse Binding Event Handlers
    private InverseBindingListener descriptionWatcher = new InverseBindingListener() {
        // Copies the description field back into the current Feedback. If the view model, its
        // feedback LiveData or its current value is null, the edit is dropped silently rather than
        // creating a Feedback.
        @Override
        public void onChange() {
            // Inverse of viewModel.feedback.description
            //         is viewModel.feedback.setDescription((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(descriptionText);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.feedback != null
            boolean viewModelFeedbackJavaLangObjectNull = false;
            // viewModel.feedback.getValue()
            mobi.zalmerix.smax.entity.Feedback viewModelFeedbackValue = null;
            // viewModel
            FeedbackViewModel viewModel = FeedbackActivityBindingImpl.this.viewModel;
            // viewModel.feedback
            androidx.lifecycle.LiveData<mobi.zalmerix.smax.entity.Feedback> viewModelFeedback = null;

            // Each level is checked before the next is read, so a missing view model, a missing
            // LiveData and an empty LiveData all end the same way, with no exception and no
            // change.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelFeedback = viewModel.getFeedback();

                viewModelFeedbackJavaLangObjectNull = (viewModelFeedback) != (null);
                if (viewModelFeedbackJavaLangObjectNull) {


                    viewModelFeedbackValue = viewModelFeedback.getValue();

                    if (viewModelFeedbackValue != null) {
                        // Mutates the Feedback in place without calling setValue, so observers of
                        // the feedback LiveData are not notified and no rebind is triggered by
                        // typing.
                        viewModelFeedbackValue.setDescription(((java.lang.String) (callbackArg_0)));
                    }
                }
            }
        }
    };
    /**
     * Same write-back as the description watcher, but for the email field; a null view model,
     * LiveData or value drops the edit.
     */
    private InverseBindingListener emailWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.feedback.email
            //         is viewModel.feedback.setEmail((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(emailField);
            // localize variables for thread safety
            // viewModel.feedback != null
            boolean viewModelFeedbackJavaLangObjectNull = false;
            // viewModel.feedback.getValue()
            mobi.zalmerix.smax.entity.Feedback viewModelFeedbackValue = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            FeedbackViewModel viewModel = FeedbackActivityBindingImpl.this.viewModel;
            // viewModel.feedback
            androidx.lifecycle.LiveData<mobi.zalmerix.smax.entity.Feedback> viewModelFeedback = null;

            // The field text was already read into callbackArg_0 before these checks, so it is
            // fetched even when the edit is then dropped.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelFeedback = viewModel.getFeedback();

                viewModelFeedbackJavaLangObjectNull = (viewModelFeedback) != (null);
                if (viewModelFeedbackJavaLangObjectNull) {


                    viewModelFeedbackValue = viewModelFeedback.getValue();

                    if (viewModelFeedbackValue != null) {
                        // Same in-place write as for the description: typing an email sends no
                        // change event to observers of the feedback LiveData.
                        viewModelFeedbackValue.setEmail(((java.lang.String) (callbackArg_0)));
                    }
                }
            }
        }
    };
    /**
     * Write-back for the first name field, with the same null rules.
     */
    private InverseBindingListener firstNameWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.feedback.firstName
            //         is viewModel.feedback.setFirstName((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(firstNameText);
            // localize variables for thread safety
            // viewModel.feedback != null
            boolean viewModelFeedbackJavaLangObjectNull = false;
            // viewModel.feedback.getValue()
            mobi.zalmerix.smax.entity.Feedback viewModelFeedbackValue = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            FeedbackViewModel viewModel = FeedbackActivityBindingImpl.this.viewModel;
            // viewModel.feedback
            androidx.lifecycle.LiveData<mobi.zalmerix.smax.entity.Feedback> viewModelFeedback = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelFeedback = viewModel.getFeedback();

                viewModelFeedbackJavaLangObjectNull = (viewModelFeedback) != (null);
                // A null LiveData ends the write here too; unlike the spinner watcher, a LiveData
                // alone is not enough, because an existing Feedback value is needed to mutate.
                if (viewModelFeedbackJavaLangObjectNull) {


                    viewModelFeedbackValue = viewModelFeedback.getValue();

                    if (viewModelFeedbackValue != null) {
                        viewModelFeedbackValue.setFirstName(((java.lang.String) (callbackArg_0)));
                    }
                }
            }
        }
    };
    /**
     * Write-back for the last name field, with the same null rules.
     */
    private InverseBindingListener lastNameWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.feedback.lastName
            //         is viewModel.feedback.setLastName((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(lastNameText);
            // localize variables for thread safety
            // viewModel
            FeedbackViewModel viewModel = FeedbackActivityBindingImpl.this.viewModel;
            // viewModel.feedback != null
            boolean viewModelFeedbackJavaLangObjectNull = false;
            // viewModel.feedback
            androidx.lifecycle.LiveData<mobi.zalmerix.smax.entity.Feedback> viewModelFeedback = null;
            // viewModel.feedback.getValue()
            mobi.zalmerix.smax.entity.Feedback viewModelFeedbackValue = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            // The locals are declared in a different order from the other watchers, but the checks
            // run in the same sequence: view model, then LiveData, then current value.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelFeedback = viewModel.getFeedback();

                viewModelFeedbackJavaLangObjectNull = (viewModelFeedback) != (null);
                if (viewModelFeedbackJavaLangObjectNull) {


                    viewModelFeedbackValue = viewModelFeedback.getValue();

                    if (viewModelFeedbackValue != null) {
                        viewModelFeedbackValue.setLastName(((java.lang.String) (callbackArg_0)));
                    }
                }
            }
        }
    };
    /**
     * Writes the spinner position into feedbackType. Unlike the text watchers this calls setValue,
     * so it marks dirty bit 0x1 and schedules a rebind that sets the same position back on the
     * spinner.
     */
    private InverseBindingListener feedbackTypeWatcher = new InverseBindingListener() {
        // Runs from the spinner's item-selected listener that executeBindings attaches; the stored
        // value is the selected position itself, not the item at that position.
        @Override
        public void onChange() {
            // Inverse of viewModel.feedbackType
            //         is viewModel.feedbackType.setValue((int) callbackArg_0)
            int callbackArg_0 = typeSpinner.getSelectedItemPosition();
            // localize variables for thread safety
            // viewModel.feedbackType
            androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelFeedbackType = null;
            // viewModel
            FeedbackViewModel viewModel = FeedbackActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.feedbackType != null
            boolean viewModelFeedbackTypeJavaLangObjectNull = false;
            // viewModel.feedbackType.setValue(((int) (callbackArg_0)))



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // getSelectedType supplies the LiveData that the comments call feedbackType;
                // executeBindings reads the same getter for slot 0, so both directions act on one
                // object.
                viewModelFeedbackType = viewModel.getSelectedType();

                viewModelFeedbackTypeJavaLangObjectNull = (viewModelFeedbackType) != (null);
                if (viewModelFeedbackTypeJavaLangObjectNull) {




                    // Only the LiveData needs to be non-null here; no current value is required
                    // because the whole value is replaced.
                    viewModelFeedbackType.setValue(((int) (callbackArg_0)));
                }
            }
        }
    };
    // listeners
    private final View.OnClickListener mCallback1;
    // state, dirtyFlag
    private long dirtyFlags = -1L;

    /**
     * mapBindings walks the root's view tree once and returns an array of 12 view slots, which the
     * private constructor then casts into fields.
     */
    public FeedbackActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    /**
     * Slot 0 is the root CoordinatorLayout, and slots 1 and 3 go to the frameLayout and hintText
     * fields of this class rather than to the base constructor.
     */
    private FeedbackActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed local fields: 0 feedbackType, 1 sending, 2 feedback,
        // matching the onFieldChange cases.
        super(bindingComponent, root, 3
                , (android.widget.Button) bindings[8]
                , (android.widget.EditText) bindings[7]
                , (android.widget.EditText) bindings[4]
                , (android.widget.EditText) bindings[5]
                , (android.widget.EditText) bindings[6]
                , (android.widget.LinearLayout) bindings[9]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
                , (android.widget.Spinner) bindings[2]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[10]
        );
        // Clearing the binding tags on bound views keeps them from being mistaken for
        // layout-tagged views once the bindings are mapped.
        this.sendButton.setTag(null);
        this.descriptionText.setTag(null);
        this.emailField.setTag(null);
        this.firstNameText.setTag(null);
        this.lastNameText.setTag(null);
        // These two are assigned only after super returns, because they are fields of this class
        // and not base-class parameters.
        this.frameLayout = (android.widget.FrameLayout) bindings[1];
        this.frameLayout.setTag(null);
        this.hintText = (android.widget.TextView) bindings[3];
        this.hintText.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.typeSpinner.setTag(null);
        // setRootTag links the root view to this binding so the binding can later be looked up
        // from that view.
        setRootTag(root);
        // listeners
        mCallback1 = new ClickListener(this, 1);
        // Sets only the full-rebind bit 0x10; the first executeBindings covers every group because
        // each group's mask includes 0x10.
        invalidateAll();
    }

    /**
     * Handles local field 2, the feedback LiveData, and marks bit 0x4 so
     * the four text fields are refreshed.
     */
    private boolean onChangeViewModelFeedback(androidx.lifecycle.MutableLiveData<mobi.zalmerix.smax.entity.Feedback> liveData, int fieldId) {
        // Field id 0 means the LiveData value itself changed; any other id is not handled and
        // returns false.
        if (fieldId == 0) {
            // This is the same lock executeBindings takes to copy and clear the flags, so this bit
            // cannot land between the copy and the clear; OR keeps any bits already pending.
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            // Returning true tells the base class the change needs a rebind; false leaves the
            // views untouched.
            return true;
        }
        return false;
    }

    /**
     * Local field 1, the sending LiveData; bit 0x2 refreshes the form and hint visibility.
     */
    private boolean onChangeViewModelSent(androidx.lifecycle.MutableLiveData<java.lang.Boolean> liveData, int fieldId) {
        // Same pattern as the feedback handler, with bit 0x2; that bit falls only in mask 0x1a, so
        // the resulting pass touches form and hint visibility alone unless other bits are pending.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles local field 0, the feedbackType LiveData; bit 0x1 refreshes
     * the spinner selection.
     */
    private boolean onChangeViewModelSelectedType(androidx.lifecycle.MutableLiveData<java.lang.Integer> liveData, int fieldId) {
        // Bit 0x1 falls only in mask 0x19, so this change re-reads the spinner position and resets
        // it, and nothing else.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Dispatches by the slot index that was passed to updateLiveDataRegistration in
     * executeBindings; the indices must stay in step with both places.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // An id outside 0 to 2 falls through and returns false, so no rebind is requested for it.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelSelectedType((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1:
                return onChangeViewModelSent((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2:
                return onChangeViewModelFeedback((androidx.lifecycle.MutableLiveData<mobi.zalmerix.smax.entity.Feedback>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(FeedbackViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x8 lies in all three group masks, 0x19, 0x1c and 0x1a, so a new view model
            // makes executeBindings re-read every LiveData and re-register all three slots.
            dirtyFlags |= 0x8L;
        }
        // 5 is the generated id for the viewModel variable in this module's binding resources.
        notifyPropertyChanged(5);
        // requestRebind schedules executeBindings instead of running it at once, so several
        // changes in a row can share one pass.
        super.requestRebind();
    }

    /**
     * Runs on send-button clicks; with no view model bound, the click does nothing.
     */
    @Override
    public final void onClick(int sourceId, View callbackArg0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        FeedbackViewModel viewModel = this.viewModel;


        // The view model is read once into a local, so the null check and the call use the same
        // object even if setViewModel runs in between.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            // sourceId is ignored because only the send button uses this callback, created with id
            // 1.
            viewModel.sendFeedback();
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other variable id leaves the view model unchanged and
        // reports false to the caller.
        if (BR.viewModel == variableId) {
            setViewModel((FeedbackViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so changes that arrive while binding
        // are kept for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // viewModel
        FeedbackViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.feedback.getValue().getLastName()
        java.lang.String viewModelFeedbackValueLastName = null;
        // viewModel.feedback.getValue().getFirstName()
        java.lang.String viewModelFeedbackValueFirstName = null;
        // viewModel.feedbackType != null
        boolean viewModelFeedbackTypeJavaLangObjectNull = false;
        // viewModel.feedback != null
        boolean viewModelFeedbackJavaLangObjectNull = false;
        // viewModel.feedbackType
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelFeedbackType = null;
        // viewModel.feedbackType.getValue()
        java.lang.Integer viewModelFeedbackTypeValue = null;
        // Stays 0 unless the spinner group runs; safeUnbox turns a null Integer into 0, so an
        // empty feedbackType selects position 0.
        int viewModelFeedbackTypeValueInt0 = 0;
        // viewModel.feedback
        androidx.lifecycle.LiveData<mobi.zalmerix.smax.entity.Feedback> viewModelFeedback = null;
        // viewModel.sending != null
        boolean viewModelSendingJavaLangObjectNull = false;
        // viewModel.feedback.getValue()
        mobi.zalmerix.smax.entity.Feedback viewModelFeedbackValue = null;
        // viewModel.feedback.getValue().getDescription()
        java.lang.String viewModelFeedbackValueDescription = null;
        // viewModel.feedbackViewVisibility
        int viewModelFeedbackViewVisibility = 0;
        // viewModel.sending
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelSending = null;
        // viewModel.sending.getValue()
        java.lang.Boolean viewModelSendingValue = null;
        // safeUnbox(viewModel.sending.getValue())
        boolean viewModelSendingValueBoolean = false;
        // viewModel.hintVisibility
        int viewModelHintVisibility = 0;
        // viewModel.feedback.getValue().getEmail()
        java.lang.String viewModelFeedbackValueEmail = null;

        // 0x1f is the union of bits 0x1 to 0x10; with none set, nothing is read from the view
        // model.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Spinner group: feedbackType change (0x1), new view model (0x8) or full rebind
            // (0x10).
            if ((dirtyFlags & 0x19L) != 0) {
                    // read viewModel != null
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    // A null view model leaves the LiveData null, and the steps below turn that
                    // into spinner position 0.
                    if (viewModelJavaLangObjectNull) {
                        // read viewModel.feedbackType
                        viewModelFeedbackType = viewModel.getSelectedType();
                    }

                // Registration runs even when the LiveData is null, which drops any observer on a
                // previous LiveData in slot 0.
                updateLiveDataRegistration(0, viewModelFeedbackType);


                    // read viewModel.feedbackType != null
                    viewModelFeedbackTypeJavaLangObjectNull = (viewModelFeedbackType) != (null);
                    if (viewModelFeedbackTypeJavaLangObjectNull) {
                        // read viewModel.feedbackType.getValue()
                        viewModelFeedbackTypeValue = viewModelFeedbackType.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(viewModel.feedbackType.getValue())
                    viewModelFeedbackTypeValueInt0 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelFeedbackTypeValue);
            }
            // Text group: feedback change (0x4), new view model or full rebind.
            if ((dirtyFlags & 0x1cL) != 0) {
                    // read viewModel != null
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {
                        // read viewModel.feedback
                        viewModelFeedback = viewModel.getFeedback();
                    }

                // Registering slot 2 here routes later setValue calls on this LiveData through
                // onFieldChange case 2 to onChangeViewModelFeedback, which sets bit 0x4.
                updateLiveDataRegistration(2, viewModelFeedback);


                    // read viewModel.feedback != null
                    viewModelFeedbackJavaLangObjectNull = (viewModelFeedback) != (null);
                    if (viewModelFeedbackJavaLangObjectNull) {
                        // read viewModel.feedback.getValue()
                        viewModelFeedbackValue = viewModelFeedback.getValue();
                    }


                    // A null Feedback leaves all four strings null, which clears the fields when
                    // they are set below.
                    if (viewModelFeedbackValue != null) {
                        // read viewModel.feedback.getValue().getDescription()
                        viewModelFeedbackValueDescription = viewModelFeedbackValue.getDescription();
                    }
                    // Each getter is guarded separately, but all four depend on the same value, so
                    // they are either all read or all left null.
                    if (viewModelFeedbackValue != null) {
                        // read viewModel.feedback.getValue().getEmail()
                        viewModelFeedbackValueEmail = viewModelFeedbackValue.getEmail();
                    }
                    if (viewModelFeedbackValue != null) {
                        // read viewModel.feedback.getValue().getFirstName()
                        viewModelFeedbackValueFirstName = viewModelFeedbackValue.getFirstName();
                    }
                    if (viewModelFeedbackValue != null) {
                        // read viewModel.feedback.getValue().getLastName()
                        viewModelFeedbackValueLastName = viewModelFeedbackValue.getLastName();
                    }
            }
            // Visibility group: sending change (0x2), new view model or full rebind.
            if ((dirtyFlags & 0x1aL) != 0) {
                    // read viewModel != null
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {
                        // read viewModel.sending
                        viewModelSending = viewModel.getSent();
                    }

                // Slot 1 observes the LiveData returned by getSent, which the comments call
                // sending; a null here unregisters the slot as well.
                updateLiveDataRegistration(1, viewModelSending);


                    // read viewModel.sending != null
                    viewModelSendingJavaLangObjectNull = (viewModelSending) != (null);
                    if (viewModelSendingJavaLangObjectNull) {
                        // read viewModel.sending.getValue()
                        viewModelSendingValue = viewModelSending.getValue();
                    }


                    // read safeUnbox(viewModel.sending.getValue())
                    viewModelSendingValueBoolean = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSendingValue);
                // Nested inside the same test, so it always holds here; the bits it sets go into
                // the local copy, which is not written back to the field.
                if((dirtyFlags & 0x1aL) != 0) {
                    if(viewModelSendingValueBoolean) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                }
                    // read viewModel.feedbackViewVisibility
                    viewModelFeedbackViewVisibility = ((viewModelSendingValueBoolean) ? (8) : (0));
                    // read viewModel.hintVisibility
                    viewModelHintVisibility = ((viewModelSendingValueBoolean) ? (0) : (8));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x10L) != 0) {

            // Listeners are attached only when 0x10 is set, which happens on invalidateAll,
            // including the one in the constructor; later passes keep the same listener objects in
            // place.
            this.sendButton.setOnClickListener(mCallback1);
            // The three nulls leave the before-, on- and after-change callbacks unset, so the only
            // work done on each text change is the inverse listener's onChange.
            TextViewBindingAdapter.setTextWatcher(this.descriptionText, null, null, null, descriptionWatcher);
            TextViewBindingAdapter.setTextWatcher(this.emailField, null, null, null, emailWatcher);
            TextViewBindingAdapter.setTextWatcher(this.firstNameText, null, null, null, firstNameWatcher);
            TextViewBindingAdapter.setTextWatcher(this.lastNameText, null, null, null, lastNameWatcher);
            // The two nulls leave the item-selected and nothing-selected callbacks unset;
            // feedbackTypeWatcher runs when the selection changes.
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.typeSpinner, null, null, feedbackTypeWatcher);
        }
        // Setting text here fires the watchers, which write the same value back into the current
        // Feedback.
        if ((dirtyFlags & 0x1cL) != 0) {

            TextViewBindingAdapter.setText(this.descriptionText, viewModelFeedbackValueDescription);
            TextViewBindingAdapter.setText(this.emailField, viewModelFeedbackValueEmail);
            TextViewBindingAdapter.setText(this.firstNameText, viewModelFeedbackValueFirstName);
            TextViewBindingAdapter.setText(this.lastNameText, viewModelFeedbackValueLastName);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // Both values come from the visibility group above, which runs under the same 0x1a
            // mask, so they are always freshly computed when this block runs.
            this.frameLayout.setVisibility(viewModelFeedbackViewVisibility);
            this.hintText.setVisibility(viewModelHintVisibility);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // Example: feedbackType holding 2 selects position 2, while null or a null view model
            // selects 0; the adapter changes the selection only when the spinner is not already at
            // that position.
            AdapterViewBindingAdapter.setSelectedItemPosition(this.typeSpinner, viewModelFeedbackTypeValueInt0);
        }
    }

    /**
     * True while any dirty bit, including the initial -1, is still unprocessed.
     */
    @Override
    public boolean hasPendingBindings() {
        // Any nonzero value counts, including the starting -1 and bits such as 0x8 that are set
        // but not yet processed.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // An assignment, not an OR: it replaces the starting -1 and any pending bits with
            // 0x10, which loses nothing because 0x10 is in every group mask.
            dirtyFlags = 0x10L;
        }
        // The rebind request follows the flag change outside the lock, so the scheduled pass finds
        // 0x10 already set.
        requestRebind();
    }

}
