/*
 * Connects the nearby-profiles layout to a NearViewModel and hosts an included bottom banner
 * binding. Two LiveData values are observed: a location label shown in a text view, and a client
 * message whose presence toggles a message banner and whose content fills its text. Four click
 * listeners route taps from the close button, the message banner, the empty view and the
 * update-location button back to onClick(), which calls the matching view model action.
 * onFieldChange() or setViewModel() set dirty bits and requestRebind() schedules
 * executeBindings(). That pass updates only the dirty groups and then always runs the banner
 * binding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickListener;
import app.home.NearViewModel;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Binds the nearby-profiles layout to a NearViewModel and includes a bottom banner binding. Dirty
 * bits: 0x1 locationLabel, 0x2 clientMessage, 0x4 view model replaced, 0x8 full rebind; 0x10 and
 * 0x20 only record the message-null branch.
 */
public class NearProfilesFragmentBindingImpl extends NearProfilesFragmentBinding implements ClickListener.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // One included layout, bottom_banner, is placed in binding slot 7 of the root at index 0.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(0
                , new String[]{"bottom_banner"}
                , new int[]{7}
                , new int[]{mobi.zalmerix.Smax.R.layout.bottom_banner});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.swipeRefresh, 8);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.gridView, 9);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.llHomeMenu, 10);
        sViewsWithIds.put(mobi.zalmerix.Smax.R.id.imgPostit, 11);
    }

    // views
    private final android.widget.FrameLayout frameLayout;
    private final BottomBannerBinding bottomBanner;
    // listeners
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback1;
    // state, dirtyFlag
    private long dirtyFlags = -1L;

    public NearProfilesFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 12 slots cover indices 0 to 11, the highest being imgPostit at 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private NearProfilesFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed local fields: 0 locationLabel and 1 clientMessage.
        super(bindingComponent, root, 2
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.GridView) bindings[9]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.LinearLayout) bindings[4]
                , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[8]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[5]
                , (android.widget.ImageView) bindings[6]
        );
        // Tags are cleared only on views that carry an expression or a listener; views reached
        // only by id keep what mapping left.
        this.locationText.setTag(null);
        this.messageCloseButton.setTag(null);
        this.messageBanner.setTag(null);
        this.frameLayout = (android.widget.FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        // Slot 7 holds the banner binding that mapBindings() built from the include table, not a
        // plain view.
        this.bottomBanner = (BottomBannerBinding) bindings[7];
        // Registers the included binding as a child so that its lifecycle owner and rebinds follow
        // this one.
        setContainedBinding(this.bottomBanner);
        this.emptyView.setTag(null);
        this.textMessage.setTag(null);
        this.updateLocationButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new ClickListener(this, 4);
        mCallback2 = new ClickListener(this, 2);
        mCallback3 = new ClickListener(this, 3);
        mCallback1 = new ClickListener(this, 1);
        // invalidateAll() runs after the listeners exist, because the first pass attaches them
        // when bit 0x8 is set.
        invalidateAll();
    }

    /**
     * Handles local field 1, the clientMessage LiveData.
     */
    private boolean onChangeViewModelClientMessage(androidx.lifecycle.MutableLiveData<mobi.zalmerix.smax.entity.ClientMessage> MessageLive, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 0x2 feeds mask 0xe, the message banner group.
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles local field 0, the locationLabel LiveData.
     */
    private boolean onChangeViewModelLocationLabel(androidx.lifecycle.MutableLiveData<java.lang.String> BannerLive, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 0x1 feeds mask 0xd, the location text group.
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The cases must match the indices given to updateLiveDataRegistration(). Any other id
        // returns false and no rebind follows.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelLocationLabel((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1:
                return onChangeViewModelClientMessage((androidx.lifecycle.MutableLiveData<mobi.zalmerix.smax.entity.ClientMessage>) object, fieldId);
        }
        return false;
    }

    /**
     * The included banner needs the same owner, otherwise its LiveData would not be observed.
     */
    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        bottomBanner.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(NearViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x4 is in both 0xd and 0xe, so a new view model reloads the label and the message on
            // the next pass.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Each click is ignored when no view model is bound.
     */
    @Override
    public final void onClick(int sourceId, View callbackArg0) {

        switch (sourceId) {
            case 4: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                NearViewModel viewModel = this.viewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.refreshLocation();
                }
                break;
            }
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                NearViewModel viewModel = this.viewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.markClientMessageSeen();
                }
                break;
            }
            case 3: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                NearViewModel viewModel = this.viewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.handleClientMessageUrl();
                }
                break;
            }
            case 1: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                NearViewModel viewModel = this.viewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.openFilter();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any id other than the viewModel id is refused with false and nothing is stored.
        if (BR.viewModel == variableId) {
            setViewModel((NearViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // This local shares the field's name: from here on, dirtyFlags means this pass's bits and
        // this.dirtyFlags means the live field.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // viewModel
        NearViewModel viewModel = this.viewModel;
        // viewModel.locationLabel.getValue()
        java.lang.String viewModelLocationLabelValue = null;
        // viewModel.locationLabel
        androidx.lifecycle.LiveData<java.lang.String> viewModelLocationLabel = null;
        // viewModel.clientMessage != null
        boolean viewModelClientMessageJavaLangObjectNull = false;
        // viewModel.clientMessage.getValue()
        mobi.zalmerix.smax.entity.ClientMessage viewModelClientMessageValue = null;
        // viewModel.clientMessageVisibility
        int viewModelClientMessageVisibility = 0;
        // viewModel.clientMessage
        androidx.lifecycle.LiveData<mobi.zalmerix.smax.entity.ClientMessage> viewModelClientMessage = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.clientMessage.getValue().getContent()
        java.lang.String viewModelClientMessageValueContent = null;

        // 0xf covers every input bit; the click listeners depend only on 0x8.
        if ((dirtyFlags & 0xfL) != 0) {


            // Location label group: label change (0x1), new view model (0x4) or full rebind (0x8).
            if ((dirtyFlags & 0xdL) != 0) {
                    // read viewModel != null
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {
                        // read viewModel.locationLabel
                        viewModelLocationLabel = viewModel.getLocationLabel();
                    }

                // Registration runs even when the label LiveData is null, which drops any observer
                // left from a previous view model.
                updateLiveDataRegistration(0, viewModelLocationLabel);


                    if (viewModelLocationLabel != null) {
                        // read viewModel.locationLabel.getValue()
                        viewModelLocationLabelValue = viewModelLocationLabel.getValue();
                    }
            }
            // Message group: message change (0x2), new view model or full rebind.
            if ((dirtyFlags & 0xeL) != 0) {
                    // read viewModel != null
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {
                        // read viewModel.clientMessage
                        viewModelClientMessage = viewModel.getClientMessage();
                    }

                updateLiveDataRegistration(1, viewModelClientMessage);


                    // read viewModel.clientMessage != null
                    viewModelClientMessageJavaLangObjectNull = (viewModelClientMessage) != (null);
                    if (viewModelClientMessageJavaLangObjectNull) {
                        // read viewModel.clientMessage.getValue()
                        viewModelClientMessageValue = viewModelClientMessage.getValue();
                    }


                if((dirtyFlags & 0xeL) != 0) {
                    if((viewModelClientMessageValue) != (null)) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                    // read viewModel.clientMessageVisibility
                    viewModelClientMessageVisibility = (((viewModelClientMessageValue) != (null)) ? (0) : (8));

                // With no message, the content stays null and the text is cleared.
                if (viewModelClientMessageValue != null) {
                    // read viewModel.clientMessage.getValue().getContent()
                    viewModelClientMessageValueContent = viewModelClientMessageValue.getContent();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {

            this.messageCloseButton.setOnClickListener(mCallback2);
            this.messageBanner.setOnClickListener(mCallback3);
            this.emptyView.setOnClickListener(mCallback1);
            this.updateLocationButton.setOnClickListener(mCallback4);
        }
        // The label is written only when a bit in 0xd is set, so a message change alone (0x2)
        // leaves it untouched.
        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.locationText, viewModelLocationLabelValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Visibility and text are updated together, so a hidden banner also has its text
            // cleared to null.
            this.messageBanner.setVisibility(viewModelClientMessageVisibility);
            TextViewBindingAdapter.setText(this.textMessage, viewModelClientMessageValueContent);
        }
        // The banner is bound on every pass, whatever dirty bits this binding has.
        executeBindingsOn(bottomBanner);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included banner also counts as pending for this binding.
        if (bottomBanner.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The assignment replaces pending bits with 0x8, which every mask includes, so the
            // next pass recomputes everything and attaches the listeners.
            dirtyFlags = 0x8L;
        }
        // A full rebind of this binding also forces one in the banner.
        bottomBanner.invalidateAll();
        requestRebind();
    }

}
