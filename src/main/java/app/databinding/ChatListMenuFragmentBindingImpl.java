/*
 * Binds a chat list menu layout to a ChatListViewModel held in mItem and keeps its header, tabs,
 * badges, progress bar and remove button in step with the item's LiveData values. The constructor
 * maps the layout's views into the parent binding, creates ten ClickListener objects and requests
 * a full rebind. Changes to the six observed LiveData fields arrive through onFieldChange, which
 * only sets dirty bits. executeBindings later reads and clears those bits under the lock,
 * recomputes just the affected values and writes them to the views, then runs the included bottom
 * banner binding. Clicks return through onClick with a source id and are forwarded to whatever
 * item is current at that moment.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.chatlist.ChatListViewModel;
import viewmodel.BaseViewModel;
import callback.ClickListener;
import app.adapters.BackgroundTintAdapter;
import app.adapters.ColorAdapter;
import mobi.zalmerix.smax.BR;

/**
 * Implementing ClickCallback lets every ClickListener built with this as its callback route back
 * to onClick along with its own source id.
 */
public class ChatListMenuFragmentBindingImpl extends ChatListMenuFragmentBinding implements ClickListener.ClickCallback {
  
  /**
   * Both lookup tables are static, so they are built once and shared by every instance;
   * mapBindings only reads them.
   */
  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // 23 binding slots: indexes 0..16 are tagged views in the layout, 17 is the included
    // bottom_banner, and 18..22 are views located by id.
    sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(23);
    // The first argument is the index of the view that holds the include, here the root at index
    // 0, and the banner's binding lands in slot 17, which the private constructor casts to
    // BottomBannerBinding.
    sIncludes.setIncludes(0, 
            new String[] {"bottom_banner"},
            new int[] {17},
            new int[] {mobi.zalmerix.Smax.R.layout.bottom_banner});
    // These views carry no binding expressions, so they are found by id rather than by tag and are
    // never given setTag(null) below.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(mobi.zalmerix.Smax.R.id.btnBack, 18);
    sViewsWithIds.put(mobi.zalmerix.Smax.R.id.chkSelectAll, 19);
    sViewsWithIds.put(mobi.zalmerix.Smax.R.id.chatContentFrame, 20);
    sViewsWithIds.put(mobi.zalmerix.Smax.R.id.menuAnchor, 21);
    sViewsWithIds.put(mobi.zalmerix.Smax.R.id.optionsContainer, 22);
  }
  // views
  @NonNull
  private final BottomBannerBinding bottomBanner;
  /**
   * Carries source id 5; attached to tabActiveContainer, and onClick maps it to selectPage(1).
   */
  @Nullable
  private final View.OnClickListener tabActiveContainerClickListener;
  /**
   * Carries id 1; attached to txtPremium, and onClick maps it to openPremium.
   */
  @Nullable
  private final View.OnClickListener premiumClickListener;
  /**
   * Carries id 8; attached to tabInactive, and onClick maps it to selectPage(2).
   */
  @Nullable
  private final View.OnClickListener tabInactiveClickListener;
  /**
   * Carries id 6; attached to tabActive, and onClick maps it to selectPage(1).
   */
  @Nullable
  private final View.OnClickListener tabActiveClickListener;
  /**
   * Carries id 2; attached to btnSearch, and onClick maps it to toggleOptionsMenu.
   */
  @Nullable
  private final View.OnClickListener optionsClickListener;
  /**
   * Carries id 9; attached to layoutRefresh, and onClick maps it to confirmDeleteSelected.
   */
  @Nullable
  private final View.OnClickListener refreshClickListener;
  /**
   * Carries id 7; attached to tabInactiveContainer, and onClick maps it to selectPage(2).
   */
  @Nullable
  private final View.OnClickListener tabInactiveContainerClickListener;
  /**
   * Carries id 3; attached to tabAllContainer, and onClick maps it to selectPage(0).
   */
  @Nullable
  private final View.OnClickListener tabAllContainerClickListener;
  /**
   * Carries id 10; attached to btnCancel, and onClick maps it to clearSelection.
   */
  @Nullable
  private final View.OnClickListener cancelClickListener;
  /**
   * Carries id 4; attached to tabAll, and onClick maps it to selectPage(0).
   */
  @Nullable
  private final View.OnClickListener tabAllClickListener;

  /**
   * The 23 passed here must equal the slot count used to size sIncludes, or slots 17 to 22 would
   * fall outside the array.
   */
  public ChatListMenuFragmentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills the array at the indexes given in the static block; the casts in the
    // private constructor depend on that order.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
  }
  /**
   * Each cast below fixes the view type expected at a slot; if the layout puts a different widget
   * at that index, construction fails with a ClassCastException.
   */
  private ChatListMenuFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 6 is the number of LiveData fields observed, matching the registration slots 0..5 used
    // in executeBindings.
    super(bindingComponent, root, 6
      , (android.widget.ImageButton) bindings[18]
      , (android.widget.Button) bindings[15]
      , (android.widget.LinearLayout) bindings[13]
      , (android.widget.Button) bindings[14]
      , (android.widget.ImageView) bindings[2]
      , (android.widget.TextView) bindings[5]
      , (android.widget.TextView) bindings[8]
      , (android.widget.TextView) bindings[11]
      , (android.widget.ImageView) bindings[1]
      , (android.widget.FrameLayout) bindings[20]
      , (android.widget.CheckBox) bindings[19]
      , (android.widget.LinearLayout) bindings[3]
      , (android.widget.ProgressBar) bindings[16]
      , (android.widget.RelativeLayout) bindings[4]
      , (android.widget.RelativeLayout) bindings[7]
      , (android.widget.RelativeLayout) bindings[10]
      , (android.widget.FrameLayout) bindings[0]
      , (android.view.View) bindings[6]
      , (android.view.View) bindings[9]
      , (android.view.View) bindings[12]
      , (android.view.View) bindings[21]
      , (android.widget.FrameLayout) bindings[22]
      );
    // Tags are cleared after mapping because the binding tags were only needed to locate the
    // views.
    this.btnCancel.setTag(null);
    this.btnRemove.setTag(null);
    this.layoutRefresh.setTag(null);
    this.btnSearch.setTag(null);
    this.tabAll.setTag(null);
    this.tabActive.setTag(null);
    this.tabInactive.setTag(null);
    this.txtPremium.setTag(null);
    this.layoutHeader.setTag(null);
    // Slot 17 holds the banner's binding object rather than a View, which is why it is cast to a
    // binding type and kept in this class.
    this.bottomBanner = (BottomBannerBinding) bindings[17];
    // Registering the included binding ties its lifecycle and rebinds to this one.
    setContainedBinding(this.bottomBanner);
    this.progressBar.setTag(null);
    this.tabAllContainer.setTag(null);
    this.tabActiveContainer.setTag(null);
    this.tabInactiveContainer.setTag(null);
    this.rootLayout.setTag(null);
    this.badgeAll.setTag(null);
    this.badgeActive.setTag(null);
    this.badgeInactive.setTag(null);
    // setRootTag stores this binding on the root view, so the binding can later be looked up from
    // that view.
    setRootTag(root);
    // listeners
    tabActiveContainerClickListener = new ClickListener(this, 5);
    premiumClickListener = new ClickListener(this, 1);
    tabInactiveClickListener = new ClickListener(this, 8);
    tabActiveClickListener = new ClickListener(this, 6);
    optionsClickListener = new ClickListener(this, 2);
    refreshClickListener = new ClickListener(this, 9);
    tabInactiveContainerClickListener = new ClickListener(this, 7);
    tabAllContainerClickListener = new ClickListener(this, 3);
    cancelClickListener = new ClickListener(this, 10);
    tabAllClickListener = new ClickListener(this, 4);
    // This call must stay last because invalidateAll touches bottomBanner, which is assigned
    // above; calling it earlier would dereference a null field.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // The field starts with every bit set, and the constructor's call here replaces that value
    // with 0x80. Assigning rather than OR-ing drops any pending bits, which loses nothing because
    // 0x80 recomputes every value.
    synchronized(this) {
        // 0x80 requests a full rebind, and through the 0xc0 part of every mask it recomputes every
        // field.
        mDirtyFlags = 0x80L;
    }
    // The included banner is invalidated too, so it also rebinds fully.
    bottomBanner.invalidateAll();
    // requestRebind schedules executeBindings for a later pass rather than running it inline, so
    // several invalidations in a row lead to one pass.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Only the read of mDirtyFlags is locked; the banner is asked outside the lock, and it holds
    // its own state.
    synchronized(this) {
        // Pending work counts when either this binding or the included banner has dirty flags.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (bottomBanner.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    // The base class records the owner first; the banner then receives the same owner so its
    // observers follow this fragment's lifecycle.
    super.setLifecycleOwner(lifecycleOwner);
    // The owner is passed on so the banner's LiveData observers follow the same lifecycle.
    bottomBanner.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the registration slot passed to updateLiveDataRegistration; each slot maps
    // to one dirty bit from 0x01 to 0x20.
    switch (localFieldId) {
      case 0 :
        return onChangeDataActiveCount((LiveData<java.lang.Integer>) object, fieldId);
      case 1 :
        return onChangeDataRemoval((LiveData<java.lang.Boolean>) object, fieldId);
      case 2 :
        return onChangeDataChatMode((LiveData<java.lang.Boolean>) object, fieldId);
      case 3 :
        return onChangeDataPageSelection((LiveData<java.lang.Integer>) object, fieldId);
      case 4 :
        return onChangeDataInactiveCount((LiveData<java.lang.Integer>) object, fieldId);
      case 5 :
        return onChangeDataAllCount((LiveData<java.lang.Integer>) object, fieldId);
    }
    // An unknown slot returns false, which makes the base class skip the rebind.
    return false;
  }
  /**
   * The LiveData argument is unused because executeBindings re-reads the value itself; returning
   * true asks the base class to schedule a rebind. Bit 0x01 is picked up by the 0xc1 mask that
   * recomputes the active badge.
   */
  private boolean onChangeDataActiveCount(LiveData<java.lang.Integer> DataActiveCount, int fieldId) {
    // Only fieldId 0, the LiveData value itself, marks the field dirty; any other id returns false
    // and causes no rebind.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x02 feeds the 0xc2 mask, which recomputes the progress bar visibility.
   */
  private boolean onChangeDataRemoval(LiveData<java.lang.Boolean> DataRemoval, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x04 feeds the 0xc4 mask, which recomputes both the remove button and the header.
   */
  private boolean onChangeDataChatMode(LiveData<java.lang.Boolean> DataChatMode, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x08 feeds the 0xc8 mask, so a page change restyles all three tabs together.
   */
  private boolean onChangeDataPageSelection(LiveData<java.lang.Integer> DataPageSelection, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x10 feeds the 0xd0 mask for the inactive badge.
   */
  private boolean onChangeDataInactiveCount(LiveData<java.lang.Integer> DataInactiveCount, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x20 feeds the 0xe0 mask for the all badge.
   */
  private boolean onChangeDataAllCount(LiveData<java.lang.Integer> DataAllCount, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setItem(@Nullable ChatListViewModel Item) {
    // mItem is written outside the lock, while executeBindings and onClick copy it into a local
    // once before using it.
    this.mItem = Item;
    synchronized(this) {
        // 0x40 forces every field to be re-read from the new item and its LiveData registrations
        // to be swapped.
        mDirtyFlags |= 0x40L;
    }
    // 5 is the generated property id for the item variable.
    notifyPropertyChanged(5);
    // Only this binding is marked dirty here; the banner is not invalidated by an item change.
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the item variable id is accepted; any other id returns false, and the value passed with
    // it is ignored.
    boolean variableSet = true;
    if (BR.item == variableId) {
      setItem((ChatListViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Flags are read and cleared under the lock so a change that arrives during binding sets
      // fresh bits and schedules another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    // The item is read once, so a setItem call during this pass cannot mix values from two items.
    ChatListViewModel item = mItem;
    // These locals have no initial values; every branch below assigns each one, which keeps
    // definite assignment satisfied for the writes at the end.
    int loadingVisibility;
    int headerVisibility;
    int tabAllTextColor;
    int tabAllBackground;
    int tabActiveBackground;
    int tabInactiveBackground;
    int inactiveBadgeVisibility;
    int tabInactiveTextColor;
    int removeVisibility;
    int tabActiveTextColor;
    java.lang.String tabAllStyle;
    java.lang.String tabActiveStyle;
    java.lang.String tabInactiveStyle;
    int activeBadgeVisibility;
    int allBadgeVisibility;

    // Bits 0x01..0x20 mark the six observed LiveData fields (active count, removal, chat mode,
    // page selection, inactive count, all count), 0x40 marks a new item and 0x80 marks a full
    // rebind; 0xff therefore means any of these is pending.
    if ((dirtyFlags & 0xffL) != 0) {

        // Each field mask adds 0xc0 so that a new item (0x40) or a full rebind (0x80) also
        // recomputes that field; for example 0xc1 is the active count bit 0x01 plus 0x40 and 0x80.
        long activeCountFlags = dirtyFlags & 0xc1L;
        // Example: after setItem, dirtyFlags holds 0x40, so 0x40 & 0xc1 is nonzero and the active
        // count is re-read and re-registered even though its own bit 0x01 is clear.
        if (activeCountFlags != 0) {
            LiveData<java.lang.Integer> activeCount = null;
            if (item != null) {
                activeCount = item.getActiveCount();
            }
            // Registration slot 0 must match case 0 in onFieldChange; passing null when the item
            // is null drops the observer on the previous item's LiveData.
            updateLiveDataRegistration(0, activeCount);
            // safeUnbox turns a null item, a null LiveData or a null value into 0, so the badge is
            // hidden (8 = GONE) until a positive count arrives; 0 = VISIBLE.
            boolean hasActive = ViewDataBinding.safeUnbox(activeCount != null ? activeCount.getValue() : null) > 0;
            if (activeCountFlags != 0) {
                // These high bits are set only in the local copy and are never tested in this
                // method, so they do not change which views are updated.
                dirtyFlags |= hasActive ? 2147483648L : 1073741824L;
            }
            // Traced: a value of 3 gives 3 > 0, so the badge gets 0 (VISIBLE); a value of 0, a
            // negative value or null gives 8 (GONE).
            activeBadgeVisibility = hasActive ? 0 : 8;
        }
        else {
            // The active badge is written only under 0xc1, and that mask is exactly what sends
            // control into the branch above, so this default is never shown.
            activeBadgeVisibility = 0;
        }

        long removalFlags = dirtyFlags & 0xc2L;
        if (removalFlags != 0) {
            LiveData<java.lang.Boolean> removal = null;
            if (item != null) {
                removal = item.getRemoval();
            }
            updateLiveDataRegistration(1, removal);
            // A missing removal value unboxes to false, which hides the progress bar.
            boolean removing = ViewDataBinding.safeUnbox(removal != null ? removal.getValue() : null);
            if (removalFlags != 0) {
                dirtyFlags |= removing ? 34359738368L : 17179869184L;
            }
            loadingVisibility = removing ? 0 : 8;
        }
        else {
            loadingVisibility = 0;
        }

        long chatModeFlags = dirtyFlags & 0xc4L;
        if (chatModeFlags != 0) {
            LiveData<java.lang.Boolean> dataChatMode = null;
            if (item != null) {
                dataChatMode = item.getChatMode();
            }
            updateLiveDataRegistration(2, dataChatMode);
            // With no item, dataChatMode stays null and chatMode unboxes to false, so a full
            // rebind shows the header and hides the remove button.
            boolean chatMode = ViewDataBinding.safeUnbox(dataChatMode != null ? dataChatMode.getValue() : null);
            if (chatModeFlags != 0) {
                dirtyFlags |= chatMode ? 2129920L : 1064960L;
            }
            // Chat mode swaps the two views: true shows the remove button and hides the header,
            // false does the opposite, so exactly one of them is visible.
            removeVisibility = chatMode ? 0 : 8;
            headerVisibility = chatMode ? 8 : 0;
        }
        else {
            headerVisibility = 0;
            removeVisibility = 0;
        }

        long pageSelectionFlags = dirtyFlags & 0xc8L;
        if (pageSelectionFlags != 0) {
            LiveData<java.lang.Integer> pageSelection = null;
            if (item != null) {
                pageSelection = item.getPageSelection();
            }
            updateLiveDataRegistration(3, pageSelection);
            // A null page value unboxes to 0, which selects the "all" tab; a value outside 0..2
            // leaves all three tabs in the unselected style.
            int page = ViewDataBinding.safeUnbox(pageSelection != null ? pageSelection.getValue() : null);
            // Page indexes match the click handlers: 0 is the all tab, 1 the active tab, 2 the
            // inactive tab.
            boolean inactiveSelected = page == 2;
            // Worked case: page 1 sets only activeSelected, so tabActive becomes bold with
            // main_text_color on main_background, while the all and inactive tabs stay normal with
            // the alt colors.
            boolean allSelected = page == 0;
            boolean activeSelected = page == 1;
            if (pageSelectionFlags != 0) {
                dirtyFlags |= inactiveSelected ? 42467328L : 21233664L;
            }
            // The page selection mask is tested again here on the updated local flags; the high
            // bits set just above do not overlap 0xc8, so this test gives the same result.
            if ((dirtyFlags & 0xc8L) != 0) {
                dirtyFlags |= allSelected ? 537002496L : 268501248L;
            }
            if ((dirtyFlags & 0xc8L) != 0) {
                dirtyFlags |= activeSelected ? 146028890112L : 73014445056L;
            }
            // These strings are handed to TextStyleAdapter.setTextStyle, so they must stay in the
            // form it accepts.
            tabInactiveStyle = inactiveSelected ? "bold" : "normal";
            // Colors are resolved through each view's resources at bind time, so the tab colors
            // change only when the 0xc8 mask triggers another pass.
            tabInactiveBackground = ViewDataBinding.getColorFromResource(this.tabInactiveContainer,
                    inactiveSelected ? mobi.zalmerix.Smax.R.color.main_background : mobi.zalmerix.Smax.R.color.alt_background);
            tabInactiveTextColor = ViewDataBinding.getColorFromResource(this.tabInactive,
                    inactiveSelected ? mobi.zalmerix.Smax.R.color.main_text_color : mobi.zalmerix.Smax.R.color.alt_text_color);
            tabAllTextColor = ViewDataBinding.getColorFromResource(this.tabAll,
                    allSelected ? mobi.zalmerix.Smax.R.color.main_text_color : mobi.zalmerix.Smax.R.color.alt_text_color);
            tabAllStyle = allSelected ? "bold" : "normal";
            tabAllBackground = ViewDataBinding.getColorFromResource(this.tabAllContainer,
                    allSelected ? mobi.zalmerix.Smax.R.color.main_background : mobi.zalmerix.Smax.R.color.alt_background);
            tabActiveTextColor = ViewDataBinding.getColorFromResource(this.tabActive,
                    activeSelected ? mobi.zalmerix.Smax.R.color.main_text_color : mobi.zalmerix.Smax.R.color.alt_text_color);
            tabActiveBackground = ViewDataBinding.getColorFromResource(this.tabActiveContainer,
                    activeSelected ? mobi.zalmerix.Smax.R.color.main_background : mobi.zalmerix.Smax.R.color.alt_background);
            tabActiveStyle = activeSelected ? "bold" : "normal";
        }
        else {
            // These defaults are written to views only when the 0xc8 mask is set, and in that case
            // this branch is not taken, so they never reach a view.
            tabActiveStyle = null;
            tabInactiveStyle = null;
            tabAllStyle = null;
            tabActiveTextColor = 0;
            tabInactiveBackground = 0;
            tabInactiveTextColor = 0;
            tabAllTextColor = 0;
            tabActiveBackground = 0;
            tabAllBackground = 0;
        }

        // 0xd0 is the inactive count bit 0x10 plus 0x40 and 0x80, so a new item or a full rebind
        // also re-reads this count.
        long inactiveCountFlags = dirtyFlags & 0xd0L;
        if (inactiveCountFlags != 0) {
            LiveData<java.lang.Integer> inactiveCount = null;
            if (item != null) {
                inactiveCount = item.getInactiveCount();
            }
            updateLiveDataRegistration(4, inactiveCount);
            // As with the active badge, a null item, a null LiveData or a null value unboxes to 0
            // and hides the inactive badge.
            boolean hasInactive = ViewDataBinding.safeUnbox(inactiveCount != null ? inactiveCount.getValue() : null) > 0;
            if (inactiveCountFlags != 0) {
                dirtyFlags |= hasInactive ? 8192L : 4096L;
            }
            inactiveBadgeVisibility = hasInactive ? 0 : 8;
        }
        else {
            inactiveBadgeVisibility = 0;
        }

        // 0xe0 is the all count bit 0x20 plus 0x40 and 0x80.
        long allCountFlags = dirtyFlags & 0xe0L;
        if (allCountFlags != 0) {
            LiveData<java.lang.Integer> allCount = null;
            if (item != null) {
                allCount = item.getAllCount();
            }
            updateLiveDataRegistration(5, allCount);
            boolean hasAny = ViewDataBinding.safeUnbox(allCount != null ? allCount.getValue() : null) > 0;
            if (allCountFlags != 0) {
                dirtyFlags |= hasAny ? 134217728L : 67108864L;
            }
            // Example: an all count of 1 shows badgeAll (0); a count of 0 hides it (8).
            allBadgeVisibility = hasAny ? 0 : 8;
        }
        else {
            allBadgeVisibility = 0;
        }
    }
    else {
        // With no dirty bits in 0xff, none of the view updates below runs, so these zero and null
        // defaults only satisfy definite assignment.
        tabInactiveStyle = null;
        // Every default in this branch pairs with a view write whose mask includes 0xff bits, so
        // none of these values is ever applied.
        tabAllStyle = null;
        tabActiveStyle = null;
        tabActiveTextColor = 0;
        tabInactiveTextColor = 0;
        allBadgeVisibility = 0;
        activeBadgeVisibility = 0;
        loadingVisibility = 0;
        removeVisibility = 0;
        tabAllTextColor = 0;
        tabActiveBackground = 0;
        tabAllBackground = 0;
        headerVisibility = 0;
        inactiveBadgeVisibility = 0;
        tabInactiveBackground = 0;
    }
    // Listeners are attached only on a full rebind (0x80), which invalidateAll sets; the listener
    // objects are final and do not depend on the item, so later item changes need no reattach.
    if ((dirtyFlags & 0x80L) != 0) {
        this.btnCancel.setOnClickListener(cancelClickListener);
        this.layoutRefresh.setOnClickListener(refreshClickListener);
        this.btnSearch.setOnClickListener(optionsClickListener);
        this.tabAll.setOnClickListener(tabAllClickListener);
        this.tabActive.setOnClickListener(tabActiveClickListener);
        this.tabInactive.setOnClickListener(tabInactiveClickListener);
        this.txtPremium.setOnClickListener(premiumClickListener);
        this.tabAllContainer.setOnClickListener(tabAllContainerClickListener);
        this.tabActiveContainer.setOnClickListener(tabActiveContainerClickListener);
        this.tabInactiveContainer.setOnClickListener(tabInactiveContainerClickListener);
    }
    // Each view update below is guarded by the same mask that computed its value, so a view is
    // written only when its value was recomputed in this pass.
    if ((dirtyFlags & 0xc4L) != 0) {
        // The 0xc4 mask covers both views, so they always change together and exactly one of the
        // two is visible after a pass.
        this.btnRemove.setVisibility(removeVisibility);
        this.layoutHeader.setVisibility(headerVisibility);
    }
    if ((dirtyFlags & 0xc8L) != 0) {
        this.tabAll.setTextColor(tabAllTextColor);
        // The "bold" or "normal" strings chosen for each tab are applied here, one call per tab
        // text view.
        BaseViewModel.bindTextStyle(this.tabAll, tabAllStyle);
        this.tabActive.setTextColor(tabActiveTextColor);
        BaseViewModel.bindTextStyle(this.tabActive, tabActiveStyle);
        this.tabInactive.setTextColor(tabInactiveTextColor);
        BaseViewModel.bindTextStyle(this.tabInactive, tabInactiveStyle);
        // Each resolved color int is wrapped as a ColorStateList by ColorAdapter and applied as a
        // tint to its container, so the selected tab's container takes main_background.
        BackgroundTintAdapter.setBackgroundTint(this.tabAllContainer, ColorAdapter.toColorStateList(tabAllBackground));
        BackgroundTintAdapter.setBackgroundTint(this.tabActiveContainer, ColorAdapter.toColorStateList(tabActiveBackground));
        BackgroundTintAdapter.setBackgroundTint(this.tabInactiveContainer, ColorAdapter.toColorStateList(tabInactiveBackground));
    }
    if ((dirtyFlags & 0xc2L) != 0) {
        // The progress bar is written under 0xc2, the same mask that computed loadingVisibility.
        this.progressBar.setVisibility(loadingVisibility);
    }
    if ((dirtyFlags & 0xe0L) != 0) {
        // badgeAll is written under 0xe0, the mask that also re-registers slot 5.
        this.badgeAll.setVisibility(allBadgeVisibility);
    }
    if ((dirtyFlags & 0xc1L) != 0) {
        // badgeActive is written under 0xc1, matching slot 0's mask.
        this.badgeActive.setVisibility(activeBadgeVisibility);
    }
    if ((dirtyFlags & 0xd0L) != 0) {
        // badgeInactive is written under 0xd0, matching slot 4's mask.
        this.badgeInactive.setVisibility(inactiveBadgeVisibility);
    }
    // The included banner binding is executed after this layout's own views, within the same pass.
    executeBindingsOn(bottomBanner);
  }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // The tab text and its container call the same action (3 and 4 select page 0, 5 and 6
        // select 1, 7 and 8 select 2), so a tap on either one selects the tab.
        switch(sourceId) {
            // Each case copies mItem into a local and calls it only when that copy is non-null, so
            // a click before setItem, or after setItem(null), does nothing. Id 5 comes from
            // tabActiveContainer.
            case 5:
            {
                // localize variables for thread safety
                // item
                ChatListViewModel item = mItem;
                // item != null
                boolean itemJavaLangObjectNull = false;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.selectPage(1);
                }
                break;
            }
            // Id 1 comes only from txtPremium.
            case 1:
            {
                // localize variables for thread safety
                // item
                ChatListViewModel item = mItem;
                // item != null
                boolean itemJavaLangObjectNull = false;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.openPremium();
                }
                break;
            }
            // Id 8 comes from tabInactive, the text half of the inactive tab, paired with
            // container id 7.
            case 8:
            {
                // localize variables for thread safety
                // item
                ChatListViewModel item = mItem;
                // item != null
                boolean itemJavaLangObjectNull = false;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.selectPage(2);
                }
                break;
            }
            case 6:
            {
                // localize variables for thread safety
                // item
                ChatListViewModel item = mItem;
                // item != null
                boolean itemJavaLangObjectNull = false;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.selectPage(1);
                }
                break;
            }
            // Id 2 comes from btnSearch; the action it forwards toggles the options menu rather
            // than starting a search.
            case 2:
            {
                // localize variables for thread safety
                // item
                ChatListViewModel item = mItem;
                // item != null
                boolean itemJavaLangObjectNull = false;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.toggleOptionsMenu();
                }
                break;
            }
            // Id 9 comes from layoutRefresh; the action it forwards confirms deletion of the
            // selected chats.
            case 9:
            {
                // localize variables for thread safety
                // item
                ChatListViewModel item = mItem;
                // item != null
                boolean itemJavaLangObjectNull = false;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.confirmDeleteSelected();
                }
                break;
            }
            case 7:
            {
                // localize variables for thread safety
                // item
                ChatListViewModel item = mItem;
                // item != null
                boolean itemJavaLangObjectNull = false;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.selectPage(2);
                }
                break;
            }
            case 3:
            {
                // localize variables for thread safety
                // item
                ChatListViewModel item = mItem;
                // item != null
                boolean itemJavaLangObjectNull = false;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.selectPage(0);
                }
                break;
            }
            // Id 10 comes from btnCancel and forwards clearSelection to the item.
            case 10:
            {
                // localize variables for thread safety
                // item
                ChatListViewModel item = mItem;
                // item != null
                boolean itemJavaLangObjectNull = false;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.clearSelection();
                }
                break;
            }
            case 4:
            {
                // localize variables for thread safety
                // item
                ChatListViewModel item = mItem;
                // item != null
                boolean itemJavaLangObjectNull = false;



                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {




                    item.selectPage(0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
}
