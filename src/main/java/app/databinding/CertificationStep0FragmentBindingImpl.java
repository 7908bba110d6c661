/*
 * Binds the first certification step: two buttons whose clicks go to a CertificationHandler, and a
 * step icon loaded from a CertificationViewModel's avatar URL LiveData. The two variables and the
 * observed LiveData each own a dirty bit. executeBindings uses mask 0xa for the listener work and
 * 0xd for the image work, so a change on one side does not redo the other. Clicks pass through two
 * reusable listener objects that forward to the handler's onClickGoToStep1 and
 * onClickChangeMainPicture.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import certification.CertificationHandler;
import app.profile.CertificationViewModel;
import viewmodel.BaseViewModel;
import mobi.zalmerix.smax.BR;

public class CertificationStep0FragmentBindingImpl extends app.databinding.CertificationStep0FragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // These four text views have ids but no expressions; they are mapped only so the base
        // class fields can hold them.
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.textView23, 4);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.textView22, 5);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.textView24, 6);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.textView25, 7);
    }

    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    // listeners
    private OnClickListenerImpl1 mCertificationVMViewModelOnClickChangeMainPictureAndroidViewViewOnClickListener;
    /**
     * Both listener objects are created lazily the first time a handler is bound and are reused on
     * every later rebind.
     */
    private OnClickListenerImpl mCertificationVMViewModelOnClickGoToStep1AndroidViewViewOnClickListener;

    public CertificationStep0FragmentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root at 0, three views by index 1 to 3, four ids at 4 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CertificationStep0FragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        this.backButton.setTag(null);
        this.nextButton.setTag(null);
        this.stepIcon.setTag(null);
        // The root ScrollView has no binding of its own; it is held only so its tag can be
        // cleared.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                    // 0x8 is the full-invalidate bit; it is included in both masks, 0xa and 0xd.
                    // Bit 0x1 is the repository LiveData, 0x2 certificationVM, 0x4 progressVM.
                    mDirtyFlags = 0x8L;
        }
        requestRebind();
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
    public void setCertificationVM(@Nullable CertificationHandler CertificationVM) {
        this.mCertificationVM = CertificationVM;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Bit 0x2 matches only the 0xa mask, so setting a new handler rewires the buttons without
        // reloading the icon.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setProgressVM(@Nullable CertificationViewModel ProgressVM) {
        this.mProgressVM = ProgressVM;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 holds the avatar URL LiveData that executeBindings registers.
                return onChangeProgressVMAvatarUrl((androidx.lifecycle.LiveData) object, fieldId);
        }
        return false;
    }
    /**
     * Changes reported with any fieldId other than 0 are ignored and leave the flags untouched.
     */
    private boolean onChangeProgressVMAvatarUrl(androidx.lifecycle.LiveData ProgressVMRepository, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.certificationVM == variableId) {
            setCertificationVM((CertificationHandler) variable);
        }
        else if (BR.progressVM == variableId) {
            setProgressVM((CertificationViewModel) variable);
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
        CertificationHandler certificationVM = mCertificationVM;
        LiveData<java.lang.String> progressVMRepository = null;
        CertificationViewModel progressVM = mProgressVM;
        java.lang.String progressVMRepositoryGetValue = null;
        OnClickListenerImpl certificationVMOnClickGoToStep1 = null;
        OnClickListenerImpl1 certificationVMOnClickChangeMainPicture = null;

        // With a null certificationVM both listeners stay null and are cleared from the buttons
        // below.
        if ((dirtyFlags & 0xaL) != 0 && certificationVM != null) {
                if (mCertificationVMViewModelOnClickGoToStep1AndroidViewViewOnClickListener == null) {
                    mCertificationVMViewModelOnClickGoToStep1AndroidViewViewOnClickListener = new OnClickListenerImpl();
                }
                // One listener object is reused per binding; setValue only retargets it at the
                // current view model.
                certificationVMOnClickGoToStep1 = mCertificationVMViewModelOnClickGoToStep1AndroidViewViewOnClickListener.setValue(certificationVM);
                if (mCertificationVMViewModelOnClickChangeMainPictureAndroidViewViewOnClickListener == null) {
                    mCertificationVMViewModelOnClickChangeMainPictureAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                }
                certificationVMOnClickChangeMainPicture = mCertificationVMViewModelOnClickChangeMainPictureAndroidViewViewOnClickListener.setValue(certificationVM);
        }
        // Worked case: setProgressVM alone sets 0x4; 0x4 & 0xa is 0, so the listeners are left
        // alone, while 0x4 & 0xd is 0x4, so the URL is read again and the icon rebinds. A LiveData
        // emission sets 0x1 and likewise matches only 0xd.
        if ((dirtyFlags & 0xdL) != 0) {

                if (progressVM != null) {
                    // read ProgressVM.Repository
                    progressVMRepository = progressVM.getAvatarUrl();
                }
                // Slot 0 is the one local field from the constructor's count of 1; passing null
                // unregisters the previous LiveData.
                updateLiveDataRegistration(0, progressVMRepository);

                if (progressVMRepository != null) {
                    // read ProgressVM.Repository.getValue()
                    progressVMRepositoryGetValue = progressVMRepository.getValue();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // The back button is wired to onClickChangeMainPicture and the next button to
            // onClickGoToStep1.
            this.backButton.setOnClickListener(certificationVMOnClickChangeMainPicture);
            this.nextButton.setOnClickListener(certificationVMOnClickGoToStep1);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The value stays null when there is no progress view model or the LiveData holds no
            // value yet, and that null is passed to bindImage as is.
            BaseViewModel.bindImage(this.stepIcon, progressVMRepositoryGetValue);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private CertificationHandler value;
        /**
         * The object is mutated in place, so the button that already holds it follows the new
         * handler without being reassigned.
         */
        public OnClickListenerImpl setValue(CertificationHandler value) {
            this.value = value; 
            // Returning null when there is no view model lets the caller clear the click listener
            // instead of installing one that would fail on click.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // The handler is non-null whenever this object is installed, because executeBindings
            // calls setValue only with a non-null handler.
            value.onClickGoToStep1(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private CertificationHandler value;
        public OnClickListenerImpl1 setValue(CertificationHandler value) {
            this.value = value; 
            // Same contract as OnClickListenerImpl.setValue, but the click is forwarded to
            // onClickChangeMainPicture.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onClickChangeMainPicture(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
