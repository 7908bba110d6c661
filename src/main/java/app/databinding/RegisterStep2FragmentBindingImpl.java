/*
 * Binds a registration step with a picture area, two checkboxes, four labels and a submit button
 * to a RegisterViewModel. Seven LiveData values are observed in slots 0 to 6. A change in one goes
 * through onFieldChange, which sets that slot's own dirty bit, and executeBindings then re-reads
 * and applies only the values whose mask contains a set bit. The checkboxes are two-way: the bound
 * state is pushed into each box, and user toggles go back through an inverse listener into the
 * same MutableLiveData. Clicks and checked changes arrive by id at onClick and onCheckedChanged,
 * which call view-model actions only while a view model is bound.
 */
package app.databinding;

import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import callback.CheckedChangeListener;
import callback.ClickListener;
import register.RegisterViewModel;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Data binding for the profile settings step. Seven LiveData slots are observed, and each one sets
 * its own bit in dirtyFlags so a rebind touches only the views that depend on it.
 */
public class RegisterStep2FragmentBindingImpl extends RegisterStep2FragmentBinding implements CheckedChangeListener.CheckedHandler, ClickListener.ClickCallback {
    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;
    // Writes the first checkbox state back to the view model.
    private InverseBindingListener blockedListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // The box's current state is read, so the value stored is whatever the user left, not
            // what was last bound.
            boolean isChecked = RegisterStep2FragmentBindingImpl.this.firstCheckBox.isChecked();
            RegisterViewModel viewModel = RegisterStep2FragmentBindingImpl.this.viewModel;
            if (viewModel != null) {
                // firstCheckBox pairs with getMaleSelected, the same LiveData bound into it
                // through slot 4. setValue there fires that slot's observer, which sets bit 0x10
                // and schedules a rebind of the box.
                androidx.lifecycle.MutableLiveData liveData = viewModel.getMaleSelected();
                if (liveData != null) {
                    liveData.setValue(isChecked);
                }
            }
        }
    };
    // Writes the second checkbox state back to the view model.
    private InverseBindingListener onlineListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = RegisterStep2FragmentBindingImpl.this.secondCheckBox.isChecked();
            RegisterViewModel viewModel = RegisterStep2FragmentBindingImpl.this.viewModel;
            if (viewModel != null) {
                // secondCheckBox pairs with getFemaleSelected, observed in slot 0, so a toggle
                // comes back as bit 0x1.
                androidx.lifecycle.MutableLiveData liveData = viewModel.getFemaleSelected();
                if (liveData != null) {
                    liveData.setValue(isChecked);
                }
            }
        }
    };
    /**
     * Starting at -1 sets every bit, so the first executeBindings runs every branch. The
     * constructor then narrows this to 0x100 through invalidateAll.
     */
    private long dirtyFlags = -1;
    private final ScrollView scrollView;
    private final CompoundButton.OnCheckedChangeListener checkChangeListener;
    private final View.OnClickListener clickListener;
    private final View.OnClickListener clickListenerTwo;
    private final CompoundButton.OnCheckedChangeListener checkChangeListenerTwo;
    private final View.OnClickListener clickListenerThree;

    static {
        includes = (androidx.databinding.ViewDataBinding.IncludedLayouts)null;
         viewIdMap = new android.util.SparseIntArray();
        // Views with no binding expression are still looked up by id, so their slots in the
        // bindings array (10 to 12) must stay in step with the cast indexes in the private
        // constructor.
        viewIdMap.put(mobi.zalmerix.Smax.R.id.txtAddPicture, 10);
        viewIdMap.put(mobi.zalmerix.Smax.R.id.txtRGPD, 11);
        viewIdMap.put(mobi.zalmerix.Smax.R.id.textView, 12);
    }

    public RegisterStep2FragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 13 is the size of the bindings array, covering indexes 0 to 12. It must be at least one
        // more than the highest index read in the private constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includes, viewIdMap));
    }

    /**
     * Each onChangeViewModel handler only reacts to field id 0. Any other id returns false, so no rebind is
     * scheduled for it.
     */
    private boolean onChangeViewModelMaleSelected(androidx.lifecycle.LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x10;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelPictureUri(androidx.lifecycle.LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x4;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelFemaleEnabled(androidx.lifecycle.LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x20;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelFemaleSelected(androidx.lifecycle.LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelLocating(androidx.lifecycle.LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x8;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelMaleEnabled(androidx.lifecycle.LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelPictureMissing(androidx.lifecycle.LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x40;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot to bit: 0 femaleSelected 0x1, 1 maleEnabled 0x2, 2 pictureUri 0x4, 3 locating 0x8, 4
     * maleSelected 0x10, 5 femaleEnabled 0x20, 6 pictureMissing 0x40. The slot numbers must match
     * the updateLiveDataRegistration calls in executeBindings.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.onChangeViewModelFemaleSelected((androidx.lifecycle.LiveData) object, fieldId);
            case 1:
                return this.onChangeViewModelMaleEnabled((androidx.lifecycle.LiveData) object, fieldId);
            case 2:
                return this.onChangeViewModelPictureUri((androidx.lifecycle.LiveData) object, fieldId);
            case 3:
                return this.onChangeViewModelLocating((androidx.lifecycle.LiveData) object, fieldId);
            case 4:
                return this.onChangeViewModelMaleSelected((androidx.lifecycle.LiveData) object, fieldId);
            case 5:
                return this.onChangeViewModelFemaleEnabled((androidx.lifecycle.LiveData) object, fieldId);
            case 6:
                return this.onChangeViewModelPictureMissing((androidx.lifecycle.LiveData) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void setViewModel(RegisterViewModel viewModel) {
        // The field is assigned before the flag is set, so the rebind that follows reads the new
        // view model.
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x80 is part of every per-field mask (0x181, 0x182 and so on), so a new view
            // model re-reads all seven LiveData values.
            this.dirtyFlags |= 0x80;
        }
        // 5 is the property id reported for the view model, so observers of this binding's
        // properties see the change.
        this.notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public final void onClick(int viewId, View v) {
        // Read at click time. Ids 1, 3 and 5 are the click listeners on frameContainer, firstLabel
        // and submitButton. Ids 2 and 4 belong to the checked-change listeners and fall to default
        // here.
        RegisterViewModel registerViewModel = this.viewModel;
        switch (viewId) {
            case 1: {
                if (registerViewModel != null) {
                    registerViewModel.showPictureRules();
                }
                return;
            }
            case 3: {
                if (registerViewModel != null) {
                    registerViewModel.showTerms();
                }
                return;
            }
            case 5: {
                if (registerViewModel != null) {
                    registerViewModel.selectChatHereFor();
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void onCheckedChanged(int i, CompoundButton compoundButton, boolean z) {
        // Id 2 comes from firstCheckBox and id 4 from secondCheckBox. These calls run in addition
        // to the inverse listeners, which store the same toggle into maleSelected or
        // femaleSelected.
        RegisterViewModel registerViewModel = this.viewModel;
        switch (i) {
            case 2: {
                if (registerViewModel != null) {
                    registerViewModel.updateMaleEnabled(z);
                }
                return;
            }
            case 4: {
                if (registerViewModel != null) {
                    registerViewModel.updateFemaleEnabled(z);
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    // Bits 0x1-0x40 of dirtyFlags mark the observed LiveData, 0x80 the view model, 0x100 a full rebind.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.viewModel is accepted; any other id returns false and leaves the binding
        // unchanged.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((RegisterViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Flags are read and cleared under the lock, so a change that arrives during the
            // binding sets a fresh bit and triggers another pass instead of being lost.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Read once so the whole pass uses one view model, even if setViewModel runs meanwhile.
        RegisterViewModel viewModel = this.viewModel;
        boolean secondChecked = false;
        int avatarVisibility = 0;
        boolean firstChecked = false;
        int secondLabelVisibility = 0;
        boolean submitEnabled = false;
        int fourthLabelVisibility = 0;
        int thirdLabelVisibility = 0;
        // 0x1FF covers the seven field bits, the view model bit and the full-rebind bit. Without
        // any of them, no LiveData is re-read.
        if ((flags & 0x1FFL) != 0L) {
            // Example: when only femaleSelected changes, flags is 0x1. 0x1 & 0x181 is non-zero, so
            // this is the only read block that runs, and below only secondCheckBox is updated.
            if ((flags & 0x181L) != 0L) {
                LiveData secondCheckedData = null;
                if (viewModel != null) {
                    secondCheckedData = viewModel.getFemaleSelected();
                }
                // The registration is renewed even when the LiveData is null, so the old source
                // stops being observed after the view model changes.
                this.updateLiveDataRegistration(0, secondCheckedData);
                // safeUnbox turns a null value into false, so a LiveData that has not been set
                // leaves the box unchecked.
                secondChecked = ViewDataBinding.safeUnbox((secondCheckedData != null) ? ((Boolean)secondCheckedData.getValue()) : null);
            }
            if ((flags & 0x182L) != 0L) {
                LiveData secondLabelData = null;
                if (viewModel != null) {
                    secondLabelData = viewModel.getMaleEnabled();
                }
                this.updateLiveDataRegistration(1, secondLabelData);
                boolean secondLabelShown = ViewDataBinding.safeUnbox((secondLabelData != null) ? ((Boolean)secondLabelData.getValue()) : null);
                if ((flags & 0x182L) != 0L) {
                    if (secondLabelShown) {
                        // Bits 0x200 to 0x10000 only record which side of a ternary was taken. No
                        // branch in this method reads them.
                        flags |= 0x1000L;
                    }
                    else {
                        flags |= 0x800L;
                    }
                }
                // 0 and 8 are View.VISIBLE and View.GONE, so a hidden label takes no space in the
                // layout.
                secondLabelVisibility = (secondLabelShown ? 0 : 8);
            }
            if ((flags & 0x184L) != 0L) {
                LiveData avatarData = null;
                if (viewModel != null) {
                    avatarData = viewModel.getPictureUri();
                }
                this.updateLiveDataRegistration(2, avatarData);
                // Any non-null Uri counts as a picture. Only the image's visibility is bound here,
                // not the Uri itself.
                boolean hasAvatar = ((avatarData != null) ? ((Uri)avatarData.getValue()) : null) != null;
                if ((flags & 0x184L) != 0L) {
                    if (hasAvatar) {
                        flags |= 0x10000L;
                    }
                    else {
                        flags |= 0x8000L;
                    }
                }
                avatarVisibility = (hasAvatar ? 0 : 8);
            }
            if ((flags & 0x188L) != 0L) {
                LiveData submitDisabledData = null;
                if (viewModel != null) {
                    submitDisabledData = viewModel.getLocating();
                }
                this.updateLiveDataRegistration(3, submitDisabledData);
                // The LiveData holds a "disabled" flag, so the next line negates it. A null value
                // unboxes to false, which leaves the button enabled.
                submitEnabled = ViewDataBinding.safeUnbox((submitDisabledData != null) ? ((Boolean)submitDisabledData.getValue()) : null);
                submitEnabled = !submitEnabled;
            }
            if ((flags & 0x190L) != 0L) {
                LiveData firstCheckedData = null;
                if (viewModel != null) {
                    firstCheckedData = viewModel.getMaleSelected();
                }
                this.updateLiveDataRegistration(4, firstCheckedData);
                firstChecked = ViewDataBinding.safeUnbox((firstCheckedData != null) ? ((Boolean)firstCheckedData.getValue()) : null);
            }
            // Example: with femaleEnabled false, fourthLabelShown is false, 0x200 is recorded, and
            // fourthLabel gets 8.
            if ((flags & 0x1A0L) != 0L) {
                LiveData fourthLabelData = null;
                if (viewModel != null) {
                    fourthLabelData = viewModel.getFemaleEnabled();
                }
                this.updateLiveDataRegistration(5, fourthLabelData);
                boolean fourthLabelShown = ViewDataBinding.safeUnbox((fourthLabelData != null) ? ((Boolean)fourthLabelData.getValue()) : null);
                if ((flags & 0x1A0L) != 0L) {
                    if (fourthLabelShown) {
                        flags |= 0x400L;
                    }
                    else {
                        flags |= 0x200L;
                    }
                }
                fourthLabelVisibility = (fourthLabelShown ? 0 : 8);
            }
            if ((flags & 0x1C0L) != 0L) {
                LiveData thirdLabelData = null;
                if (viewModel != null) {
                    thirdLabelData = viewModel.getPictureMissing();
                }
                this.updateLiveDataRegistration(6, thirdLabelData);
                // thirdLabel is shown only while pictureMissing holds true; null or false hides
                // it.
                boolean thirdLabelShown = ViewDataBinding.safeUnbox((thirdLabelData != null) ? ((Boolean)thirdLabelData.getValue()) : null);
                if ((flags & 0x1C0L) != 0L) {
                    if (thirdLabelShown) {
                        flags |= 0x4000L;
                    }
                    else {
                        flags |= 0x2000L;
                    }
                }
                thirdLabelVisibility = (thirdLabelShown ? 0 : 8);
            }
        }
        // Example: after setViewModel, flags is 0x80, which every mask from here down contains, so
        // all seven bound views are refreshed.
        if ((flags & 0x188L) != 0L) {
            this.submitButton.setEnabled(submitEnabled);
        }
        // Listeners are attached only on a full rebind (0x100), which invalidateAll sets. A view
        // model change alone does not reattach them.
        if ((flags & 0x100L) != 0L) {
            // Submit uses clickListener with id 5, so a tap calls selectChatHereFor.
            this.submitButton.setOnClickListener(this.clickListener);
            // Each checkbox gets both a click handler and an inverse listener, which writes the
            // checked state back into the view model's LiveData.
            CompoundButtonBindingAdapter.setListeners(this.firstCheckBox, this.checkChangeListenerTwo, this.blockedListener);
            CompoundButtonBindingAdapter.setListeners(this.secondCheckBox, this.checkChangeListener, this.onlineListener);
            // frameContainer (id 1) leads to showPictureRules, and firstLabel (id 3) leads to
            // showTerms.
            this.frameContainer.setOnClickListener(this.clickListenerTwo);
            this.firstLabel.setOnClickListener(this.clickListenerThree);
        }
        if ((flags & 0x190L) != 0L) {
            // The adapter only changes the box when its state differs, so the write-back from an
            // inverse listener ends here instead of looping.
            CompoundButtonBindingAdapter.setChecked(this.firstCheckBox, firstChecked);
        }
        if ((flags & 0x181L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.secondCheckBox, secondChecked);
        }
        if ((flags & 0x184L) != 0L) {
            this.avatarImage.setVisibility(avatarVisibility);
        }
        if ((flags & 0x182L) != 0L) {
            this.secondLabel.setVisibility(secondLabelVisibility);
        }
        if ((flags & 0x1C0L) != 0L) {
            this.thirdLabel.setVisibility(thirdLabelVisibility);
        }
        if ((flags & 0x1A0L) != 0L) {
            this.fourthLabel.setVisibility(fourthLabelVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 256 is 0x100, the full-rebind bit. Combined with each mask it forces every view to
            // be set.
            this.dirtyFlags = 256L;
        }
        this.requestRebind();
    }

    /**
     * The casts must agree with the layout. Slot 0 is the ScrollView root, which the parent
     * constructor does not receive, and the other slots become the parent's view fields.
     */
    private RegisterStep2FragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 passed here is the number of LiveData slots, 0 to 6, that onFieldChange
        // dispatches.
        super(bindingComponent, root, 7, (Button) bindings[9], (CheckBox) bindings[4], (CheckBox) bindings[7], (FrameLayout) bindings[1], (ImageView) bindings[2],
                (TextView) bindings[12], (TextView) bindings[10], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[8],
                (TextView) bindings[3], (TextView) bindings[11]);
        // These tags only served mapBindings in locating the views, so they are cleared once the
        // fields hold the views.
        this.submitButton.setTag(null);
        this.firstCheckBox.setTag(null);
        this.secondCheckBox.setTag(null);
        this.frameContainer.setTag(null);
        this.avatarImage.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.firstLabel.setTag(null);
        this.secondLabel.setTag(null);
        this.thirdLabel.setTag(null);
        this.fourthLabel.setTag(null);
        // Marks the root as belonging to this binding, so the binding can later be looked up from
        // the view.
        this.setRootTag(root);
        // These ids must match the cases in onClick and onCheckedChanged.
        this.checkChangeListener = new CheckedChangeListener(this, 4);
        this.clickListener = new ClickListener(this, 5);
        this.clickListenerTwo = new ClickListener(this, 1);
        this.checkChangeListenerTwo = new CheckedChangeListener(this, 2);
        this.clickListenerThree = new ClickListener(this, 3);
        // This must come last, since executeBindings uses the listener fields assigned just above.
        this.invalidateAll();
    }
}
