/*
 * Connects a view model to the views of a layout. Three text views and a frame show which of pages
 * 0, 1 and 2 is selected, two linear layouts swap on a Boolean LiveData, and six views send clicks
 * back as view model calls. Every change sets bits in mDirtyFlags, and requestRebind schedules
 * executeBindings, which takes and clears the bits, rereads what changed, and applies colors,
 * styles, tints and visibility. LiveData registered with updateLiveDataRegistration report changes
 * through onFieldChange, which sets the matching bit and returns true so that another pass
 * follows. Clicks reach onClick through ClickListener carrying a fixed source id.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.adapters.BackgroundTintAdapter;
import app.adapters.ColorAdapter;
import callback.ClickListener;
import app.ixtalia.AffinitiesViewModel;
import viewmodel.BaseViewModel;
import mobi.zalmerix.Smax.R;
import androidx.annotation.Nullable;
import mobi.zalmerix.smax.BR;

/**
 * Binds the matches filter layout: three text views act as a filter selector, two linear layouts
 * swap on the empty state, and six views forward clicks to the view model by source id.
 */
public class AffinitiesBindingImpl extends AffinitiesBinding implements ClickListener.ClickCallback {

    /**
     * No included layouts, so mapBindings has no nested bindings to build.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives slots to views found by their id rather than by a binding tag.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Ids 10 to 12 are views with no binding expression; they get slots after the bound views
        // 0 to 9 so that mapBindings can fill all 13 slots.
        sViewsWithIds.put(R.id.vNewMatches, 10);
        sViewsWithIds.put(R.id.chkSelectAll, 11);
        sViewsWithIds.put(R.id.flContainer, 12);
    }
    // listeners
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback5;

    public AffinitiesBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 13 here must equal the highest binding index plus one (12 + 1), or the bindings
        // array is too short for the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private AffinitiesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of local observable fields: slot 0 is the filter LiveData and slot 1
        // is the empty LiveData, matching the onFieldChange switch.
        super(bindingComponent, root, 2
            , (Button) bindings[9]
            , (Button) bindings[8]
            , (TextView) bindings[6]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (ImageView) bindings[1]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[2]
            , (CheckBox) bindings[11]
            , (FrameLayout) bindings[12]
            , (FrameLayout) bindings[3]
            , (CoordinatorLayout) bindings[0]
            , (View) bindings[10]
            );
        // Tags are cleared so the binding tags read during inflation do not stay on the views once
        // they are mapped.
        this.buttonFirst.setTag(null);
        this.buttonSecond.setTag(null);
        this.textViewFirst.setTag(null);
        this.textViewSecond.setTag(null);
        this.textViewThird.setTag(null);
        this.imageView.setTag(null);
        this.linearLayoutFirst.setTag(null);
        this.linearLayoutSecond.setTag(null);
        this.frameLayoutSecond.setTag(null);
        this.coordinatorLayout.setTag(null);
        // Tags the root with this binding so it can be found again from the root view.
        setRootTag(root);
        // listeners
        mCallback6 = new ClickListener(this, 6);
        // Each ClickListener takes this binding as its callback and the source id that onClick
        // switches on; they are built once and attached in executeBindings.
        mCallback1 = new ClickListener(this, 1);
        mCallback3 = new ClickListener(this, 3);
        mCallback2 = new ClickListener(this, 2);
        mCallback4 = new ClickListener(this, 4);
        mCallback5 = new ClickListener(this, 5);
        // The first pass sets the click listeners and reads whatever view model is set by then.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 3 (0x8), which the click listener block tests. executeBindings
                // also tests masks 0xd and 0xe, which both include 0x8, so every branch reruns.
                mDirtyFlags = 0x8L;
        }
        // Schedules executeBindings rather than running it, so several changes in a row lead to a
        // single pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means a pass is due; e.g. right after construction or setViewModel this is
        // true until executeBindings clears the bits.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Local field 0 holds the selected-page LiveData. Flag 0x1
     * reruns only the 0xd block.
     */
    private boolean onChangeViewModelSelectedPage(androidx.lifecycle.LiveData liveData, int fieldId) {
        // fieldId 0 is the only id handled; any other returns false and causes no pass.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Local field 1 holds the refreshing LiveData. Flag 0x2
     * reruns only the 0xe block.
     */
    private boolean onChangeViewModelRefreshing(androidx.lifecycle.LiveData liveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration, 0 or 1; any other slot
        // returns false.
        switch (localFieldId) {
            case 0 :
                // The cast assumes every registered observable has this type; an object of another
                // type would throw here.
                return onChangeViewModelSelectedPage((androidx.lifecycle.LiveData) object, fieldId);
            case 1 :
                return onChangeViewModelRefreshing((androidx.lifecycle.LiveData) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(AffinitiesViewModel ViewModel) {
        // Assign before the dirty flag is set so that a rebind already queued reads the new model.
        this.viewModel = ViewModel;
        synchronized(this) {
            // Flag 0x4 falls in both 0xd and 0xe, so a new view model rereads the filter and the
            // empty LiveData and registers them again.
            mDirtyFlags |= 0x4L;
        }
        // The 5 is a binding resource id taken as given; listeners for that id are notified.
        notifyPropertyChanged(5);
        // The queued pass also handles a null model: both registrations are dropped, the page
        // reads as 0 so the third text view is highlighted, and linearLayoutSecond shows.
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        // With no view model set, every case does nothing, so clicks before setViewModel are
        // dropped.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                AffinitiesViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Source 1 is the image view, which asks for a reload.
                    viewModel.requestReload();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                AffinitiesViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Source 2 is the third text view, which selects filter 0. Filter 0 is also
                    // the value that highlights that view in executeBindings.
                    viewModel.setSelectedPage(0);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                AffinitiesViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Source 3 is the second text view, which selects page 1, the value that
                    // highlights it in executeBindings.
                    viewModel.setSelectedPage(1);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                AffinitiesViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Source 4 is the first text view, which selects page 2; that highlights it
                    // and hides the image view.
                    viewModel.setSelectedPage(2);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                AffinitiesViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Source 5 is the second button.
                    viewModel.clearSelectedProfiles();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                AffinitiesViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Source 6 is the first button.
                    viewModel.sendDislikes();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.viewModel is accepted; any other id returns false and leaves the binding
        // unchanged, while a value of another type throws on the cast.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((AffinitiesViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and reset under the lock, so changes made while binding set new
        // bits and cause another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults for blocks that are skipped; each value is applied only under the same mask
        // that computed it, so a default never reaches a view.
        int textViewFirstTextColor = 0;
        int textViewFirstBackgroundColor = 0;
        String textViewFirstTextStyle = null;
        int imageViewVisibility = 0;
        int frameLayoutSecondBackgroundColor = 0;
        String textViewThirdTextStyle = null;
        int textViewThirdBackgroundColor = 0;
        int textViewThirdTextColor = 0;
        int textViewSecondBackgroundColor = 0;
        int textViewSecondTextColor = 0;
        String textViewSecondTextStyle = null;
        int linearLayoutFirstVisibility = 0;
        int linearLayoutSecondVisibility = 0;
        LiveData<Integer> viewModelFilterLiveData = null;
        Integer viewModelFilterLiveDataGetValue = null;
        int viewModelFilterLiveDataValue = 0;
        boolean viewModelFilterLiveDataInt0 = false;
        boolean viewModelFilterLiveDataInt1 = false;
        boolean viewModelFilterLiveDataInt2 = false;
        LiveData<Boolean> viewModelEmptyLiveData = null;
        Boolean viewModelEmptyLiveDataGetValue = null;
        boolean viewModelEmptyLiveDataValue = false;

        // 0xf is the union of all four input flags; the flags OR'd in below are higher bits and
        // are never read back in this method.
        if ((dirtyFlags & 0xfL) != 0) {

                // 0xd joins 0x1, 0x4 and 0x8: a page change, a new view model or a full
                // invalidate.
                if ((dirtyFlags & 0xdL) != 0) {
                    // read viewModel.filterLiveData
                    viewModelFilterLiveData = (viewModel != null) ? viewModel.getSelectedPage() : null;
                    // This runs even when the view model is null, passing null so that an observer
                    // on an older LiveData is dropped.
                    updateLiveDataRegistration(0, viewModelFilterLiveData);

                    if (viewModelFilterLiveData != null) {
                        // getValue gives the value held now; while no view model or LiveData
                        // exists it is skipped and the value stays null.
                        viewModelFilterLiveDataGetValue = viewModelFilterLiveData.getValue();
                    }

                    // A null or unset value unboxes to 0, so with no data filter 0 shows as
                    // selected.
                    viewModelFilterLiveDataValue = ViewDataBinding.safeUnbox(viewModelFilterLiveDataGetValue);
                    // Only 0, 1 and 2 highlight a view; any other value leaves all three views
                    // plain.
                    viewModelFilterLiveDataInt2 = (viewModelFilterLiveDataValue) == (2);
                    // E.g. page 1 makes only Int1 true: the second text view gets the main colors
                    // and bold text, the first and third text views and the frame keep the alt
                    // colors, and the image view stays visible.
                    viewModelFilterLiveDataInt0 = (viewModelFilterLiveDataValue) == (0);
                    viewModelFilterLiveDataInt1 = (viewModelFilterLiveDataValue) == (1);
                    // These higher bits act only as branch markers, and this method does not test
                    // them again after setting them.
                    if((dirtyFlags & 0xdL) != 0) {
                        if(viewModelFilterLiveDataInt2) {
                                dirtyFlags |= 134351360L;
                        }
                        else {
                                dirtyFlags |= 67175680L;
                        }
                    }
                    if((dirtyFlags & 0xdL) != 0) {
                        if(viewModelFilterLiveDataInt0) {
                                dirtyFlags |= 539000960L;
                        }
                        else {
                                dirtyFlags |= 269500480L;
                        }
                    }
                    if((dirtyFlags & 0xdL) != 0) {
                        if(viewModelFilterLiveDataInt1) {
                                dirtyFlags |= 33562656L;
                        }
                        else {
                                dirtyFlags |= 16781328L;
                        }
                    }

                        // filter == 2 highlights the first text view and hides the image
                        textViewFirstTextColor = ((viewModelFilterLiveDataInt2) ? (getColorFromResource(textViewFirst, R.color.main_text_color)) : (getColorFromResource(textViewFirst, R.color.alt_text_color)));
                        // Colors are looked up through each view's resources on every pass;
                        // nothing is kept between passes.
                        textViewFirstBackgroundColor = ((viewModelFilterLiveDataInt2) ? (getColorFromResource(textViewFirst, R.color.main_background)) : (getColorFromResource(textViewFirst, R.color.alt_background)));
                        // bindTextStyle takes these strings, so the strings must be exactly "bold"
                        // or "normal".
                        textViewFirstTextStyle = ((viewModelFilterLiveDataInt2) ? ("bold") : ("normal"));
                        // GONE rather than INVISIBLE, so the image view gives up its space while
                        // page 2 is selected.
                        imageViewVisibility = ((viewModelFilterLiveDataInt2) ? (View.GONE) : (View.VISIBLE));
                        // filter == 0 highlights the third text view and its container
                        frameLayoutSecondBackgroundColor = ((viewModelFilterLiveDataInt0) ? (getColorFromResource(frameLayoutSecond, R.color.main_background)) : (getColorFromResource(frameLayoutSecond, R.color.alt_background)));
                        textViewThirdTextStyle = ((viewModelFilterLiveDataInt0) ? ("bold") : ("normal"));
                        textViewThirdBackgroundColor = ((viewModelFilterLiveDataInt0) ? (getColorFromResource(textViewThird, R.color.main_background)) : (getColorFromResource(textViewThird, R.color.alt_background)));
                        textViewThirdTextColor = ((viewModelFilterLiveDataInt0) ? (getColorFromResource(textViewThird, R.color.main_text_color)) : (getColorFromResource(textViewThird, R.color.alt_text_color)));
                        // filter == 1 highlights the second text view
                        textViewSecondBackgroundColor = ((viewModelFilterLiveDataInt1) ? (getColorFromResource(textViewSecond, R.color.main_background)) : (getColorFromResource(textViewSecond, R.color.alt_background)));
                        textViewSecondTextColor = ((viewModelFilterLiveDataInt1) ? (getColorFromResource(textViewSecond, R.color.main_text_color)) : (getColorFromResource(textViewSecond, R.color.alt_text_color)));
                        textViewSecondTextStyle = ((viewModelFilterLiveDataInt1) ? ("bold") : ("normal"));
                }
                // 0xe joins 0x2, 0x4 and 0x8: a change of the second LiveData, a new view model or
                // a full invalidate.
                if ((dirtyFlags & 0xeL) != 0) {
                    // read viewModel.emptyLiveData
                    viewModelEmptyLiveData = (viewModel != null) ? viewModel.getRefreshing() : null;
                    // Slot 1 of the two local fields; with a null view model this drops the old
                    // observer, as slot 0 does.
                    updateLiveDataRegistration(1, viewModelEmptyLiveData);

                    if (viewModelEmptyLiveData != null) {
                        viewModelEmptyLiveDataGetValue = viewModelEmptyLiveData.getValue();
                    }

                    // A null or missing empty value counts as false, which shows
                    // linearLayoutSecond and hides linearLayoutFirst.
                    viewModelEmptyLiveDataValue = ViewDataBinding.safeUnbox(viewModelEmptyLiveDataGetValue);
                    if((dirtyFlags & 0xeL) != 0) {
                        if(viewModelEmptyLiveDataValue) {
                                dirtyFlags |= 8912896L;
                        }
                        else {
                                dirtyFlags |= 4456448L;
                        }
                    }

                        // The two layouts are always set to opposite visibilities, so exactly one
                        // of them shows.
                        linearLayoutFirstVisibility = ((viewModelEmptyLiveDataValue) ? (View.VISIBLE) : (View.GONE));
                        linearLayoutSecondVisibility = ((viewModelEmptyLiveDataValue) ? (View.GONE) : (View.VISIBLE));
                }
        }
        // Listeners are set only on a full invalidate; changing the view model does not need them
        // set again, because each click reads the current field.
        if ((dirtyFlags & 0x8L) != 0) {
            // Source ids pair with views as follows: 6 the first button, 5 the second, 4 the first
            // text view, 3 the second, 2 the third, and 1 the image view.
            this.buttonFirst.setOnClickListener(mCallback6);
            this.buttonSecond.setOnClickListener(mCallback5);
            this.textViewFirst.setOnClickListener(mCallback4);
            this.textViewSecond.setOnClickListener(mCallback3);
            this.textViewThird.setOnClickListener(mCallback2);
            this.imageView.setOnClickListener(mCallback1);
        }
        // Text style, color and tint are all reapplied together whenever the filter or the model
        // changes, even if only one view's state moved.
        if ((dirtyFlags & 0xdL) != 0) {
            BaseViewModel.bindTextStyle(this.textViewFirst, textViewFirstTextStyle);
            this.textViewFirst.setTextColor(textViewFirstTextColor);
            // ColorAdapter wraps each computed color int in a ColorStateList because
            // setBackgroundTint takes a tint list rather than a color.
            BackgroundTintAdapter.setBackgroundTint(this.textViewFirst, ColorAdapter.toColorStateList(textViewFirstBackgroundColor));
            BaseViewModel.bindTextStyle(this.textViewSecond, textViewSecondTextStyle);
            this.textViewSecond.setTextColor(textViewSecondTextColor);
            BackgroundTintAdapter.setBackgroundTint(this.textViewSecond, ColorAdapter.toColorStateList(textViewSecondBackgroundColor));
            this.textViewThird.setTextColor(textViewThirdTextColor);
            BackgroundTintAdapter.setBackgroundTint(this.textViewThird, ColorAdapter.toColorStateList(textViewThirdBackgroundColor));
            BaseViewModel.bindTextStyle(this.textViewThird, textViewThirdTextStyle);
            this.imageView.setVisibility(imageViewVisibility);
            BackgroundTintAdapter.setBackgroundTint(this.frameLayoutSecond, ColorAdapter.toColorStateList(frameLayoutSecondBackgroundColor));
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.linearLayoutFirst.setVisibility(linearLayoutFirstVisibility);
            this.linearLayoutSecond.setVisibility(linearLayoutSecondVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.filterLiveData
        flag 1 (0x2L): viewModel.emptyLiveData
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
