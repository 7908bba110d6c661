/*
 * Binds a profile screen layout to a ProfileViewModel. It finds the views once, watches three
 * LiveData values (loading, match count and profile), and pushes their values into a progress bar,
 * text labels and icon visibilities. Setters and LiveData callbacks only set bits in mDirtyFlags
 * under the object lock and then request a rebind. executeBindings later takes and clears those
 * bits and redoes only the groups of views whose mask they hit. Three click listeners made in the
 * constructor all route to onClick, which picks a view model action from the listener's number.
 * The constructor must end with invalidateAll, so that the first pass attaches the listeners and
 * fills every view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import mobi.zalmerix.smax.entity.Profile;
import mobi.zalmerix.smax.BR;

/**
 * The class itself is the callback handed to each ClickListener, which is why onClick receives a
 * sourceId and not a specific view.
 */
public class ProfileFragmentBindingImpl extends ProfileFragmentBinding implements callback.ClickListener.ClickCallback {

    /**
     * There are no included layouts, so mapBindings only has plain views to place in the bindings
     * array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with an id but no binding expression get fixed slots 10 to 20 here. The private
     * constructor reads them back by these same indices, so the two sets of numbers must stay in
     * step.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.rootView, 10);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.picturesViewPager2, 11);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.clickZone, 12);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.llTopButtonsContainer, 13);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.rvIndicator, 14);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.panel, 15);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtConnectedAgo, 16);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtDistance, 17);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.vDescriptionSeparator, 18);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.txtDescriptionTitle, 19);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.gridLayoutInfos, 20);
    }

    /**
     * Each listener is created once in the constructor and kept for the life of the binding.
     * executeBindings only attaches them, so a new view model never replaces them.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    /**
     * Bit layout: 0x1 loading, 0x2 title, 0x4 profile LiveData changed, 0x8 view model replaced,
     * 0x10 full invalidate. Higher bits are set only inside executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ProfileFragmentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots: the root, ten views bound by index 1 to 9 plus the root, and eleven ids
        // numbered 10 to 20.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    /**
     * Casts each mapBindings slot to its view type and passes them in the base class's field
     * order. A wrong index gives a ClassCastException or wires the wrong view at runtime.
     */
    private ProfileFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 local fields, one per observed LiveData: 0 loading, 1 title, 2 profile, matching the
        // ids given to updateLiveDataRegistration.
        super(bindingComponent, root, 3
                , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
                , (android.widget.ImageView) bindings[2]
                , (android.view.View) bindings[12]
                , (androidx.gridlayout.widget.GridLayout) bindings[20]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.LinearLayout) bindings[15]
                , (androidx.viewpager2.widget.ViewPager2) bindings[11]
                , (android.widget.ProgressBar) bindings[4]
                , (android.widget.FrameLayout) bindings[10]
                , (androidx.recyclerview.widget.RecyclerView) bindings[14]
                , (com.sothree.slidinguppanel.SlidingUpPanelLayout) bindings[0]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[19]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[6]
                , (android.widget.ImageView) bindings[5]
                , (android.view.View) bindings[18]
        );
        // Clears the tags that mapBindings used to locate these bound views, once they have been
        // found.
        this.avatarImage.setTag(null);
        this.editAvatarButton.setTag(null);
        this.badgeImage.setTag(null);
        this.loadingBar.setTag(null);
        this.slidingPanel.setTag(null);
        this.txtLabelDescription.setTag(null);
        this.txtLabelNameAge.setTag(null);
        this.txtProfileKeyword.setTag(null);
        this.txtProfileTitle.setTag(null);
        this.verifiedIcon.setTag(null);
        // Marks the root view as belonging to this binding, so the binding can be looked up from
        // the root later.
        setRootTag(root);
        // The number given to each listener is the sourceId that onClick switches
        // on; changing it moves the click to another view model action.
        mCallback3 = new callback.ClickListener(this, 3);
        mCallback1 = new callback.ClickListener(this, 1);
        mCallback2 = new callback.ClickListener(this, 2);
        // Runs last, after the listeners exist, because the first pass attaches them. Until that
        // pass runs, hasPendingBindings reports true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 sets every mask tested in executeBindings, because each of them includes that
            // bit.
            mDirtyFlags = 0x10L;
        }
        // Schedules executeBindings instead of running it now. Bits set before the pass are all
        // handled together in one run.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit counts, including the 0x10 set in the constructor, so a fresh binding
            // reports pending work until its first pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable mobi.zalmerix.smax.ui.profile.ProfileViewModel ViewModel) {
        // The field is written outside the lock; executeBindings copies it into a local so that
        // one pass uses a single view model throughout.
        this.mViewModel = ViewModel;
        synchronized (this) {
            // A new view model affects every LiveData-driven value, so 0x8 is part of the 0x19,
            // 0x1a and 0x1c masks, but not of the click-listener mask.
            mDirtyFlags |= 0x8L;
        }
        // 5 is the generated property id for viewModel.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true tells the base class the change made this binding dirty and a rebind is
        // needed.
        switch (localFieldId) {
            case 0 :
                return onChangeLoadingLiveData((androidx.lifecycle.LiveData) object, fieldId);
            case 1 :
                // The match count only feeds txtProfileTitle, so its bit 0x2 belongs to the 0x1a
                // mask alone.
                return onChangeViewModelMatchCount((androidx.lifecycle.LiveData) object, fieldId);
            case 2 :
                return onChangeProfileLiveData((androidx.lifecycle.LiveData) object, fieldId);
        }
        // Unknown slots return false, so the base class schedules no rebind for them.
        return false;
    }
    private boolean onChangeLoadingLiveData(androidx.lifecycle.LiveData object, int fieldId) {
        // LiveData changes are only reported with fieldId 0; any other id is not ours.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            // Only a bit is set here. The value is read again in executeBindings, so several
            // changes before one pass cost a single update.
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeViewModelMatchCount(androidx.lifecycle.LiveData object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }
    private boolean onChangeProfileLiveData(androidx.lifecycle.LiveData object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            // 0x4 is in the 0x1c mask only, so a profile change refreshes name, age, description
            // and verified icon but leaves the loading bar and title untouched.
            mDirtyFlags |= 0x4L;
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable id returns false, telling the caller that this layout has no such
        // variable.
        if (BR.viewModel == variableId) {
            setViewModel((mobi.zalmerix.smax.ui.profile.ProfileViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // Example: a change to the profile alone gives dirtyFlags 0x4. Here 0x4 & 0x19 and 0x4 &
        // 0x1a are 0 while 0x4 & 0x1c is 4, so only the profile views are rewritten. A new view
        // model (0x8) hits all three masks but not the 0x10 listener block.
        long dirtyFlags = 0;
        synchronized (this) {
            // Copy and clear under the lock so a change that arrives during this pass sets fresh
            // bits and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // When the view model is null, every value below keeps its default: a hidden loading bar,
        // a null title, zero age and a hidden verified icon.
        mobi.zalmerix.smax.ui.profile.ProfileViewModel viewModel = mViewModel;
        LiveData<java.lang.Boolean> viewModelLoading = null;
        java.lang.Boolean viewModelIsLoadingGetValue = null;
        boolean viewModelIsLoading = false;
        int viewModelIsLoadingViewVISIBLEViewGONE = 0;
        LiveData<java.lang.String> viewModelMatchCount = null;
        java.lang.String viewModelMatchCountGetValue = null;
        LiveData<Profile> viewModelProfile = null;
        Profile viewModelProfileGetValue = null;
        java.lang.String viewModelProfileUsername = null;
        boolean viewModelProfileCertifiedBool = false;
        int viewModelProfileGetValueAgeInt = 0;
        java.lang.String viewModelProfileDescription = null;
        java.lang.String viewModelProfileUsernameVALUEComma = null;
        int viewModelProfileCertifiedBoolTrueValueViewVISIBLEViewGONE = 0;
        java.lang.String viewModelProfileGetValueAgeJavaLangString = null;
        boolean viewModelProfileDescriptionJavaLangNullOrEmpty = false;
        int viewModelProfileDescriptionJavaLangNullOrEmptyViewGONEViewVISIBLE = 0;
        java.lang.String viewModelProfileDescriptionQuoted = null;

        // 0x1f covers all five input bits; the extra bits set below only record which branch was
        // taken.
        if ((dirtyFlags & 0x1fL) != 0) {

            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.loading
                        viewModelLoading = viewModel.getLoading();
                    }
                    // Called even with a null LiveData so the old observer is dropped when the
                    // view model changes or goes away.
                    updateLiveDataRegistration(0, viewModelLoading);

                    if (viewModelLoading != null) {
                        // read viewModel.loading.getValue()
                        viewModelIsLoadingGetValue = viewModelLoading.getValue();
                    }

                    // A null or unset value unboxes to false, which hides the progress bar.
                    viewModelIsLoading = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsLoadingGetValue);
                if((dirtyFlags & 0x19L) != 0) {
                    if(viewModelIsLoading) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }

                    viewModelIsLoadingViewVISIBLEViewGONE = ((viewModelIsLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.matchCount
                        viewModelMatchCount = viewModel.getMatchCount();
                    }
                    // Registering on every pass lets a replaced view model's LiveData take over
                    // slot 1, while an unchanged LiveData object simply stays observed.
                    updateLiveDataRegistration(1, viewModelMatchCount);

                    if (viewModelMatchCount != null) {
                        // read viewModel.matchCount.getValue()
                        viewModelMatchCountGetValue = viewModelMatchCount.getValue();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read mobi.zalmerix.smax.entity.Profile
                        viewModelProfile = viewModel.getProfile();
                    }
                    updateLiveDataRegistration(2, viewModelProfile);

                    if (viewModelProfile != null) {
                        // read mobi.zalmerix.smax.entity.Profile.getValue()
                        viewModelProfileGetValue = viewModelProfile.getValue();
                    }

                    // When the LiveData holds no profile, all four fields stay at their defaults:
                    // null, false, 0 and null.
                    if (viewModelProfileGetValue != null) {
                        // read mobi.zalmerix.smax.entity.Profile.getValue().username
                        viewModelProfileUsername = viewModelProfileGetValue.getUsername();
                        // read mobi.zalmerix.smax.entity.Profile.getValue().certified
                        viewModelProfileCertifiedBool = viewModelProfileGetValue.isCertified();
                        // read mobi.zalmerix.smax.entity.Profile.getValue().age
                        viewModelProfileGetValueAgeInt = viewModelProfileGetValue.getAge();
                        // read mobi.zalmerix.smax.entity.Profile.getValue().description
                        viewModelProfileDescription = viewModelProfileGetValue.getDescription();
                    }
                if((dirtyFlags & 0x1cL) != 0) {
                    if(viewModelProfileCertifiedBool) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }

                    // With no profile the username is null, and concatenation gives "null, ".
                    viewModelProfileUsernameVALUEComma = (viewModelProfileUsername) + (", ");
                    // Example: certified true makes verifiedIcon VISIBLE, while false or a missing
                    // profile gives GONE.
                    viewModelProfileCertifiedBoolTrueValueViewVISIBLEViewGONE = ((viewModelProfileCertifiedBool) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // The age is 0 when no profile is loaded, so the label then shows zero years.
                    viewModelProfileGetValueAgeJavaLangString = java.lang.String.format(txtLabelNameAge.getResources().getString(mobi.zalmerix.Smax.R.string.d_years), viewModelProfileGetValueAgeInt);
                    // Wraps the description in guillemets; a null description yields the text
                    // "null" between them.
                    viewModelProfileDescriptionQuoted = ("\u00ab ") + (viewModelProfileDescription);

                    // Only an empty string hides the description; null leaves the flag false and
                    // the label visible.
                    if (viewModelProfileDescription != null) {
                        viewModelProfileDescriptionJavaLangNullOrEmpty = viewModelProfileDescription.isEmpty();
                    }
                if((dirtyFlags & 0x1cL) != 0) {
                    if(viewModelProfileDescriptionJavaLangNullOrEmpty) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }

                    // Closes the quote, so a description "hi" becomes "« hi »". An empty
                    // description becomes "«  »", but the label is hidden in that case.
                    viewModelProfileDescriptionQuoted = (viewModelProfileDescriptionQuoted) + (" \u00bb");
                    viewModelProfileDescriptionJavaLangNullOrEmptyViewGONEViewVISIBLE = viewModelProfileDescriptionJavaLangNullOrEmpty ? android.view.View.GONE : android.view.View.VISIBLE;
            }
        }
        // Listeners are fixed objects, so they are only attached on a full invalidate, not when
        // the view model changes.
        if ((dirtyFlags & 0x10L) != 0) {

            this.avatarImage.setOnClickListener(mCallback3);
            this.editAvatarButton.setOnClickListener(mCallback2);
            this.badgeImage.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.loadingBar.setVisibility(viewModelIsLoadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // These five setters share the 0x1c mask, so they always run together, using values
            // computed in the same pass.
            TextViewBindingAdapter.setText(this.txtLabelNameAge, viewModelProfileGetValueAgeJavaLangString);
            this.txtLabelDescription.setVisibility(viewModelProfileDescriptionJavaLangNullOrEmptyViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.txtLabelDescription, viewModelProfileDescriptionQuoted);
            TextViewBindingAdapter.setText(this.txtProfileKeyword, viewModelProfileUsernameVALUEComma);
            this.verifiedIcon.setVisibility(viewModelProfileCertifiedBoolTrueValueViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // Shows the match count string as given; with no view model or no value this is null.
            TextViewBindingAdapter.setText(this.txtProfileTitle, viewModelMatchCountGetValue);
        }
    }

    /**
     * A null view model means the click does nothing.
     */
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel
        mobi.zalmerix.smax.ui.profile.ProfileViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // The view model was read once into a local, so the null check and the call see the same
        // object even if setViewModel runs meanwhile. Ids other than 1, 2 and 3 match no case and
        // do nothing.
        switch(sourceId) {
            // 3 is the avatar image, 1 is badgeImage, 2 is the edit-avatar button, as wired in
            // executeBindings.
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onLikeClick();
                }
                break;
            }
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onChatClick();
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.requestUnblock();
                }
                break;
            }
        }
    }
}
