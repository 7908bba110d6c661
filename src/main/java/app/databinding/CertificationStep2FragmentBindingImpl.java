/*
 * Ties a certification result screen to two view-model objects. executeBindings() reads a result
 * LiveData and a username LiveData from the presenter into two TextViews, and hooks the confirm
 * button to the handler through one reusable TakePictureListener. Setters, LiveData callbacks and
 * invalidateAll() only OR bits into mDirtyFlags under the object lock and ask for a rebind.
 * executeBindings() later takes and clears those bits and redoes just the views whose mask
 * overlaps them, so any change takes effect on the next binding pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.profile.CertificationViewModel;
import certification.CertificationHandler;
import mobi.zalmerix.smax.entity.CertificationRequestResult;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Binds the certification result screen: the title shows the result code, the description shows
 * the username to write beside it, and confirm calls the view model's take-picture handler.
 */
public class CertificationStep2FragmentBindingImpl extends CertificationStep2FragmentBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIdMap = null;
    // views
    private final ScrollView scrollView;
    // listeners
    private TakePictureListener clickHandler;

    /**
     * Collects four views from the inflated tree into an array that the private constructor
     * unpacks; includes and viewIdMap are both null, so no included layouts or id lookups take
     * part.
     */
    public CertificationStep2FragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewIdMap));
    }
    private CertificationStep2FragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of local observable fields, matching the LiveData ids 0 and 1 that
        // executeBindings() registers.
        super(bindingComponent, root, 2
            , (Button) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        // Clearing the tags after mapping removes the layout's binding markers from the views;
        // setRootTag then records this binding on the root.
        this.confirmButton.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.titleText.setTag(null);
        this.descriptionText.setTag(null);
        setRootTag(root);
        // Starts from the full-rebind bit, so the first pass fills every view even before any
        // variable is set.
        invalidateAll();
    }

    /**
     * Replacing the flags rather than OR-ing drops pending partial bits safely, because 0x10 is
     * part of every mask tested in executeBindings() (0x19, 0x1a and 0x14).
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-rebind bit; bits 0x1 and 0x2 are the result and username
                // LiveData, 0x4 the view model and 0x8 the presenter.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
                // True from construction until the first executeBindings() clears the flags, and
                // again after any setter or LiveData change.
                return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangePresenterCertificationRequest((androidx.lifecycle.LiveData) object, fieldId);
        case 1 :
            // Local field ids 0 and 1 match the updateLiveDataRegistration(0, ...) and updateLiveDataRegistration(1, ...) registrations in executeBindings().
            return onChangePresenterUsername((androidx.lifecycle.LiveData) object, fieldId);
        }
        // Any other local id is not observed by this binding, so it returns false and no rebind is
        // requested.
        return false;
    }
    private boolean onChangePresenterCertificationRequest(androidx.lifecycle.LiveData liveData, int fieldId) {
        // Only fieldId 0 marks bit 0x1; returning true lets the base binding schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePresenterUsername(androidx.lifecycle.LiveData liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(CertificationHandler ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 reaches only the listener mask 0x14, so a new handler rewires the button
            // without touching either text.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setPresenter(CertificationViewModel Presenter) {
        this.presenter = Presenter;
        synchronized(this) {
            // Bit 0x8 is in both text masks 0x19 and 0x1a but not in 0x14, so a new presenter
            // refreshes and re-observes both LiveData and leaves the click listener alone.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any id other than presenter and viewModel, telling the caller this
        // binding has no such variable.
        boolean variableSet = true;
        if (BR.presenter == variableId) {
            setPresenter((CertificationViewModel) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((CertificationHandler) variable);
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
            // Snapshot and clear under the lock: changes that arrive while views are being set add
            // fresh bits and cause another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.databinding.CertificationStep2FragmentBindingImpl.TakePictureListener androidViewViewOnClickListener = null;
        java.lang.String presenterCodeGetValue = null;
        java.lang.String presenterMessageGetValue = null;

        CertificationHandler viewModel = this.viewModel;
        CertificationViewModel presenter = this.presenter;
        // 0x19 is result changed, presenter replaced or full rebind. Example: after setPresenter
        // the flags are 0x8; 0x8 & 0x19 = 0x8 runs this block, while 0x8 & 0x14 = 0 skips the
        // listener.
        if ((dirtyFlags & 0x19L) != 0) {
            // presenter.getResult().getValue().getCode()
            LiveData<CertificationRequestResult> presenterCertificationRequest = null;
            CertificationRequestResult presenterResultValue = null;

            if (presenter != null) {
                presenterCertificationRequest = presenter.getCertificationRequest();
            }
            // Registering even a null LiveData matters: with a null presenter the earlier
            // observation on id 0 is dropped, so an old presenter's result no longer triggers
            // rebinds.
            updateLiveDataRegistration(0, presenterCertificationRequest);
            // A null presenter, LiveData, value or code all leave the title text null.
            presenterResultValue = (presenterCertificationRequest != null)?presenterCertificationRequest.getValue():null;

            if (presenterResultValue != null) {
                presenterCodeGetValue = presenterResultValue.getCode();
            }
        }
        // 0x1a is username changed, presenter replaced or full rebind.
        if ((dirtyFlags & 0x1aL) != 0) {
            // presenter.getUsername().getValue()
            LiveData<String> presenterUsername = null;

            if (presenter != null) {
                presenterUsername = presenter.getUsername();
            }
            // Same re-registration for id 1, so a replaced presenter's username stops being
            // observed.
            updateLiveDataRegistration(1, presenterUsername);
            presenterMessageGetValue = (presenterUsername != null)?presenterUsername.getValue():null;
        }
        // With a null handler the listener stays null and the button's listener is removed;
        // otherwise the one cached TakePictureListener is retargeted instead of a new one being
        // made each pass.
        if ((dirtyFlags & 0x14L) != 0 && viewModel != null) {
            androidViewViewOnClickListener = (((clickHandler == null) ? (clickHandler = new TakePictureListener()) : clickHandler)).setTarget(viewModel);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.confirmButton.setOnClickListener(androidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, presenterCodeGetValue);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.descriptionText, presenterMessageGetValue);
        }
    }
    // Listener Stub Implementations
    public static class TakePictureListener implements android.view.View.OnClickListener{
        /**
         * The handler that clicks are forwarded to; replaced on every setTarget call.
         */
        private CertificationHandler value;
        public app.databinding.CertificationStep2FragmentBindingImpl.TakePictureListener setTarget(CertificationHandler value) {
            this.value = value;
            // Returning null for a null target lets the caller clear the button's listener instead
            // of installing one with no handler to call.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
        // The target is read at click time, so a retarget between clicks takes effect on the next
        // click.
        this.value.onClickTakePicture(arg0);        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
