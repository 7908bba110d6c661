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

import app.adapters.TextBindingAdapter;
import app.callback.ClickListener;
import app.chatlist.ChatListViewModel;
import mobi.zalmerix.Smax.R;

/**
 * Chat list binding: hint, our-tab-seen and show-hints LiveData drive visibility and the empty
 * text; the two side icons and the action image go through ClickListener ids 1 to 3.
 */
public class ChatsFragmentBindingImpl extends ChatsFragmentBinding implements ClickListener.ClickCallback  {

    private static final ViewDataBinding.i_2 includes = null;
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

    public ChatsFragmentBindingImpl(androidx.databinding.e_2 bindingComponent, View root) {
        // Ten slots: 0 to 7 are tagged views, 8 and 9 come from viewIdMap.
        this(bindingComponent, root, ViewDataBinding.A(bindingComponent, root, 10, includes, viewIdMap));
    }
    private ChatsFragmentBindingImpl(androidx.databinding.e_2 bindingComponent, View root, Object[] bindings) {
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
        this.leftIcon = (AppCompatImageView) bindings[2];
        this.leftIcon.setTag(null);
        this.rightIcon = (AppCompatImageView) bindings[4];
        this.rightIcon.setTag(null);
        this.frameContainer.setTag(null);
        this.emptyText.setTag(null);
        K(root);
        // listeners
        leftIconClickListener = new ClickListener(this, 1);
        rightIconClickListener = new ClickListener(this, 2);
        actionImageClickListener = new ClickListener(this, 3);
        x();
    }

    @Override
    public void x() {
        synchronized(this) {
                // Bits 0x1, 0x2 and 0x4 are the three LiveData fields, 0x8 the view model, 0x10 a
                // full rebind; bits 0x20 to 0x400 are only set locally inside m().
                mDirtyFlags = 0x10L;
        }
        F();
    }

    @Override
    public boolean v() {
        synchronized(this) {
                return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean B(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeViewModelHint((LiveData) object, fieldId);
        case 1 :
            return onChangeViewModelOurTabSeen((androidx.lifecycle.d0_2) object, fieldId);
        case 2 :
            return onChangeViewModelShowHints((androidx.lifecycle.d0_2) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelHint(LiveData ViewModelHint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelOurTabSeen(androidx.lifecycle.d0_2 ViewModelOurTabSeen, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowHints(androidx.lifecycle.d0_2 ViewModelShowHints, int fieldId) {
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
            mDirtyFlags |= 0x8L;
        }
        e(5);
        super.F();
    }

    @Override
    protected void m() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelHint = null;
        int emptyContainerVisibility = 0;
        int searchContainerVisibility = 0;
        int contentContainerVisibility = 0;

        ChatListViewModel viewModel = this.viewModel;
        // 0x19 is hint changed, view model replaced or full rebind.
        long hint = dirtyFlags & 0x19L;
        if (hint != 0) {
            androidx.lifecycle.LiveData<java.lang.String> viewModelHint1 = null;

            if (viewModel != null) {
                viewModelHint1 = viewModel.getHint();
            }
            M(0, viewModelHint1);

            viewModelHint = (viewModelHint1 != null)?viewModelHint1.f():null;
            // Only a non-null empty hint counts as empty; a null hint leaves the empty container
            // VISIBLE with no text.
            boolean viewModelHintEmpty = (viewModelHint != null && (viewModelHint).isEmpty());
            if (hint != 0) {
                if(viewModelHintEmpty) {
                    // These branch bits are set only on the local copy and are never read later in
                    // m().
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            emptyContainerVisibility = (viewModelHintEmpty) ? android.view.View.GONE : android.view.View.VISIBLE;
        }

        // 0x1a is our-tab-seen changed, view model replaced or full rebind.
        long ourTabSeen = dirtyFlags & 0x1aL;
        if (ourTabSeen != 0) {
            androidx.lifecycle.LiveData<java.lang.Boolean> viewModelOurTabSeen = null;

            if (viewModel != null) {
                viewModelOurTabSeen = viewModel.getOurTabSeen();
            }
            M(1, viewModelOurTabSeen);

            // H turns the Boolean into a primitive; the searchContainer is shown only when the
            // value is true.
            boolean viewModelOurTabSeenGetValueBoolean = ViewDataBinding.H((viewModelOurTabSeen != null)?viewModelOurTabSeen.f():null);
            if (ourTabSeen != 0) {
                if(viewModelOurTabSeenGetValueBoolean) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            searchContainerVisibility = ((viewModelOurTabSeenGetValueBoolean) ? android.view.View.VISIBLE : android.view.View.GONE);
        }

        // 0x1c is show-hints changed, view model replaced or full rebind.
        long showHints = dirtyFlags & 0x1cL;
        if (showHints != 0) {
            androidx.lifecycle.LiveData<java.lang.Boolean> viewModelShowHints = null;

            if (viewModel != null) {
                viewModelShowHints = viewModel.getShowHints();
            }
            M(2, viewModelShowHints);

            boolean viewModelShowHintsGetValueBoolean = ViewDataBinding.H((viewModelShowHints != null)?viewModelShowHints.f():null);
            if (showHints != 0) {
                if(viewModelShowHintsGetValueBoolean) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            contentContainerVisibility = ((viewModelShowHintsGetValueBoolean) ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        // Listeners depend on no data, so they are attached only on a full rebind.
        if ((dirtyFlags & 0x10L) != 0) {
            this.actionImage.setOnClickListener(actionImageClickListener);
            this.leftIcon.setOnClickListener(leftIconClickListener);
            this.rightIcon.setOnClickListener(rightIconClickListener);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            this.searchContainer.setVisibility(searchContainerVisibility);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.emptyContainer.setVisibility(emptyContainerVisibility);
            TextBindingAdapter.setText(this.emptyText, viewModelHint);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            this.contentContainer.setVisibility(contentContainerVisibility);
        }
    }
    @Override
    public final void handleClick(int sourceId, View v) {
            // Ids 1 and 2, the left and right icons, both dismiss hints; id 3, the action image,
            // marks the tab seen. A click while no view model is set does nothing.
            switch (sourceId) {
                case 1: {
                    ChatListViewModel viewModel = this.viewModel;
                    boolean viewModelNotNull = viewModel != null;
                    if (viewModelNotNull) {
                        viewModel.dismissHints();
                    }
                }
                break;
                case 2: {
                    ChatListViewModel viewModel = this.viewModel;
                    boolean viewModelNotNull = viewModel != null;
                    if (viewModelNotNull) {
                        viewModel.dismissHints();
                    }
                }
                break;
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
