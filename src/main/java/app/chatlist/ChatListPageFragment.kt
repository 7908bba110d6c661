/*
 * Shows one page of chats in a RecyclerView, driven by the view model it shares with its parent.
 * onCreateView builds the adapter, wires the scroll and swipe listeners, and observes the page's
 * cursor, selection, removal, unread filter and summary events. onResume, received messages and
 * search edits ask the view model to query the page again, and each new cursor reaches the adapter
 * through onChatsChanged. Swipe callbacks hand the open row's on-screen rect to
 * MainActivity.setInterceptRect and clear it when that row closes. After each new cursor and each
 * scroll stop, the visible range goes to the adapter so that summaries load for the rows on
 * screen.
 */
package app.chatlist

import android.database.Cursor
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import app.databinding.ChatsFragmentBinding
import listeners.ScrollListener
import message.ChatMessage
import mobi.zalmerix.smax.entity.ListFilterByPreferences
import mobi.zalmerix.smax.ui.BaseFragment
import mobi.zalmerix.smax.ui.MainActivity

/**
 * One tab of the chat list. The tab index comes from the "type" argument and the view model is
 * shared with the parent fragment.
 */
class ChatListPageFragment : BaseFragment(false, "", "", false), TextWatcher {
    /**
     * Indexes tabLists and is passed to every view model load, so it must lie in 0..2, the size of
     * tabLists.
     */
    private var chatType = 0 // TODO make enum
    /**
     * Only works when the parent fragment is a ChatListMenuFragment; any other parent throws on
     * the cast.
     */
    private val menuViewModel: ChatListViewModel
        get() = (parentFragment as ChatListMenuFragment).viewModel
    /**
     * Nullable so it can be dropped in onDestroyView; requireBinding throws after that, which is
     * why posted work checks binding first.
     */
    private var binding: ChatsFragmentBinding? = null
    private val requireBinding
        get() = binding!!

    private lateinit var adapter: ChatListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var filterPreferences: ListFilterByPreferences
    /**
     * The row last opened at the screen's left edge, kept so the scroll listener can resend its
     * rect; onClosed clears it when the stored rect's top matches.
     */
    var openSwipeLayout: View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view returned at the end is rootView, which this method never assigns itself; it
        // must be non-null by then or the !! throws.
        super.onCreateView(inflater, container, savedInstanceState)
        // The "type" argument is set by newInstance; if it is missing, getInt returns 0.
        chatType = requireArguments().getInt("type")

        // Gives the layout the parent's shared view model, so binding expressions and row clicks
        // act on the same state as the other pages.
        binding = ChatsFragmentBinding.inflate(inflater).apply {
            viewModel = menuViewModel
        }
        // Ties binding LiveData observers to the view's lifecycle, so they stop when the view is
        // destroyed.
        requireBinding.lifecycleOwner = this.viewLifecycleOwner

        val root: View = requireBinding.root
        bindViews(root)
        filterPreferences = ListFilterByPreferences(prefs)

        // Starts with no cursor and no rows; the first tabLists value fills it through
        // onChatsChanged.
        adapter =
            ChatListAdapter(getAppInstance(), menuViewModel, null, object : SwipeRevealLayout.SwipeListener {
                override fun onSlide(swipeRevealLayout: SwipeRevealLayout?, slideOffset: Float) {
                    if (swipeRevealLayout == null) {
                        return
                    }
                    // The row's visible rect goes to MainActivity only after the swipe has
                    // revealed more than half of it.
                    if (activity != null && slideOffset > 0.5f) { // TODO ignore when it's a close button? ignore when drag too short or too down?
                        // getGlobalVisibleRect gives the row's visible part in screen coordinates,
                        // clipped to what is on screen.
                        val drawingRect = Rect()
                        swipeRevealLayout.getGlobalVisibleRect(drawingRect)
                        // The rect is passed only when its visible area starts at x = 0.
                        if (drawingRect.left == 0) { // only if on top
                            (activity as MainActivity).setInterceptRect(drawingRect)
                        }
                    }
                }

                // Unlike onSlide, this callback has no offset test, and only this callback records
                // openSwipeLayout, so a row that is slid but never opened is not resent after
                // scrolling.
                override fun onOpened(swipeRevealLayout: SwipeRevealLayout?) {
                    if (swipeRevealLayout == null) {
                        return
                    }
                    if (activity != null) {
                        val drawingRect = Rect()
                        swipeRevealLayout.getGlobalVisibleRect(drawingRect)
                        if (drawingRect.left == 0) { // only if on top
                            // Remembered so its rect can be sent again once scrolling stops.
                            openSwipeLayout = swipeRevealLayout
                            (activity as MainActivity).setInterceptRect(drawingRect)
                        }
                    }
                }

                override fun onClosed(swipeRevealLayout: SwipeRevealLayout?) {
                    if (swipeRevealLayout == null) {
                        return
                    }
                    if (activity != null) {
                        val drawingRect = Rect()
                        swipeRevealLayout.getGlobalVisibleRect(drawingRect)
                        val interceptRect = (activity as MainActivity).getInterceptRect()
                        // Clears only when the stored rect has the same top as this row, so
                        // closing another row keeps the open row's intercept.
                        if (interceptRect != null && interceptRect.top == drawingRect.top) {
                            openSwipeLayout = null
                            (activity as MainActivity).clearInterceptOnNextUp()
                        }
                    }
                }
            })
        // layoutManager is assigned below this registration but before the view is returned, so it
        // is set before any scroll event can run.
        requireBinding.chatsRecycler.addOnScrollListener(object :
            RecyclerView.OnScrollListener() { // TODO does this flicker the swipebutton?
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Scrolling moves the open row, so its rect is recomputed and sent again once the
                // list settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Summaries and the open row's rect are refreshed only when scrolling stops,
                    // not during a drag or fling.
                    val first = layoutManager.findFirstVisibleItemPosition()
                    // findFirstVisibleItemPosition returns NO_POSITION (-1) when no item is laid
                    // out.
                    if (first >= 0) {
                        val last = layoutManager.findLastVisibleItemPosition()
                        adapter.updateVisibleRange(first, last)
                    }
                    openSwipeLayout?.let {
                        val drawingRect = Rect()
                        it.getGlobalVisibleRect(drawingRect)
                        if (drawingRect.left == 0) { // only if on top
                            (activity as MainActivity).setInterceptRect(drawingRect)
                        }
                    }
                }
            }
        })
        requireBinding.chatsRecycler.adapter = adapter // TODO can one make the swipe view status persistent?
        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireBinding.chatsRecycler.layoutManager = layoutManager
        requireBinding.chatsRecycler.addOnScrollListener(ScrollListener(getAppInstance()))
        // The fragment is its own TextWatcher; only onTextChanged acts.
        requireBinding.searchEdit.addTextChangedListener(this)

        // The list for this tab is indexed by chatType; a null cursor throws here.
        menuViewModel.tabLists[chatType].observe(viewLifecycleOwner) { cursor ->
            onChatsChanged(cursor!!)
        }
        // Fires on each tap in selection mode, and the adapter rebinds so the check boxes follow
        // selectedIds.
        menuViewModel.selectedProfileId.observe(viewLifecycleOwner) { profileId: String ->
            adapter.setSelectedProfile(profileId)
        }
        // The view model only ever sets true or false here, so the !! does not meet null.
        menuViewModel.removal.observe(viewLifecycleOwner) { removal ->
            adapter.setRemovalMode(removal!!)
        }
        menuViewModel.messageEvent.observe(viewLifecycleOwner) { changeData: Boolean ->
            adapter.onMessageEvent(changeData)
        }
        // Posted after loadSummaries stores new summaries, so the rows rebind with avatars and
        // online state.
        menuViewModel.loadedEvent.observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
        }
        // Posted after a favourite toggle has requeried the page.
        menuViewModel.favoriteToggledEvent.observe(viewLifecycleOwner) {
            requireBinding.chatsRecycler.scrollToPosition(0)
        }
        return rootView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the view can be released; posted callbacks check for null before touching the
        // view.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Making this page current first means that markAllRead, selectAll, deletion and favourite
        // toggles in the view model act on it; the counters and this page's chats are then
        // reloaded in the background.
        menuViewModel.setCurrentTab(chatType)
        menuViewModel.updateSeenCount(chatType)
        menuViewModel.loadChatsForTab(chatType) // TODO make observable
        // layoutManager is set in onCreateView, which always runs before onResume.
        if (layoutManager.findFirstVisibleItemPosition() >= 0) {
            adapter.updateVisibleRange(
                layoutManager.findFirstVisibleItemPosition(),
                layoutManager.findLastVisibleItemPosition()
            )
        }
    }

    private fun onChatsChanged(cursor: Cursor) {
        // The adapter closes its previous cursor during the swap, so every cursor posted for this
        // page is owned by the adapter from here on.
        adapter.swapCursor(cursor)
        // Deferred until after the next layout pass, so the visible positions reflect the new
        // cursor.
        requireBinding.chatsRecycler.post {
            refreshVisibleItems()
        }
    }

    private fun refreshVisibleItems() {
        // The posted callback can run after onDestroyView has cleared the binding.
        if (binding == null) {
            return
        }
        val pos = layoutManager.findFirstVisibleItemPosition() // TODO there should be a way to update this async...
        if (pos < 0) { // no need to update
            return
        }
        adapter.updateVisibleRange(
            layoutManager.findFirstVisibleItemPosition(),
            layoutManager.findLastVisibleItemPosition()
        )
    }

    /**
     * A received message requeries the page in the background, and the new cursor arrives through
     * the tabLists observer.
     */
    override fun onMessageReceived(message: ChatMessage, timestamp: Long) {
        super.onMessageReceived(message, timestamp)
        // Messages this user sent do not trigger a reload.
        if (message.isSent) return
        menuViewModel.loadChatsForTab(chatType) // TODO make observable
    }

    // TODO Remove in favour of messageEvent !?
    override fun onRemoteEvent(from: String, messagId: String) {
    }

    //TextWatcher
    //region
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // An empty search box is stored as a null query.
        menuViewModel.setSearchQuery(if (charSequence.isNotEmpty()) charSequence.toString() else null)
        // Each keystroke starts its own background query, and each result replaces the page's
        // cursor when it posts.
        menuViewModel.loadChatsForTab(chatType) // TODO make observable
    }

    /**
     * Only onTextChanged is needed, so these two stay empty.
     */
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(editable: Editable) {}
    //endregion
    companion object Factory {
        /**
         * The type goes into the fragment arguments, which the framework restores when the
         * fragment is recreated.
         */
        fun newInstance(type: Int): ChatListPageFragment {
            // Pages must be made here: a page built directly has no arguments, so requireArguments
            // throws in onCreateView.
            val page = ChatListPageFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            page.arguments = bundle
            return page
        }
    }
}
