/*
 * Drives the chat list screen from a ChatListViewModel: a hint string and two Boolean LiveData
 * decide whether the empty, search and content containers show and what the empty text reads, and
 * three icons send clicks back to the view model. LiveData callbacks and setViewModel set bits in
 * mDirtyFlags; executeBindings() takes the bits, re-reads and re-observes only the LiveData whose
 * mask they hit, then applies visibility and text. Clicks pass through ClickListener objects to
 * onClick(sourceId, v), which reads the current view model when the click happens.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickListener;
import app.chatlist.ChatListViewModel;
import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

public class ChatsFragmentBindingImpl extends ChatsFragmentBinding implements ClickListener.ClickCallback  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Views with these two ids are placed in binding slots 8 and 9 by id.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.edtSearch, 8);
        viewIdMap.put(R.id.rvChats, 9);
    }
    // views
    private final AppCompatImageView leftIcon;
    private final AppCompatImageView rightIcon;
    // listeners
    private final View.OnClickListener leftIconClickListener;
    private final View.OnClickListener rightIconClickListener;
    private final View.OnClickListener actionImageClickListener;

    public ChatsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Ten slots: 0 to 7 for the other mapped views, 8 and 9 from viewIdMap.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includes, viewIdMap));
    }
    private ChatsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local observable fields, one per LiveData: hint is 0, ourTabSeen 1 and showHints
        // 2.
        super(bindingComponent, root, 3
            , (EditText) bindings[8]
            , (ImageView) bindings[7]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[5]
            , (LinearLayout) bindings[1]
            , (FrameLayout) bindings[0]
            , (RecyclerView) bindings[9]
            , (TextView) bindings[6]
            );
        this.actionImage.setTag(null);
        this.searchContainer.setTag(null);
        this.emptyContainer.setTag(null);
        this.contentContainer.setTag(null);
        // leftIcon and rightIcon stay private to this class, as the base binding declares no
        // fields for them.
        this.leftIcon = (AppCompatImageView) bindings[2];
        this.leftIcon.setTag(null);
        this.rightIcon = (AppCompatImageView) bindings[4];
        this.rightIcon.setTag(null);
        this.frameContainer.setTag(null);
        this.emptyText.setTag(null);
        setRootTag(root);
        // listeners
        leftIconClickListener = new ClickListener(this, 1);
        rightIconClickListener = new ClickListener(this, 2);
        actionImageClickListener = new ClickListener(this, 3);
        // The listeners must exist before this call, because the first pass, driven by the
        // full-rebind bit, installs them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bits 0x1, 0x2 and 0x4 are the three LiveData fields, 0x8 the view model, 0x10 a
                // full rebind; bits 0x20 to 0x400 are only set locally inside executeBindings().
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
                return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids match the updateLiveDataRegistration ids in executeBindings(); any other id
        // returns false and causes no rebind.
        switch (localFieldId) {
        case 0 :
            return onChangeViewModelHint((LiveData) object, fieldId);
        case 1 :
            return onChangeViewModelOurTabSeen((androidx.lifecycle.LiveData) object, fieldId);
        case 2 :
            return onChangeViewModelShowHints((androidx.lifecycle.LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelHint(LiveData ViewModelHint, int fieldId) {
        // Only fieldId 0 counts; returning true lets the base binding schedule a rebind for bit
        // 0x1.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelOurTabSeen(androidx.lifecycle.LiveData ViewModelOurTabSeen, int fieldId) {
        // Bit 0x2 feeds only the search container mask 0x1a.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowHints(androidx.lifecycle.LiveData ViewModelShowHints, int fieldId) {
        // Bit 0x4 feeds only the content container mask 0x1c.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(ChatListViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is in all three masks 0x19, 0x1a and 0x1c but is not 0x10, so a new view
            // model re-reads and re-observes all three LiveData while the click listeners stay as
            // they are.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable exists here; any other id returns false.
        if (BR.viewModel == variableId) {
            setViewModel((ChatListViewModel) variable);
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
            // Snapshot and clear under the lock, so changes that arrive during this pass set new
            // bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelHint = null;
        int emptyContainerVisibility = 0;
        int searchContainerVisibility = 0;
        int contentContainerVisibility = 0;

        ChatListViewModel viewModel = this.viewModel;
        // 0x19 is hint changed, view model replaced or full rebind. Example: flags 0x2 give 0x2 &
        // 0x19 = 0, so only the search container block below runs.
        long hint = dirtyFlags & 0x19L;
        if (hint != 0) {
            androidx.lifecycle.LiveData<java.lang.String> viewModelHint1 = null;

            if (viewModel != null) {
                viewModelHint1 = viewModel.getHint();
            }
            // Registering a null LiveData drops the earlier observation on id 0, so an old view
            // model's hint no longer triggers rebinds.
            updateLiveDataRegistration(0, viewModelHint1);

            viewModelHint = (viewModelHint1 != null)?viewModelHint1.getValue():null;
            // Empty only when the string exists with length 0: an empty string hides the empty
            // container, while null or any text leaves it visible, and emptyText then shows that
            // same value.
            boolean viewModelHintEmpty = (viewModelHint != null && (viewModelHint).isEmpty());
            if (hint != 0) {
                if(viewModelHintEmpty) {
                    // These branch bits are set only on the local copy and are never read later in
                    // executeBindings().
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            emptyContainerVisibility = (viewModelHintEmpty) ? android.view.View.GONE : android.view.View.VISIBLE;
        }

        long ourTabSeen = dirtyFlags & 0x1aL;
        if (ourTabSeen != 0) {
            androidx.lifecycle.LiveData<java.lang.Boolean> viewModelOurTabSeen = null;

            if (viewModel != null) {
                viewModelOurTabSeen = viewModel.getOurTabSeen();
            }
            updateLiveDataRegistration(1, viewModelOurTabSeen);

            // safeUnbox turns a null Boolean into false, so a missing view model, LiveData or
            // value hides the search container.
            boolean viewModelOurTabSeenGetValueBoolean = ViewDataBinding.safeUnbox((viewModelOurTabSeen != null)?viewModelOurTabSeen.getValue():null);
            if (ourTabSeen != 0) {
                if(viewModelOurTabSeenGetValueBoolean) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            searchContainerVisibility = ((viewModelOurTabSeenGetValueBoolean) ? android.view.View.VISIBLE : android.view.View.GONE);
        }

        long showHints = dirtyFlags & 0x1cL;
        if (showHints != 0) {
            androidx.lifecycle.LiveData<java.lang.Boolean> viewModelShowHints = null;

            if (viewModel != null) {
                viewModelShowHints = viewModel.getShowHints();
            }
            updateLiveDataRegistration(2, viewModelShowHints);

            // Same null-to-false rule: contentContainer shows only when showHints holds true.
            boolean viewModelShowHintsGetValueBoolean = ViewDataBinding.safeUnbox((viewModelShowHints != null)?viewModelShowHints.getValue():null);
            if (showHints != 0) {
                if(viewModelShowHintsGetValueBoolean) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            contentContainerVisibility = ((viewModelShowHintsGetValueBoolean) ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        // The listeners depend on no variable, so they are set only on a full rebind; a view-model
        // change alone leaves them in place.
        if ((dirtyFlags & 0x10L) != 0) {
            this.actionImage.setOnClickListener(actionImageClickListener);
            this.leftIcon.setOnClickListener(leftIconClickListener);
            this.rightIcon.setOnClickListener(rightIconClickListener);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            this.searchContainer.setVisibility(searchContainerVisibility);
        }
        // Visibility and text share mask 0x19 because both come from the same hint value.
        if ((dirtyFlags & 0x19L) != 0) {
            this.emptyContainer.setVisibility(emptyContainerVisibility);
            TextViewBindingAdapter.setText(this.emptyText, viewModelHint);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            this.contentContainer.setVisibility(contentContainerVisibility);
        }
    }
    @Override
    public final void onClick(int sourceId, View v) {
            // Each case reads this.viewModel at click time, so while it is null a click does
            // nothing.
            switch (sourceId) {
                case 1: {
                    ChatListViewModel viewModel = this.viewModel;
                    boolean viewModelNotNull = viewModel != null;
                    if (viewModelNotNull) {
                        viewModel.dismissHints();
                    }
                }
                break;
                // The right icon acts like the left one: both dismiss hints.
                case 2: {
                    ChatListViewModel viewModel = this.viewModel;
                    boolean viewModelNotNull = viewModel != null;
                    if (viewModelNotNull) {
                        viewModel.dismissHints();
                    }
                }
                break;
                // The action image is the only source here that calls markTabSeen.
                case 3: {
                    ChatListViewModel viewModel = this.viewModel;
                    boolean viewModelNotNull = viewModel != null;
                    if (viewModelNotNull) {
                        viewModel.markTabSeen();
                    }
                }
                break;
            }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
