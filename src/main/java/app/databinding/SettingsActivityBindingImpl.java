/*
 * Connects a settings screen layout to a SettingsViewModel through Android data binding. Four
 * LiveData values (local password state, loading, notification settings, male flag) are each
 * registered in a numbered slot; when one changes, onFieldChange sets its bit in mDirtyFlags and
 * executeBindings later reads the view model again and updates only the views whose mask matches.
 * Clicks and checked changes arrive through listener objects built once with fixed source ids, and
 * onClick and onCheckedChanged route those ids to view model methods. Four inverse listeners copy
 * switch states back into the NotificationsSettings object. The included bottom banner binding is
 * invalidated, given a lifecycle owner and executed together with this one.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import callback.CheckedChangeListener;
import callback.ClickListener;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.entity.NotificationsSettings;
import app.settings.SettingsViewModel;
import mobi.zalmerix.smax.BR;

/**
 * Binds the notification settings screen to SettingsViewModel: four notification switches and a
 * local password toggle are two-way or callback driven, and seven buttons plus the version text
 * forward clicks by numeric source id.
 */
public class SettingsActivityBindingImpl extends SettingsActivityBinding implements ClickListener.ClickCallback, CheckedChangeListener.CheckedHandler {

    /**
     * Describes the layouts included in this one; mapBindings uses it to create the child binding
     * and store it in the bindings array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views that have an id but no binding
     * expression, so the base class can still hold references to them.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 19 binding slots; slot 16 holds the included bottom banner, and slots 17 and 18 are
        // views with ids but no bindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(21);
        // Index 0 is the layout that hosts the include; the banner's binding is placed at
        // bindings[16], which the private constructor casts to BottomBannerBinding.
        sIncludes.setIncludes(0, 
            new String[] {"bottom_banner"},
            new int[] {16},
            new int[] {R.layout.bottom_banner});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ScrollView01, 17);
        sViewsWithIds.put(R.id.llSmaxNews, 18);
        // Slots 19 and 20 are the last two LinearLayouts passed to the base constructor; the array
        // size of 21 covers slots 0 through 20.
        sViewsWithIds.put(R.id.set6, 19);
        sViewsWithIds.put(R.id.set7, 20);
    }
    // views
    @NonNull
    private final BottomBannerBinding bottomBanner;
    /**
     * Held here rather than in the base class, and only written to by the loading mask in
     * executeBindings.
     */
    @NonNull
    private final ProgressBar progressBar;
    // listeners
    private final View.OnClickListener mCallback5;
    /**
     * Each callback field sends events to this object with a fixed source id, and the field number
     * does not match that id. For example, mCallback1 is built with id 2 and is attached to
     * matchesSwitch, so its events reach onCheckedChanged as case 2.
     */
    private final CompoundButton.OnCheckedChangeListener mCallback1;
    private final View.OnClickListener mCallback13;
    private final CompoundButton.OnCheckedChangeListener mCallback11;
    private final CompoundButton.OnCheckedChangeListener mCallback4;
    private final View.OnClickListener mCallback8;
    private final CompoundButton.OnCheckedChangeListener mCallback2;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback12;
    private final View.OnClickListener mCallback14;
    private final View.OnClickListener mCallback6;
    private final CompoundButton.OnCheckedChangeListener mCallback9;
    private final View.OnClickListener mCallback3;
    // Inverse Binding Event Handlers: write each switch state back into viewModel.notifSettings
    private InverseBindingListener matchedByandroidSelectedAttrChanged = new InverseBindingListener() {
        // Reads the switch's new state first, then walks from the view model to the LiveData to
        // its value, and stops silently if any of them is null. The state is written into the
        // object the LiveData currently holds; no new value is assigned to the LiveData itself.
        @Override
        public void onChange() {
            boolean pausedSwitchIsChecked = matchedBySwitch.isChecked();
            SettingsViewModel settingsViewModel = mViewModel;
            if (settingsViewModel != null) {
                LiveData<NotificationsSettings> settingsViewModelNotifSettings = settingsViewModel.getNotifSettings();
                if (settingsViewModelNotifSettings != null) {
                    NotificationsSettings settings = settingsViewModelNotifSettings.getValue();
                    if (settings != null) {
                        settings.setMatchedBy(pausedSwitchIsChecked);
                    }
                }
            }
        }
    };
    /**
     * Follows the same null-checked chain as the matchedBy handler, but for matchesSwitch and
     * setMatches.
     */
    private InverseBindingListener matchesandroidSelectedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean pausedSwitchIsChecked = matchesSwitch.isChecked();
            SettingsViewModel settingsViewModel = mViewModel;
            if (settingsViewModel != null) {
                LiveData<NotificationsSettings> settingsViewModelNotifSettings = settingsViewModel.getNotifSettings();
                if (settingsViewModelNotifSettings != null) {
                    NotificationsSettings settings = settingsViewModelNotifSettings.getValue();
                    if (settings != null) {
                        settings.setMatches(pausedSwitchIsChecked);
                    }
                }
            }
        }
    };
    /**
     * Handles messageReceivedSwitch and writes through setMessageReceived; it is a no-op until the
     * view model and its settings value exist.
     */
    private InverseBindingListener messageReceivedandroidSelectedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean pausedSwitchIsChecked = messageReceivedSwitch.isChecked();
            SettingsViewModel settingsViewModel = mViewModel;
            if (settingsViewModel != null) {
                LiveData<NotificationsSettings> settingsViewModelNotifSettings = settingsViewModel.getNotifSettings();
                if (settingsViewModelNotifSettings != null) {
                    NotificationsSettings settings = settingsViewModelNotifSettings.getValue();
                    if (settings != null) {
                        settings.setMessageReceived(pausedSwitchIsChecked);
                    }
                }
            }
        }
    };
    /**
     * Handles newsSwitch and writes through setNews; it follows the same chain as the other three
     * inverse handlers.
     */
    private InverseBindingListener newsandroidSelectedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean pausedSwitchIsChecked = newsSwitch.isChecked();
            SettingsViewModel settingsViewModel = mViewModel;
            if (settingsViewModel != null) {
                LiveData<NotificationsSettings> settingsViewModelNotifSettings = settingsViewModel.getNotifSettings();
                if (settingsViewModelNotifSettings != null) {
                    NotificationsSettings settings = settingsViewModelNotifSettings.getValue();
                    if (settings != null) {
                        settings.setNews(pausedSwitchIsChecked);
                    }
                }
            }
        }
    };
    // General Binding
    // bits 0x1-0x8: observed LiveData fields, 0x10: view model, 0x20: full rebind
    private long mDirtyFlags = -1;

    /**
     * mapBindings walks the root view tree and fills a 21-slot array, using the layout's tags
     * together with the include and id tables above.
     */
    public SettingsActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    /**
     * The casts must follow the base class constructor's parameter order. bindings[0] is the root
     * CoordinatorLayout, and a slot whose view type does not match fails here with a
     * ClassCastException.
     */
    private SettingsActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observed LiveData slots, matching local ids 0-3 in onFieldChange.
        super(bindingComponent, root, 4
            , (ScrollView) bindings[17]
            , (TextView) bindings[12]
            , (AppCompatImageView) bindings[7]
            , (TextView) bindings[11]
            , (Button) bindings[13]
            , (AppCompatImageView) bindings[9]
            , (AppCompatImageView) bindings[8]
            , (TextView) bindings[10]
            , (LinearLayout) bindings[18]
            , (LinearLayout) bindings[3]
            , (CoordinatorLayout) bindings[0]
            , (ToggleButton) bindings[2]
            , (ToggleButton) bindings[6]
            , (ToggleButton) bindings[1]
            , (ToggleButton) bindings[5]
            , (ToggleButton) bindings[4]
            , (TextView) bindings[14]
            , (LinearLayout) bindings[19]
            , (LinearLayout) bindings[20]
            );
        // Clearing the layout tags marks these views as consumed by the binding so they are not
        // mapped again.
        this.btnPrivacyChoices.setTag(null);
        this.btnBlacklist.setTag(null);
        this.btnDeleteProfile.setTag(null);
        this.btnTerms.setTag(null);
        this.btnFeedback.setTag(null);
        this.btnHelp.setTag(null);
        this.measureUnits.setTag(null);
        this.maleSection.setTag(null);
        // Registers the banner as a child binding of this one, so it takes part in this binding's
        // rebind passes.
        this.bottomBanner = (BottomBannerBinding) bindings[16];
        setContainedBinding(this.bottomBanner);
        // The progress bar is in slot 15.
        this.progressBar = (ProgressBar) bindings[15];
        this.progressBar.setTag(null);
        this.rootLayout.setTag(null);
        this.matchesSwitch.setTag(null);
        this.localPwdToggle.setTag(null);
        this.messageReceivedSwitch.setTag(null);
        this.newsSwitch.setTag(null);
        this.matchedBySwitch.setTag(null);
        this.txtVersion.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback5 = new ClickListener(this, 7);
        // The checked-change ids are 1 messageReceived, 2 matches, 3 matchedBy and 4 news (all
        // notification switches), and 5 is the local password toggle. They must stay in step with
        // the cases in onCheckedChanged.
        mCallback1 = new CheckedChangeListener(this, 2);
        mCallback13 = new ClickListener(this, 10);
        mCallback11 = new CheckedChangeListener(this, 4);
        mCallback4 = new CheckedChangeListener(this, 3);
        // The click ids are 6 blacklist, 7 help, 8 feedback, 9 measure units, 10 delete profile,
        // 11 privacy choices, 12 terms and 13 version text. Changing any of them requires the
        // matching case in onClick to change too.
        mCallback8 = new ClickListener(this, 11);
        mCallback2 = new CheckedChangeListener(this, 5);
        mCallback10 = new ClickListener(this, 12);
        mCallback12 = new ClickListener(this, 8);
        mCallback14 = new ClickListener(this, 6);
        mCallback6 = new ClickListener(this, 13);
        mCallback9 = new CheckedChangeListener(this, 1);
        mCallback3 = new ClickListener(this, 9);
        // Runs after every callback is built, because the full-rebind pass that this schedules is
        // what attaches them to the views.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        // Assigned, not OR-ed: a full rebind covers every other input, so earlier bits are
        // redundant.
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        // The included banner is invalidated too, since its own dirty state is separate from this
        // one.
        bottomBanner.invalidateAll();
        // Schedules a binding pass rather than running executeBindings right away.
        requestRebind();
    }

    /**
     * On a new instance this is true from the start, because mDirtyFlags begins at -1 and every
     * bit counts.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the banner counts as pending for this binding.
        return bottomBanner.hasPendingBindings();
    }

    /**
     * localFieldId is the registration slot used in executeBindings: 0 local password, 1 loading,
     * 2 notification settings, 3 male. Any other id is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot numbers here must match the first argument of each updateLiveDataRegistration
        // call in executeBindings. A mismatch would set the wrong dirty bit and refresh the wrong
        // views.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLocalPwdActive((LiveData) object, fieldId);
            case 1 :
                return onChangeViewModelLoading((LiveData) object, fieldId);
            case 2 :
                return onChangeViewModelNotifSettings((LiveData) object, fieldId);
            case 3 :
                return onChangeViewModelMale((LiveData) object, fieldId);
        }
        return false;
    }
    /**
     * Handles slot 0. Bit 0x1 is picked up by the 0x31 mask, which refreshes localPwdToggle.
     * Returning true lets the base class schedule a rebind.
     */
    private boolean onChangeViewModelLocalPwdActive(LiveData ViewModelLocalPwdActive, int fieldId) {
        // Only fieldId 0, the whole LiveData value, marks the field dirty; other ids return false
        // and cause no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Handles slot 1. Bit 0x2 is picked up by the 0x32 mask, which recomputes the progress bar's
     * visibility.
     */
    private boolean onChangeViewModelLoading(LiveData ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Handles slot 2. Bit 0x4 is picked up by the 0x34 mask, which rereads the settings value and
     * sets all four notification switches from it.
     */
    private boolean onChangeViewModelNotifSettings(LiveData ViewModelNotifSettings, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Handles slot 3. Bit 0x8 is picked up by the 0x38 mask, which shows or hides maleSection.
     */
    private boolean onChangeViewModelMale(LiveData ViewModelMale, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * LiveData registered by this binding is observed through the given owner. Passing the same
     * owner on keeps the banner's observers on the same lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        bottomBanner.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(@Nullable SettingsViewModel ViewModel) {
        // Setting the view model marks bit 0x10 so every LiveData is fetched and re-registered
        // from the new model on the next pass.
        this.mViewModel = ViewModel;
        // Uses the same lock as executeBindings, which copies and clears the flags, so this bit is
        // either seen by the current pass or kept for the next one.
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        // 5 is the generated id for the viewModel variable, letting observers of this binding see
        // the swap.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Only BR.viewModel is accepted; any other id returns false so the caller knows this layout
     * has no such variable. A value of the wrong type fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((SettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock so changes arriving during this pass set
        // fresh bits and trigger another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The view model is read once, so every getter in this pass uses the same object even if
        // setViewModel runs in the meantime.
        SettingsViewModel viewModel = mViewModel;
        // Each local is assigned on every path, but the view writes below use it only when its own
        // mask is set. For example, with dirtyFlags 0x4 only the 0x34 mask matches: the settings
        // value is read and the four switches are set, while the localPwd, loading and male locals
        // keep placeholders that are never written to a view.
        int viewModelLoadingViewVISIBLEViewGONE;
        boolean viewModelNotifSettingsMessageReceived;
        boolean viewModelNotifSettingsMatchedBy;
        boolean viewModelLocalPwdActiveGetValueBoolean;
        boolean viewModelNotifSettingsNews;
        int viewModelMaleViewVISIBLEViewGONE;
        boolean viewModelNotifSettingsMatches;

        // Bits 0x1-0x20 are the inputs; 0x40-0x200 are only set below while evaluating and are
        // never read, so this test skips all work when only those could be set.
        if ((dirtyFlags & 0x3fL) != 0) {
            // Local password state depends on bit 0x1 (its LiveData changed), 0x10 (new view
            // model) or 0x20 (full rebind): 0x31 = 0x20 | 0x10 | 0x1.
            if ((dirtyFlags & 0x31L) != 0) {
                // Stays null when there is no view model, which then clears the slot 0
                // registration below and leaves the toggle unchecked.
                LiveData<Boolean> viewModelLocalPwdActive = null;
                if (viewModel != null) {
                    viewModelLocalPwdActive = viewModel.getLocalPwdActive();
                }
                // Registers the current LiveData in slot 0 so later changes reach
                // onChangeViewModelLocalPwdActive; passing null when there is no view model drops
                // the old registration.
                updateLiveDataRegistration(0, viewModelLocalPwdActive);
                // A missing LiveData or a null value both unbox to false, so the toggle shows
                // unchecked rather than throwing.
                viewModelLocalPwdActiveGetValueBoolean = ViewDataBinding.safeUnbox(viewModelLocalPwdActive != null ? viewModelLocalPwdActive.getValue() : null);
            } else {
                viewModelLocalPwdActiveGetValueBoolean = false;
            }
            // 0x32 = full rebind, new view model or loading changed.
            long loadingFlags = dirtyFlags & 0x32L;
            if (loadingFlags != 0) {
                // Null without a view model. Registering null in slot 1 stops observation of the
                // previous model's loading LiveData.
                LiveData<Boolean> viewModelLoading = null;
                if (viewModel != null) {
                    viewModelLoading = viewModel.getLoading();
                }
                updateLiveDataRegistration(1, viewModelLoading);
                // A missing LiveData or a null value both become false, so the progress bar is
                // hidden.
                boolean viewModelLoadingGetValueBoolean = ViewDataBinding.safeUnbox(viewModelLoading != null ? viewModelLoading.getValue() : null);
                if (loadingFlags != 0) {
                    if (viewModelLoadingGetValueBoolean) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                // The progress bar is hidden with GONE, not INVISIBLE, so it takes no space while
                // not loading.
                viewModelLoadingViewVISIBLEViewGONE = viewModelLoadingGetValueBoolean ? View.VISIBLE : View.GONE;
            } else {
                // Zero is View.VISIBLE, but this value is only applied when bit 0x32 is set, which
                // never reaches this branch.
                viewModelLoadingViewVISIBLEViewGONE = 0;
            }
            // Starts as null so that a pass without the 0x34 mask, or with no LiveData, takes the
            // false branch below.
            NotificationsSettings viewModelNotifSettingsGetValue = null;
            // When this mask is clear the settings object stays null and the four switch values
            // below fall back to false; they are only written to the views under the same mask, so
            // the fallback never reaches the screen.
            if ((dirtyFlags & 0x34L) != 0) {
                LiveData<NotificationsSettings> viewModelNotifSettings = null;
                if (viewModel != null) {
                    viewModelNotifSettings = viewModel.getNotifSettings();
                }
                // Slot 2 is the LiveData that the inverse handlers also reach through
                // getNotifSettings.
                updateLiveDataRegistration(2, viewModelNotifSettings);
                if (viewModelNotifSettings != null) {
                    viewModelNotifSettingsGetValue = viewModelNotifSettings.getValue();
                }
            }
            // A null settings value, or no view model, turns all four notification switches off.
            if (viewModelNotifSettingsGetValue != null) {
                // The four getters are read once per pass from the same settings object, so the
                // switches always show one consistent snapshot.
                viewModelNotifSettingsMessageReceived = viewModelNotifSettingsGetValue.getMessageReceived();
                viewModelNotifSettingsMatchedBy = viewModelNotifSettingsGetValue.getMatchedBy();
                viewModelNotifSettingsMatches = viewModelNotifSettingsGetValue.getMatches();
                viewModelNotifSettingsNews = viewModelNotifSettingsGetValue.getNews();
            } else {
                viewModelNotifSettingsNews = false;
                viewModelNotifSettingsMessageReceived = false;
                viewModelNotifSettingsMatchedBy = false;
                viewModelNotifSettingsMatches = false;
            }
            // 0x38 = full rebind, new view model or the male flag changed.
            long maleFlags = dirtyFlags & 0x38L;
            // The mask is kept in a local so the same test also decides whether the visibility
            // value is computed.
            if (maleFlags != 0) {
                LiveData<Boolean> viewModelMale = null;
                if (viewModel != null) {
                    viewModelMale = viewModel.getMale();
                }
                // Slot 3 registration; null drops the observer, as in the other slots.
                updateLiveDataRegistration(3, viewModelMale);
                boolean viewModelMaleGetValueBoolean = ViewDataBinding.safeUnbox(viewModelMale != null ? viewModelMale.getValue() : null);
                if (maleFlags != 0) {
                    if (viewModelMaleGetValueBoolean) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                // When the male flag is false or missing, maleSection is set to GONE, so the views
                // below it move up into its space.
                viewModelMaleViewVISIBLEViewGONE = viewModelMaleGetValueBoolean ? View.VISIBLE : View.GONE;
            } else {
                viewModelMaleViewVISIBLEViewGONE = 0;
            }
        } else {
            // None of the input bits are set. Every write below is gated by a mask inside 0x3f, so
            // these defaults are never applied to a view.
            viewModelNotifSettingsMatches = false;
            viewModelNotifSettingsNews = false;
            viewModelLoadingViewVISIBLEViewGONE = 0;
            viewModelMaleViewVISIBLEViewGONE = 0;
            viewModelLocalPwdActiveGetValueBoolean = false;
            viewModelNotifSettingsMessageReceived = false;
            viewModelNotifSettingsMatchedBy = false;
        }
        // Listeners are attached only on a full rebind; the callback objects are final, so
        // reattaching them on every data change would do nothing new.
        if ((dirtyFlags & 0x20L) != 0) {
            // For example, a tap on btnPrivacyChoices runs mCallback8, which was built with source
            // id 11, so onClick takes case 11 and calls openConsentPreferences.
            this.btnPrivacyChoices.setOnClickListener(mCallback8);
            this.btnBlacklist.setOnClickListener(mCallback14);
            this.btnDeleteProfile.setOnClickListener(mCallback13);
            this.btnTerms.setOnClickListener(mCallback10);
            this.btnFeedback.setOnClickListener(mCallback12);
            this.btnHelp.setOnClickListener(mCallback5);
            this.measureUnits.setOnClickListener(mCallback3);
            // The adapter installs one OnCheckedChangeListener that combines the checked callback
            // and the inverse handler. Any listener set on this view elsewhere would replace both.
            CompoundButtonBindingAdapter.setListeners(this.matchesSwitch, mCallback1, matchesandroidSelectedAttrChanged);
            // The local password toggle gets no inverse listener, so its checked state is never
            // written back into the view model; only the checked-change callback reports it.
            CompoundButtonBindingAdapter.setListeners(this.localPwdToggle, mCallback2, null);
            CompoundButtonBindingAdapter.setListeners(this.messageReceivedSwitch, mCallback9, messageReceivedandroidSelectedAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.newsSwitch, mCallback11, newsandroidSelectedAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.matchedBySwitch, mCallback4, matchedByandroidSelectedAttrChanged);
            this.txtVersion.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // Uses the visibility computed above under the same 0x38 mask, so it always reflects
            // this pass's value.
            this.maleSection.setVisibility(viewModelMaleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // Written only when the 0x32 mask matches, which is the same condition under which the
            // value was computed.
            this.progressBar.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
        }
        // All four notification switches are refreshed together because they share one LiveData
        // and one dirty bit.
        if ((dirtyFlags & 0x34L) != 0) {
            // setChecked changes the view only when the value differs. When it does differ, the
            // listeners attached above fire, so onNotifToggled and the inverse write also run on
            // data-driven updates, including the first full pass.
            CompoundButtonBindingAdapter.setChecked(this.matchesSwitch, viewModelNotifSettingsMatches);
            CompoundButtonBindingAdapter.setChecked(this.messageReceivedSwitch, viewModelNotifSettingsMessageReceived);
            CompoundButtonBindingAdapter.setChecked(this.newsSwitch, viewModelNotifSettingsNews);
            CompoundButtonBindingAdapter.setChecked(this.matchedBySwitch, viewModelNotifSettingsMatchedBy);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // If the LiveData turns true and the toggle was off, the attached callback fires and
            // onLocalPwdToggled(true) runs even though no user touched the toggle.
            CompoundButtonBindingAdapter.setChecked(this.localPwdToggle, viewModelLocalPwdActiveGetValueBoolean);
        }
        // Runs the included bottom banner's pending bindings after this layout's, in the same
        // pass.
        executeBindingsOn(bottomBanner);
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        // Each case reads mViewModel again, so a tap while no view model is set does nothing.
        switch(sourceId) {
            case 6: {
                SettingsViewModel viewModel = mViewModel;
                if(viewModel != null) {
                    viewModel.openBlacklist();
                }
                break;
            }
            case 7: {
                SettingsViewModel viewModel = mViewModel;
                if(viewModel != null) {
                    viewModel.openHelp();
                }
                break;
            }
            case 8: {
                SettingsViewModel viewModel = mViewModel;
                if(viewModel != null) {
                    viewModel.openFeedback();
                }
                break;
            }
            case 9: {
                SettingsViewModel viewModel = mViewModel;
                if(viewModel != null) {
                    viewModel.showUnitsPicker();
                }
                break;
            }
            case 10: {
                SettingsViewModel viewModel = mViewModel;
                if(viewModel != null) {
                    viewModel.openDeleteProfile();
                }
                break;
            }
            case 11: {
                SettingsViewModel viewModel = mViewModel;
                if(viewModel != null) {
                    viewModel.openConsentPreferences();
                }
                break;
            }
            case 12: {
                SettingsViewModel viewModel = mViewModel;
                if(viewModel != null) {
                    viewModel.openTerms();
                }
                break;
            }
            case 13: {
                SettingsViewModel viewModel = mViewModel;
                if(viewModel != null) {
                    viewModel.onVersionTapped();
                }
                break;
            }
            // Ids 1 to 5 belong to checked-change listeners and never arrive through this method's
            // ClickListeners, so any unknown id is ignored.
            default:
                break;
        }
    }
    @Override
    public final void onCheckedChanged(int sourceId , CompoundButton callbackArg_0, boolean callbackArg_1) {
        // For example, a change on newsSwitch runs mCallback11, which was built with id 4, so case
        // 4 calls onNotifToggled with newsSwitch and its new state.
        switch(sourceId) {
            // Sources 1-4 are the four notification switches and share one handler that receives
            // the button to tell them apart; source 5 is the local password toggle and gets only
            // the new state.
            case 1:
            case 2:
            case 3:
            case 4: {
                SettingsViewModel viewModel = mViewModel;
                if(viewModel != null) {
                    viewModel.onNotifToggled(callbackArg_0, callbackArg_1);
                }
                break;
            }
            case 5: {
                SettingsViewModel viewModel = mViewModel;
                if(viewModel != null) {
                    viewModel.onLocalPwdToggled(callbackArg_1);
                }
                break;
            }
            // Click ids 6 to 13 and any unknown id fall through here and are ignored.
            default:
                break;
        }
    }
}
