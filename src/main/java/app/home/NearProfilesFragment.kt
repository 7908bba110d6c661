/*
 * Shows nearby profiles in a three-column grid, fed by a CursorLoader that reads stored rows from
 * MessageStorage, while NearViewModel fetches pages from the network. When a fetch has stored new
 * rows, the view model's loadingEvent restarts the loader, so the grid queries the stored rows
 * again. Scrolling slides the header away and asks for the next page once the end of the grid is
 * reached. Session readiness, page-selected events and onResume either fetch again from page 1,
 * when the force_reload_near preference is set, or show the stored rows. The binding exists only
 * between onCreateView and onDestroyView, so callbacks that can arrive later check _binding first.
 */
package app.home

import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.databinding.NearProfilesFragmentBinding
import database.MessageStorage
import app.dialog.ListDialog
import message.ChatMessage
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseFragment
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.ui.profile.ProfilesSwipeActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.safety.DimensionUtils

class NearProfilesFragment : BaseFragment(false, "", "", false), AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, LoaderManager.LoaderCallbacks<Cursor> {

    private var _binding: NearProfilesFragmentBinding? = null
    /**
     * Throws if read outside the view's lifetime, so helpers that may run later check _binding
     * instead.
     */
    private val binding get() = _binding!!

    private var adapter: NearProfilesAdapter? = null
    private val viewModel: NearViewModel by viewModel()

    /**
     * Time in milliseconds of the last accepted page-1 event, used to ignore repeats within 2000
     * ms.
     */
    private var lastEventTime: Long = 0
    /**
     * Snap animation of the header; cancelled whenever a new scroll starts so it does not fight
     * the finger.
     */
    private var animator: ObjectAnimator? = null
    /**
     * Scroll position in pixels from the previous call, compared against the new one to get the
     * distance moved.
     */
    private var scrollOffset = 0f
    /**
     * True while the background query runs, and cleared when a load finishes or resets; onScroll
     * will not ask for another page meanwhile.
     */
    private var loading = false

    private var columnWidth = 0

    private var initialScrollDone = false

    /**
     * The delay lets the header finish its layout after a banner change, so the padding uses its
     * new height.
     */
    private fun postApplyPadding(time: Long) {
        handler.postDelayed(
            { applyListPadding() },
            time
        )
    }

    // Pushes the grid content below the header, whose height may have changed.
    private fun applyListPadding() {
        if (_binding == null) {
            return
        }

        val height = binding.header.height
        binding.gridView.setPadding(0, height, 0, resources.getDimensionPixelSize(R.dimen.near_profiles_padding_bottom))
        // Only the first padding pass scrolls to the top, so the first row is not left hidden
        // under the header.
        if (!initialScrollDone) {

            binding.gridView.smoothScrollToPosition(0)
            initialScrollDone = true
        }
    }

    private fun showItemOptions(position: Int) {
        // A position with no row shows no dialog.
        val profile = adapter!!.getItem(position) ?: return
        val username = profile.username
        val options = arrayOf(getString(R.string.view_profile), getString(R.string.start_chat))
        val dialog = ListDialog.newInstance(username, options) { dialog, which ->
            handleOptionSelected(position, dialog, which)
        }

        pushFragment(dialog, "user_options")
    }

    private fun handleOptionSelected(position: Int, dialog: DialogInterface, which: Int) {
        handleOptionClick(which, position)
    }

    /**
     * Option 0 opens the swipe viewer at the same position in the adapter's display mode, and
     * option 1 opens a chat with that profile; any other index does nothing.
     */
    private fun handleOptionClick(which: Int, postion: Int) {
        val profile = adapter!!.getItem(postion) ?: return

        when (which) {
            0 -> {
                val i = ProfilesSwipeActivity.createIntent(activity, adapter!!.displayMode, postion)
                startActivity(i)
            }
            1 -> startActivity(
                ChatActivity.createProfileChatIntent(requireActivity(), profile, false, false)
            )
        }
    }

    private fun resetScrollOffset() {
        scrollOffset = 0f
    }

    // Slides the header along with the grid scroll and snaps it open or closed once scrolling stops.
    private fun updateHeaderTranslation(view: AbsListView?, scrollState: Int, swipeRefreshLayout: SwipeRefreshLayout?) {
        if (view == null) {
            return
        }
        // Any non-idle state (0 is SCROLL_STATE_IDLE) stops a running snap, so the header follows
        // the finger again.
        if (scrollState != 0 && animator != null && animator!!.isRunning) {
            animator!!.cancel()
        }
        val firstView = view.getChildAt(0)
        if (firstView != null) {
            val toolbar = binding.header
            val toolbarHeight = toolbar.measuredHeight
            val firstVisiblePos = view.firstVisiblePosition
            val top = -firstView.top
            val paddingTop = view.paddingTop
            // Estimates the scroll in pixels from whole rows above the screen plus the hidden part
            // of the first child. Example: first visible 7, 7/3 = 2 rows of 300 px = 600, plus 40
            // px hidden and 120 px padding, gives 760.
            val rows = Math.ceil((firstVisiblePos / 3).toDouble()).toInt()
            val rowHeight = firstView.height
            val items = rows * rowHeight
            val currentScroll = top + paddingTop + items
            val toolbarY = toolbar.y.toDouble()
            val toolbarH = (-toolbarHeight).toDouble()
            val delta = Math.abs(currentScroll.toFloat() - scrollOffset).toDouble()
            // A growing scroll moves the header up by the same delta, clamped at minus its height.
            // Example: header at -40, height 120, delta 100 gives -140, clamped to -120.
            val scrollingUp = currentScroll > scrollOffset
            if (scrollingUp) {
                val offset = toolbarY - delta
                if (offset > toolbarH) {
                    toolbar.translationY = offset.toFloat()
                } else {
                    toolbar.translationY = (-toolbarHeight).toFloat()
                }
            } else {
                // Scrolling back moves the header down by the delta, clamped at 0 so it never
                // drops below its resting place.
                val offset = toolbarY + delta
                if (offset < 0.0) {
                    toolbar.translationY = offset.toFloat()
                } else {
                    toolbar.translationY = 0.0f
                }
            }
            if (swipeRefreshLayout != null) {
                // Pull-to-refresh is allowed only at the very top, so a downward drag mid-list
                // scrolls instead of refreshing.
                binding.swipeRefresh.isEnabled = currentScroll == 0
            }
            scrollOffset = currentScroll.toFloat()
            // Once idle, with the header part-way out and the content scrolled past its height, it
            // snaps to whichever side is nearer. Example with height 120: y = -50 is above -60, so
            // it opens fully.
            if (scrollState == 0 && toolbarY != 0.0 && toolbarY != toolbarH) {
                if (currentScroll > toolbarHeight) {
                    val iconPos = toolbar.y
                    if (animator != null) {
                        animator!!.cancel()
                    }
                    if (iconPos > -toolbarHeight / 2) {
                        animator = ObjectAnimator.ofFloat(toolbar, "Y", 0f)
                    } else {
                        animator = ObjectAnimator.ofFloat(toolbar, "Y", -toolbar.measuredHeight.toFloat())
                    }
                    animator!!.startDelay = 30L
                    animator!!.start()
                }
            }
        }
    }

    override fun onSessionReady() {
        super.onSessionReady()

        viewModel.refreshLocation()

        val validProfiles = prefs.getBoolean("force_reload_near", false)
        if (validProfiles) {
            prefs.edit().putBoolean("force_reload_near", false).apply()
            viewModel.currentPage = 1
            viewModel.loadNearProfiles()
        } else {
            // Uses the activity's loader manager with id 0; an existing loader hands back its last
            // cursor instead of querying again.
            requireActivity().supportLoaderManager.initLoader(0, null, this)
        }
    }

    /**
     * Left empty; only the overload that takes a ChatMessage reacts.
     */
    override fun onMessageReceived(from: String, messagId: String) {}

    override fun onMessageReceived(message: ChatMessage, status: Long) {
        super.onMessageReceived(message, status)
        if (adapter != null) {
            // Runs only after onCreateView has built the adapter.
            requireActivity().supportLoaderManager.initLoader(0, null, this)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // loadInBackground runs off the main thread and returns no cursor once the fragment is
        // detached.
        return object : CursorLoader(requireContext()) {
            override fun loadInBackground(): Cursor? {
                if (activity == null) {
                    return null
                }
                loading = true
                return get<MessageStorage>().getNearProfiles()
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        loading = false
        if (adapter != null && activity != null) {
            // Detaches the cursor from the adapter before the loader closes it.
            adapter!!.swapCursor(null)
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        loading = false

        if (adapter == null || activity == null || _binding == null || data == null) {
            return
        }

        adapter!!.swapCursor(data)
        binding.emptyView.visibility = View.GONE

        val count = data.count
        // No stored rows but more pages: fetch page 1, whose loadingEvent later restarts the
        // loader. No rows and no more pages: show the empty view. Otherwise attach the scroll
        // listener, so header sliding and paging start only once rows exist.
        if (count == 0 && viewModel.hasMore) {
            prefs.edit().putBoolean("force_reload_near", false).apply()
            viewModel.currentPage = 1
            viewModel.loadNearProfiles()

        } else if (count == 0) {
            binding.emptyView.visibility = View.VISIBLE

        } else {
            binding.gridView.setOnScrollListener(this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateColumnWidth()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Hands the view model to the layout's data-binding expressions.
        _binding = NearProfilesFragmentBinding.inflate(inflater, container, false).apply {
            this.viewModel = this@NearProfilesFragment.viewModel
        }

        binding.lifecycleOwner = viewLifecycleOwner

        bindViews(binding.root)

        // Taps are blocked while loading; onPause turns them back on.
        viewModel.isLoading.observe(viewLifecycleOwner, { isLoading ->
            binding.swipeRefresh.isRefreshing = isLoading!!
            binding.gridView.isClickable = !isLoading
            binding.gridView.isLongClickable = !isLoading
        })

        // A missing target activity is logged instead of crashing.
        viewModel.intentEvent.observe(viewLifecycleOwner, {
            try {
                startActivity(it)
            } catch (e: ActivityNotFoundException) {
                App.logException(e)
            }
        })

        viewModel.dialogEvent.observe(viewLifecycleOwner, { showFragment(it, true, R.id.home_fragment_frame) })

        viewModel.clientMessage.observe(viewLifecycleOwner, { clientMessage ->
            clientMessage?.let {
                // A null message leaves the icon unchanged. The padding is redone after 100 ms
                // when the banner is visible, so its height is counted, and at once otherwise.
                binding.messageIcon.setImageResource(when (clientMessage.type) {
                    "maintenance" -> R.drawable.ico_alert
                    "contest" -> R.drawable.cadeau_blanc
                    else -> R.drawable.ico_info
                })
            }

            val messageChanged = binding.messageBanner.visibility == View.VISIBLE
            val time = if (messageChanged) 100L else 0L
            postApplyPadding(time)
        })

        viewModel.errorEvent.observe(viewLifecycleOwner, { this.showError(it) })

        // Cleared after the observers are attached.
        viewModel.clearClientMessage()

        resetScrollOffset()
        binding.emptyView.text = Html.fromHtml(getString(R.string.empty_user_list))
        binding.swipeRefresh.setColorSchemeResources(
            R.color.main_text_color,
            R.color.alt_background,
            R.color.main_text_color,
            R.color.alt_background
        )

        // The spinner starts at the offset and ends at four times it.
        binding.swipeRefresh.setProgressViewOffset(
            false,
            resources.getDimensionPixelOffset(R.dimen.near_profile_swipe_indicator_offset),
            resources.getDimensionPixelOffset(R.dimen.near_profile_swipe_indicator_offset) * 4
        )

        binding.swipeRefresh.setOnRefreshListener {
            refreshList()
        }

        // Starts with no cursor; the third argument is 1 when explore_enabled is off and 4 when it
        // is on.
        adapter = NearProfilesAdapter(
            requireContext(),
            null,
            if (!prefs.getBoolean("explore_enabled", false))
                1
            else
                4
        )

        // A load has just stored new rows: the cursor is queried again, not the cached one reused.
        viewModel.loadingEvent.observe(viewLifecycleOwner, {
            if (_binding != null) {
                requireActivity().supportLoaderManager.restartLoader(0, null, this)
            }
        })

        // The adapter's displayMode is also the mode passed to the profile viewer on taps.
        viewModel.locationMode.observe(viewLifecycleOwner, { displayMode ->
            adapter?.displayMode = displayMode!!
        })

        // Must follow the adapter's creation, because it sets the item width on the adapter.
        updateColumnWidth()
        binding.gridView.adapter = adapter
        binding.gridView.onItemClickListener = this
        binding.gridView.onItemLongClickListener = this

        if (requireArguments().getBoolean("send_stat_hit", false)) {
            trackScreen()
        }

        return binding.root
    }

    private fun updateColumnWidth() {
        val displayWidth = resources.displayMetrics.widthPixels
        val padding = DimensionUtils.dpToPx(activity, 2)
        // Example: 1080 px wide with 2 dp of padding at density 3 (6 px): (1080 - 12) / 3 = 356 px
        // per column.
        columnWidth = Math.floor((displayWidth - (padding * 2)) / 3.0).toInt()

        binding.gridView.columnWidth = columnWidth
        adapter!!.setItemWidth(columnWidth)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropped here so nothing holds the old view hierarchy.
        _binding = null
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Taps during a refresh are ignored, since the rows behind the positions may be replaced.
        if (binding.swipeRefresh.isRefreshing) {
            return
        }

        val i = ProfilesSwipeActivity.createIntent(activity, adapter!!.displayMode, position)
        startActivity(i)
    }

    override fun onItemLongClick(parent: AdapterView<*>?, v: View, position: Int, id: Long): Boolean {
        showItemOptions(position)
        return true
    }

    @Suppress("UNUSED")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainActivity.PageSelectedEvent) {
        if (activity == null) {
            return
        }

        when {
            // Only page 1 refreshes, and at most once per 2000 ms; an event 1500 ms after the last
            // is ignored. Leaving for any other page stops the spinner.
            event.page == 1 && lastEventTime < System.currentTimeMillis() - 2000 -> {
                trackScreen()
                lastEventTime = System.currentTimeMillis()
                startRefresh()
            }
            event.page != 1 -> stopRefresh()
        }
    }

    private fun refreshList() {
        binding.emptyView.visibility = View.GONE
        viewModel.loadNearProfiles()
    }

    // The home page came into view: a list marked stale is fetched again, otherwise the stored
    // rows are shown, as when the session is ready.
    private fun startRefresh() {
        // Runs only when the own profile has a non-empty id.
        if (App.profileSelf?.id?.isNotEmpty() == true) {
            onSessionReady()
        }
    }

    // Another page came into view: the refresh spinner is put away.
    private fun stopRefresh() {
        if (_binding != null) {
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun trackScreen() {
        val current = viewModel.locationMode.value

        // Mode 4 is tracked as the explorer screen; any other mode, or none yet, as the home
        // screen.
        if (current == null || current != 4) {
            BaseActivity.trackPageView(getAppInstance(), "home", "a_proximite")
        } else {
            BaseActivity.trackPageView(getAppInstance(), "explorer", "explorer")
        }
    }

    /**
     * Requires the host to be a MainActivity.
     */
    private fun showError(error: Exception) {
        (activity as MainActivity?)!!.handleError(error)
    }

    override fun onPause() {
        super.onPause()
        // Clears the spinner and re-enables taps in case loading stopped mid-way, so the grid is
        // not left locked on return.
        binding.swipeRefresh.isRefreshing = false
        binding.gridView.isClickable = true
        binding.gridView.isLongClickable = true
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // Always works on the grid from the binding, not on the view passed in.
        updateHeaderTranslation(binding.gridView, scrollState, binding.swipeRefresh)
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Passes SCROLL_STATE_FLING so the header follows the scroll without snapping, and any
        // running snap is cancelled.
        updateHeaderTranslation(binding.gridView, AbsListView.OnScrollListener.SCROLL_STATE_FLING, binding.swipeRefresh)
        // When the last item is visible, more pages exist and nothing is loading, the next page is
        // requested; setting the spinner first blocks repeat requests from the following scroll
        // events.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && viewModel.hasMore && !binding.swipeRefresh.isRefreshing && !loading) {
            binding.swipeRefresh.isRefreshing = true
            viewModel.currentPage = viewModel.currentPage + 1
            viewModel.loadNearProfiles()
        }
    }

    override fun onResume() {
        super.onResume()

        // Page 1 of the main activity is this list, so a resume there refreshes it like a
        // page-selected event.
        if (mainActivity!!.getCurrentPage() == 1) {
            startRefresh()
        }
    }

    companion object FACTORY {
        /**
         * Packs the display mode and whether to send a screen hit into the arguments read back in
         * onCreateView.
         */
        fun newInstance(displayMode: Int, hit: Boolean): NearProfilesFragment {
            val b = Bundle().apply {
                putInt("type", displayMode)
                putBoolean("send_stat_hit", hit)
            }

            val fragment = NearProfilesFragment()
            fragment.arguments = b
            return fragment
        }
    }
}
