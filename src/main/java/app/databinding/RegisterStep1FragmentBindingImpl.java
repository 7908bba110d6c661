/*
 * Connects a registration step's views to a RegisterViewModel: the username field mirrors the
 * username of the ProfileSelf held in the view model's profile LiveData, and four clickable views
 * start view-model actions. Changes arrive through setViewModel, invalidateAll or the observed
 * LiveData, and each one sets a bit in mDirtyFlags and requests a rebind. executeBindings takes
 * and clears those bits, then does only the work they call for. Typing in the field runs
 * usernameRebindCallback, which writes the text back onto the profile object.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickListener;
import register.RegisterViewModel;
import mobi.zalmerix.smax.entity.ProfileSelf;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Binds the profile-editing layout onto the step-1 register binding fields, and routes the four
 * clickable rows and the submit button through one ClickListener callback keyed by source id.
 */
public class RegisterStep1FragmentBindingImpl extends RegisterStep1FragmentBinding implements ClickListener.ClickCallback  {

    /**
     * No layouts are included here, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids to slots in the bindings array built by mapBindings; these five views have no binding
     * expressions, so they are found by id rather than by tag.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(mobi.zalmerix.Smax.R.id.txtBirthDate, 6);
        viewIdMap.put(mobi.zalmerix.Smax.R.id.imgWoman, 7);
        viewIdMap.put(mobi.zalmerix.Smax.R.id.txtWoman, 8);
        viewIdMap.put(mobi.zalmerix.Smax.R.id.imgMan, 9);
        viewIdMap.put(mobi.zalmerix.Smax.R.id.txtMan, 10);
    }
    // views
    private final ScrollView scrollView;
    // listeners
    private final View.OnClickListener manClickListener;
    private final View.OnClickListener submitClickListener;
    private final View.OnClickListener birthDateClickListener;
    private final View.OnClickListener womanClickListener;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener usernameRebindCallback = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.aboutMe.username
            String username = TextViewBindingAdapter.getTextString(inputText);
            // The view model is read when the text changes, not captured earlier, so the edit goes
            // to whichever view model is bound now. With no view model, no profile LiveData or no
            // profile value, the typed text is dropped.
            final RegisterViewModel viewModel = RegisterStep1FragmentBindingImpl.this.viewModel;
            if (viewModel != null) {
                LiveData<ProfileSelf> aboutMe = viewModel.getProfile();
                if (aboutMe != null) {
                    ProfileSelf aboutMeValue = aboutMe.getValue();
                    if (aboutMeValue != null) {
                        // The username is set on the ProfileSelf object itself, not through
                        // setValue on the LiveData.
                        aboutMeValue.setUsername(username);
                    }
                }
            }
        }
    };

    public RegisterStep1FragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Eleven slots: indexes 0 to 5 are tagged views, 6 to 10 come from viewIdMap.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, viewIdMap));
    }
    private RegisterStep1FragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable local fields, matching the single aboutMe slot 0 that
        // onFieldChange handles. The casts must agree with the layout: for example, bindings[5] is
        // the submit button and bindings[9] the man image.
        super(bindingComponent, root, 1
            , (Button) bindings[5]
            , (EditText) bindings[1]
            , (ImageView) bindings[9]
            , (ImageView) bindings[7]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[6]
            , (TextView) bindings[10]
            , (TextView) bindings[8]
            );
        // These tags only served mapBindings in locating the views, so they are cleared once the
        // fields hold the views.
        this.submitButton.setTag(null);
        this.inputText.setTag(null);
        this.stepLayout1.setTag(null);
        this.stepLayout2.setTag(null);
        this.stepLayout3.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        // Runs after the tags are cleared and before invalidateAll(), so the first full rebind sees the
        // finished view tree.
        setRootTag(root);
        // listeners
        manClickListener = new ClickListener(this, 3);
        submitClickListener = new ClickListener(this, 4);
        birthDateClickListener = new ClickListener(this, 1);
        womanClickListener = new ClickListener(this, 2);
        // Must run after the listeners are built, because the full rebind it requests attaches
        // them to the views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the "rebind everything" bit; executeBindings() tests it to attach the listeners and
                // text watcher once.
                mDirtyFlags = 0x4L;
        }
        // The flags are replaced rather than ORed, because 0x4 already makes executeBindings do
        // every update, so narrower pending bits add nothing.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
                // True from the moment any change sets a bit until the next executeBindings zeroes
                // the flags.
                return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            // Local field 0 is the aboutMe LiveData registered by updateLiveDataRegistration(0, ...) in executeBindings().
            return onChangeViewModelAboutMe((androidx.lifecycle.LiveData) object, fieldId);
            default:
            return false;
        }
    }
    private boolean onChangeViewModelAboutMe(androidx.lifecycle.LiveData ViewModelAboutMe, int fieldId) {
        // Only bit 0x1 is set, so the next pass re-reads and writes the username under mask 0x7
        // but skips the 0x4 listener block.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(RegisterViewModel ViewModel) {
        // The field is set before the flag, so the rebind that follows reads the new view model.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // 5 is the variable id passed to e for viewModel; changing it changes which
        // property-change notifications fire.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any id other than BR.viewModel returns false, telling the caller the variable was not
        // used here.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying into a local lets the rest of the method work from a fixed set of bits
            // outside the lock.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelAboutMeUsername = null;
        mobi.zalmerix.smax.entity.ProfileSelf viewModelAboutMeValue = null;

        // Read once so every step of this pass uses the same view model.
        RegisterViewModel viewModel = this.viewModel;
        // Mask 0x7 covers aboutMe changed (0x1), view model replaced (0x2) and full rebind (0x4);
        // any of them re-reads the username.
        long viewModelAboutMe = dirtyFlags & 0x7L;
        // Example: after setViewModel only bit 0x2 is set; 0x2 & 0x7 is non-zero, so the username
        // is read and written, while the 0x4 test below fails and no listener is reattached.
        if (viewModelAboutMe != 0) {
            LiveData<ProfileSelf> viewModelAboutMeGetValue = null;

            if (viewModel != null) {
                viewModelAboutMeGetValue = viewModel.getProfile();
            }
            // Registers aboutMe even when it is null, so a previous view model's LiveData stops
            // being observed.
            updateLiveDataRegistration(0, viewModelAboutMeGetValue);

            // The value is read here only once per pass; later changes to aboutMe come back
            // through onFieldChange slot 0.
            viewModelAboutMeValue = (viewModelAboutMeGetValue != null)?viewModelAboutMeGetValue.getValue():null;

            if ((viewModelAboutMeValue) != null) {
                viewModelAboutMeUsername= (viewModelAboutMeValue).getUsername();
            }
        }
        // click listeners and the text watcher are only set when everything was invalidated
        if ((dirtyFlags & 0x4L) != 0) {
            this.submitButton.setOnClickListener(submitClickListener);
            // The three null arguments leave the before, on and after text callbacks unset, so
            // each edit only feeds usernameRebindCallback.
            TextViewBindingAdapter.setTextWatcher(this.inputText, null, null, null, usernameRebindCallback);
            // stepLayout2 gets the man listener and stepLayout3 the woman listener, so swapping
            // these swaps which gender a tap sets.
            this.stepLayout1.setOnClickListener(birthDateClickListener);
            this.stepLayout2.setOnClickListener(manClickListener);
            this.stepLayout3.setOnClickListener(womanClickListener);
        }
        // A null username still reaches setText, so the field is cleared when there is no profile.
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.inputText, viewModelAboutMeUsername);
        }
    }
    @Override
    public final void onClick(int sourceId, View v) {
            // Each case reads this.viewModel at click time, so taps made before setViewModel, or
            // after it is set to null, do nothing.
            switch (sourceId) {
                case 1: {
                    RegisterViewModel viewModel = this.viewModel;
                    boolean viewModelNotNull = viewModel != null;
                    if (viewModelNotNull) {
                        viewModel.showBirthDatePicker();
                    }
                }
                break;
                case 2: {
                    RegisterViewModel viewModel = this.viewModel;
                    boolean viewModelNotNull = viewModel != null;
                    if (viewModelNotNull) {
                        viewModel.setFemale();
                    }
                }
                break;
                case 3: {
                    RegisterViewModel viewModel = this.viewModel;
                    boolean viewModelNotNull = viewModel != null;
                    if (viewModelNotNull) {
                        viewModel.setMale();
                    }
                }
                break;
                case 4: {
                    RegisterViewModel viewModel = this.viewModel;
                    boolean viewModelNotNull = viewModel != null;
                    if (viewModelNotNull) {
                        viewModel.validateProfile();
                    }
                }
                break;
            }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
