/*
 * Shows one member's profile as a swipeable media pager with a sliding info panel, driven by
 * ProfileViewModel. A factory builds the fragment from either a serialized profile or an id and
 * pseudo. onCreateView registers the LiveData observers, creates the media adapter and seeds the
 * view model, and every profile emission runs renderProfile to rebuild the info grid, badge,
 * online label and page callback. Portfolio loads, event-bus messages and chat messages re-run
 * updatePortfolio or notify the adapter. binding is only valid between onCreateView and
 * onDestroyView, and nearly every method relies on that.
 */
package mobi.zalmerix.smax.ui.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import mobi.zalmerix.Smax.api.NotFoundException
import com.google.android.material.snackbar.Snackbar
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import app.databinding.ProfileFragmentBinding
import message.CallSignaling
import message.ChatMessage
import message.PrivateAccessMessage
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseFragment
import mobi.zalmerix.smax.ui.reportabuse.ReportAbuseActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.portfolio.PortfolioIndicatorAdapter
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import sync.PortfolioSync

class ProfileFragment : BaseFragment(false, "", "", false), SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Set in onCreateView and nulled in onDestroyView so no views are held after the view is gone;
     * binding() throws outside that window, for example from a bus event delivered after the view
     * was destroyed.
     */
    private var binding : ProfileFragmentBinding? = null

    private fun binding() = binding!!

    /**
     * Injected cache passed to ProfileMediaAdapter when it is constructed in onCreateView.
     */
    val profileApi : SimpleCache by inject()
    /**
     * Holds the profile, the portfolio and the one-shot event LiveData that onCreateView observes.
     */
    private val viewModel : ProfileViewModel by viewModel()

    /**
     * Created in onCreateView after the observers are registered; observers and bus handlers
     * dereference it with !!, so they depend on it existing by the time they run.
     */
    private var profileAdapter : ProfileMediaAdapter? = null
    /**
     * Rebuilt by updatePortfolio whenever there are two or more medias; while it is null,
     * refreshPortfolioAdapter does nothing.
     */
    private var portfolioAdapter : PortfolioIndicatorAdapter? = null

    /**
     * Indicate that we have tracked that we viewed a public photo
     */
    private var publicPhotoTracked = false

    /**
     * Indicate that we have tracked that we viewed a private photo
     */
    private var privatePhotoTracked = false

    /**
     * Next free grid row for addInfoRow; renderProfile resets it to 0 together with
     * removeAllViews, so rows restart at the top.
     */
    private var infoRowCount = 0

    /**
     * Kept so renderProfile can unregister the previous callback before adding a new one;
     * otherwise each profile emission would stack another callback, and visits and tracking would
     * fire once per stacked callback.
     */
    private var pageChangeCallback : ViewPager2.OnPageChangeCallback? = null

    /**
     * Adds one "• name : value" row as three TextViews in columns 0, 1 and 2 of the current row,
     * then advances the counter; the first call after renderProfile fills row 0 and the next fills
     * row 1.
     */
    private fun addInfoRow(infoName : String, infoValue : String) {
        val name = TextView(context)
        name.text = "\u2022 $infoName"
        name.setTextAppearance(requireActivity().applicationContext, R.style.profile_extra_info_name)
        binding().photoGrid.addView(name, createInfoLayoutParams(infoRowCount, 0))

        val separator = TextView(context)
        separator.text = ":"
        separator.setTextAppearance(requireActivity().applicationContext, R.style.profile_extra_info_name)
        binding().photoGrid.addView(separator, createInfoLayoutParams(infoRowCount, 1))

        val value = TextView(context)
        value.text = infoValue
        value.setTextAppearance(requireActivity().applicationContext, R.style.profile_extra_info_value)
        binding().photoGrid.addView(value, createInfoLayoutParams(infoRowCount, 2))
        infoRowCount++
    }

    /**
     * Create layout params for info lines
     */
    private fun createInfoLayoutParams(row : Int, column : Int) : GridLayout.LayoutParams {
        // Determine the position in the grid
        val position = GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(column))

        // Set margins
        val topMargin = resources.getDimensionPixelSize(R.dimen.profile_info_name_top_margin)
        // Every column gets the same top and right margin, so each cell is spaced from the cell to
        // its right and each row from the row above.
        val rightMargin = resources.getDimensionPixelSize(R.dimen.profile_info_name_right_margin)
        position.setMargins(0, topMargin, rightMargin, 0)

        return position
    }

    /**
     * Online statuses 2 and 3 both read as online; otherwise the age of lastOnlineTs in
     * milliseconds picks the unit. For example, 90 minutes gives 1 hour 30 minutes and 2000
     * minutes gives 1 day; a timestamp of zero or less gives the offline text.
     */
    private fun getOnlineStatusText() : String {
        if (viewModel.profile.value!!.onlineStatus == 2
            || viewModel.profile.value!!.onlineStatus == 3) {
            return getString(R.string.online)
        } else {
            if (viewModel.profile.value!!.lastOnlineTs > 0) {
                // Integer division drops partial minutes, so 119 999 ms counts as 1 minute.
                var minutesAgo = (System.currentTimeMillis() - viewModel.profile.value!!.lastOnlineTs) / 1000 / 60
                return if (minutesAgo < 60) {
                    String.format(getString(R.string.online_x_minutes_ago), minutesAgo)
                } else if (minutesAgo < 60 * 24) {
                    val hoursAgo = Math.floor(minutesAgo / 60.0).toInt()
                    minutesAgo %= 60
                    String.format(getString(R.string.online_x_hours_ago), hoursAgo, minutesAgo)
                } else {
                    // Rounds to the nearest day, so 36 hours (1.5 days) shows as 2 days, while 30
                    // hours shows as 1.
                    val daysAgo = Math.round((minutesAgo / 60.0 / 24.0).toFloat())
                    String.format(getString(R.string.online_x_days_ago), daysAgo)
                }
            }
            return getString(R.string.offline)
        }
    }

    /**
     * Block-list changes from the bus are passed to the view model on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: CallSignaling.BlockListEvent) {
        viewModel.onUserBlockEvent(event)
    }

    /**
     * Creates profile fragments from a serialized profile or from a profile id
     */
    companion object Factory {

        /**
         * Stores the whole profile as JSON, which onCreateView parses with Gson because the
         * "profile" key is present; from_chat is always false here, and portfolio_position selects
         * the pager page to open.
         */
        fun newProfileInstance(profileJson : String?, biContext : String?, portfolioPosition : Int, goToPrivatePicture: Boolean): ProfileFragment {
            val arguments = Bundle()
            val fragment = ProfileFragment()
            arguments.putString("profile", profileJson)
            arguments.putBoolean("from_chat", false)
            arguments.putString("biContext", biContext)
            arguments.putInt("portfolio_position", portfolioPosition)
            arguments.putBoolean("go_to_private_picture", goToPrivatePicture)
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Stores no "profile" key, so onCreateView uses the own profile when pid matches it, or
         * otherwise a stub built from pid and pseudo; with no portfolio_position stored, that
         * argument reads as 0.
         */
        fun newPidInstance(pid : String?, pseudo : String?, fromChat : Boolean, goToPrivatePicture : Boolean, biContext : String?): ProfileFragment {
            val arguments = Bundle()
            val fragment = ProfileFragment()
            arguments.putString("pid", pid)
            arguments.putString("pseudo", pseudo)
            arguments.putBoolean("from_chat", fromChat)
            arguments.putBoolean("go_to_private_picture", goToPrivatePicture)
            arguments.putString("biContext", biContext)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Uses the statsLayout visibility as the toggle state: when it is invisible, stats and info
     * are shown and the panel collapses; otherwise the panel is hidden and both layouts become
     * invisible.
     */
    private fun toggleSlidingPanel() {
        if (binding().statsLayout.visibility == View.INVISIBLE) {
            binding().statsLayout.visibility = View.VISIBLE
            binding().slidingPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            binding().infoLayout.visibility = View.VISIBLE
        } else {
            binding().slidingPanel.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
            binding().statsLayout.visibility = View.INVISIBLE
            binding().infoLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Only a ProfileActivity host is finished; in any other host the toast is the only feedback.
     */
    private fun showDeletedToast() {
        Toast.makeText(context, R.string.profile_deleted, Toast.LENGTH_SHORT).show()
        if (activity is ProfileActivity) {
            requireActivity().finish()
        }
    }

    /**
     * When getNbMediasTotal(true) is below 2 the indicator list is hidden; otherwise a new adapter
     * and layout manager are built from porfolioCounts on every call.
     */
    private fun updatePortfolio() {
        if (viewModel.profile.value!!.getNbMediasTotal(true) < 2) {
            binding().portfolioList.visibility = View.GONE
            // Portfolio is not previewable (less than 2 medias)
        } else {
            binding().portfolioList.visibility = View.VISIBLE
            portfolioAdapter = PortfolioIndicatorAdapter(requireContext(), viewModel.profile.value!!.porfolioCounts)
            binding().portfolioList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            binding().portfolioList.adapter = portfolioAdapter
        }
    }

    /**
     * Update the like icon state
     */
    private fun updateLikeState() {
        // Like
        if (viewModel.profile.value!!.id == App.profileSelf!!.id) {
            // On the own profile the badge is hidden, but its image is still set below.
            binding().badgeImage.visibility = View.INVISIBLE
        } else {
            binding().badgeImage.visibility = View.VISIBLE
        }
        // A match takes precedence over a like, so a profile that is both matched and liked shows
        // the match image.
        if (viewModel.profile.value!!.isMatch) {
            binding().badgeImage.setImageResource(R.drawable.smax)
        } else if (viewModel.profile.value!!.isLiked) {
            binding().badgeImage.setImageResource(R.drawable.coeurplein)
        } else {
            binding().badgeImage.setImageResource(R.drawable.coeurvide)
        }
    }

    /**
     * Rebuilds the view from viewModel.profile on every emission, so it first clears the grid and
     * the row counter to avoid duplicated rows.
     */
    private fun renderProfile() {
        binding().photoGrid.removeAllViews()
        infoRowCount = 0

        updateLikeState()

        // Edit button
        if (App.profileSelf != null && viewModel.profile.value!!.id == App.profileSelf!!.id) {
            // Only ever hides the edit button; nothing here shows it again.
            binding().editAvatarButton.visibility = View.GONE
        }

        // Distance
        binding().countLabel.text = Profile.formatDistance(prefs, viewModel.profile.value!!.distance)

        // Status & here for
        if (viewModel.profile.value!!.status!!.isNotEmpty() && viewModel.profile.value!!.status != "u") {
            // An empty status or the value "u" produces no status row.
            addInfoRow(getString(R.string.status), Profile.getStatusLabel(viewModel.profile.value!!.status!!,
                requireActivity().applicationContext))
        }

        if (viewModel.profile.value!!.hereFor != null) {
            addInfoRow(getString(R.string.here_for), Profile.getHereForLabel(viewModel.profile.value!!.hereFor,
                requireActivity().applicationContext))
        }

        // Formatted size
        if (viewModel.profile.value!!.height > 0) {
            addInfoRow(getString(R.string.size), Profile.formatSize(prefs, viewModel.profile.value!!.height))
        }

        // Weight
        if (viewModel.profile.value!!.weight > 0) {
            addInfoRow(getString(R.string.weight), Profile.formatWeight(prefs, viewModel.profile.value!!.weight))
        }

        // Description
        if (TextUtils.isEmpty(viewModel.profile.value!!.description)) {
            // Italic placeholder text, used only when the description is empty: gender "m" uses
            // the man string and any other value the woman string.
            binding().statusLabel.setTypeface(null, Typeface.ITALIC)
            if (viewModel.profile.value!!.gender == "m") {
                binding().statusLabel.text = String.format(getString(R.string.default_description_man),
                    viewModel.profile.value!!.username)
            } else {
                binding().statusLabel.text = String.format(getString(R.string.default_description_woman),
                    viewModel.profile.value!!.username)
            }
        }

        // Last online
        if (viewModel.profile.value!!.id == App.profileSelf!!.id) {
            // The own profile always reads as online, whatever its timestamps say.
            binding().ageLabel.setText(R.string.online)
        } else {
            binding().ageLabel.text = getOnlineStatusText()
        }

        pageChangeCallback?.let { binding().viewPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object: ViewPager2.OnPageChangeCallback() {

            // Page 0 is the profile page; selecting any later page sends a visit, and it does so
            // on every selection.
            override fun onPageSelected(position: Int) {
                // - 1 because profile is index 0 and viewpager is 1
                if (position > 0) {
                    viewModel.sendVisit()
                }

                profileAdapter!!.setCurrentPosition(position)
                when {
                    // Page p shows media p-1. With 3 public medias, pages 0 to 3 fall in this
                    // branch (page 0 gives -1) and page 4 onward counts as private; a null
                    // publicMedias sends every page to the private branch.
                    viewModel.profile.value!!.publicMedias != null && (position - 1) < viewModel.profile.value!!.publicMedias.size -> {
                        // Viewing a public photo
                        if (!publicPhotoTracked) {
                            publicPhotoTracked = true
                            // The flags limit each kind of tracking to once per fragment instance,
                            // not once per page.
                            BaseActivity.trackPageView(getAppInstance(), "profils", "autres_photos")
                        }
                    }
                    else -> {
                        // Viewing a private photo
                        if (!privatePhotoTracked) {
                            privatePhotoTracked = true
                            BaseActivity.trackPageView(getAppInstance(), "profils", "autres_photo_priv")
                        }
                    }
                }

                /**
                 * Reload the portfolio counts to reflect the proper data
                 */
                refreshPortfolioAdapter()
            }
        }
        binding().viewPager.registerOnPageChangeCallback(pageChangeCallback!!)

        // Refresh the private portfolio when it is outdated or a private picture was requested
        if (viewModel.profile.value!!.getNbMediasTotal(false) > 0
            && viewModel.profile.value!!.lastPortfolioUpdate < viewModel.profile.value!!.updatedTs
            || requireArguments().getBoolean("go_to_private_picture", false)) {
            // Loads the portfolio when private medias exist and the stored portfolio is older than
            // updatedTs, or when a private picture was requested; the result arrives through the
            // viewModel.portfolio observer.
            viewModel.loadPortfolio(viewModel.profile.value!!.id)
        }

        val position = requireArguments().getInt("portfolio_position", 0)
        // Jumps only for a page strictly between 0 and the media total, so 0 stays on the profile
        // page.
        if (position > 0 && position < viewModel.profile.value!!.getNbMediasTotal(true)) {
            // Forward the user to the photo
            requireArguments().remove("portolio_position")
            // smoothScroll false lands on the page directly, without animating through the pages
            // before it.
            binding().viewPager.setCurrentItem(requireArguments().getInt("portfolio_position", 0), false)
        }

        updatePortfolio()

        // Hide loading bar when loading own profile
        if (viewModel.profile.value!!.id == App.profileSelf!!.id) {
            // On the own profile the loading bar is hidden and badge taps do nothing.
            binding().loadingBar.visibility = View.GONE
            binding().badgeImage.setOnClickListener(null)
        }

        // Ends with the panel collapsed and the stats visible, the state that toggleSlidingPanel
        // treats as shown.
        binding().slidingPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        binding().statsLayout.visibility = View.VISIBLE
    }

    /**
     * Uses the same two-media threshold as updatePortfolio and moves the indicator selection to
     * the pager's current page.
     */
    private fun refreshPortfolioAdapter() {
        /**
         * Reload the portfolio counts to reflect the proper data
         */
        if (portfolioAdapter != null && viewModel.profile.value!!.getNbMediasTotal(true) >= 2) {
            binding().portfolioList.visibility = View.VISIBLE
            portfolioAdapter!!.setSelectedPosition(binding().viewPager.currentItem)
            portfolioAdapter!!.notifyDataSetChanged()
        }
    }

    override fun refreshProfile() {
        super.refreshProfile()

        // Redraws the pages after the base refresh.
        profileAdapter?.notifyDataSetChanged()
    }

    override fun onMessageReceived(message : ChatMessage, conversationId : Long) {
        super.onMessageReceived(message, conversationId)

        // Messages the user sent are ignored; only incoming messages from the displayed peer
        // trigger reloads.
        if (message.isSent) {
            return
        }

        if (viewModel.profile.value != null && message.peerId == viewModel.profile.value!!.id) {
            if (message is PrivateAccessMessage) {
                // A private-access message reloads the portfolio; any message from this peer
                // reloads the match count.
                viewModel.loadPortfolio(viewModel.profile.value!!.id)
            }

            viewModel.loadMatchCount()
        }
    }

    override fun onMessageReceived(from: String, messagId: String) {

    }

    override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState,
                                     newState: SlidingUpPanelLayout.PanelState) {
        if (activity == null) {
            // Fragment is not attached
            return
        }
        // Each expansion counts as a page view and sends a visit.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            BaseActivity.trackPageView(getAppInstance(), "profils", "profils_up")

            viewModel.sendVisit()
        }
    }

    override fun onPanelSlide(view: View, slideOffset: Float) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 105 is the request code used when starting ReportAbuseActivity from the actionEvent
        // observer; an OK result shows the block confirmation.
        if (requestCode == 105) {
            if (resultCode == Activity.RESULT_OK) {
                BaseActivity.makeSnackbar(requireActivity(), R.string.block_confirmation, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Later code dereferences App.profileSelf with !!, so without a logged-in profile the host
        // is finished and no view is returned.
        if (App.profileSelf == null || App.profileSelf!!.id.isEmpty()) {
            requireActivity().finish()
            return null
        }

        binding = ProfileFragmentBinding.inflate(inflater, container, false)
        binding().viewModel = viewModel
        // Lets the data-bound layout follow LiveData only while the view exists.
        binding().lifecycleOwner = viewLifecycleOwner

        bindViews(binding().root)

        // Both factories store biContext; a null value makes this line throw.
        viewModel.currentSource = requireArguments().getString("biContext")!!

        // Each emission hands the profile to the adapter before re-rendering, so the pages and the
        // labels describe the same profile.
        viewModel.profile.observe(viewLifecycleOwner) {
            profileAdapter!!.setProfile(it!!)
            renderProfile()
        }

        viewModel.exceptionEvent.observe(viewLifecycleOwner) {
            // A NotFoundException is treated as a deleted profile; other errors go to the host,
            // which this cast requires to be a BaseActivity.
            if (it is NotFoundException) {
                showDeletedToast()
            } else {
                (activity as BaseActivity).handleError(it)
            }
        }

        viewModel.profileDeletedEvent.observe(viewLifecycleOwner) {
            showDeletedToast()
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) {
            BaseActivity.makeSnackbar(requireActivity(), it, Snackbar.LENGTH_SHORT).show()
        }

        viewModel.unblockMessage.observe(viewLifecycleOwner) {
            BaseActivity.makeSnackbar(requireActivity(), it, Snackbar.LENGTH_SHORT).show()
        }

        viewModel.actionEvent.observe(viewLifecycleOwner) {
            // Any action event opens the abuse report for the displayed profile under request code
            // 105.
            startActivityForResult(ReportAbuseActivity.createIntent(requireActivity(), viewModel.profile.value!!.id,
                viewModel.profile.value!!.username), 105)
        }

        viewModel.navigationEvent.observe(viewLifecycleOwner) {
            startActivity(it)
        }

        viewModel.dialogEvent.observe(viewLifecycleOwner) {
            pushFragment(it, "dialog")
        }

        viewModel.portfolio.observe(viewLifecycleOwner) {
            // Merges the loaded medias into the profile and stores it through App.putProfile
            // before redrawing the pages and the indicator.
            viewModel.profile.value!!.setMedias(it!!)
            App.putProfile(viewModel.profile.value!!)

            profileAdapter!!.notifyDataSetChanged()

            updatePortfolio()

            val position = requireArguments().getInt("portfolio_position", 0)
            // Bounded by the adapter's item count. With go_to_private_picture and 3 public medias,
            // the target is page 4 (profile page plus 3 public pages), used only if the adapter
            // has more than 4 items.
            if (position > 0 && position < binding().viewPager.adapter!!.itemCount) {
                // Forward the user to the photo
                binding().viewPager.setCurrentItem(requireArguments().getInt("portfolio_position", 0))
            } else if (requireArguments().getBoolean("go_to_private_picture", false) &&
                viewModel.profile.value!!.publicMedias.size + 1 < profileAdapter!!.itemCount) {
                // Go to the first private photo
                binding().viewPager.setCurrentItem(viewModel.profile.value!!.publicMedias.size + 1)
                refreshPortfolioAdapter()
            }
        }

        // Initial hidden states, until renderProfile shows the stats and collapses the panel.
        binding().portfolioList.visibility = View.GONE

        // Set the collapsed layout shadow height to 0
        binding().slidingPanel.shadowHeight = 0
        // Makes this fragment receive panel state changes for tracking and visits.
        binding().slidingPanel.addPanelSlideListener(this)
        binding().statsLayout.visibility = View.INVISIBLE

        // A long press on the separator shows the gender; returning false leaves the long click
        // unconsumed.
        binding().separator.setOnLongClickListener {
            if (viewModel.profile.value != null) {
                BaseActivity.makeSnackbar(requireActivity(),
                    if (viewModel.profile.value!!.gender == "m") R.string.man else R.string.woman,
                    Snackbar.LENGTH_SHORT).show()
            }
            false
        }

        // The adapter is built with the view model's current profile value, which must already be
        // set when this line runs.
        profileAdapter = ProfileMediaAdapter(requireActivity().applicationContext, viewModel, viewModel.profile.value!!, profileApi)

        binding().viewPager.adapter = profileAdapter

        // The profile comes from the JSON argument, from the own profile when pid matches it, or
        // from a stub.
        if (!requireArguments().containsKey("profile")) {
            if (requireArguments().getString("pid") == App.profileSelf!!.id) {
                viewModel.setProfile(App.profileSelf!!)
            } else {
                val profile = Profile()
                profile.id = requireArguments().getString("pid")!!
                profile.username = requireArguments().getString("pseudo")!!
                // Only the id and pseudo are known: the full profile is fetched (then its portfolio).
                viewModel.setProfile(profile)
            }
        } else {
            val gson = App.gson!!
            val profile = gson.fromJson(requireArguments().getString("profile"), Profile::class.java)
            viewModel.setProfile(profile)
        }

        // Loaded on every view creation, whichever source supplied the profile.
        viewModel.loadMatchCount()

        updateLikeState()

        if (profileAdapter != null) {
            profileAdapter!!.notifyDataSetChanged()
        }

        // Attempt to refresh private photos access
        if (viewModel.profile.value!!.porfolioCounts.photo.`private` > 0 || viewModel.profile.value!!.porfolioCounts.video.`private` > 0) {
            viewModel.refreshPrivatePictureAccess()
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the adapter's resources before the binding is dropped.
        profileAdapter?.release()
        binding = null
    }

    /**
     * Touches relayed from ProfilesSwipeActivity are ignored while the panel is dragging. Raw
     * coordinates and the global visible rect are both screen coordinates, so a touch inside the
     * avatar's visible area toggles the panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ProfilesSwipeActivity.TouchEventMessage) {
        if (binding().slidingPanel.panelState == SlidingUpPanelLayout.PanelState.DRAGGING) {
            return
        }
        val headerHitRect = Rect()
        binding().avatarImage.getGlobalVisibleRect(headerHitRect)
        if (headerHitRect.contains(event.event.rawX.toInt(), event.event.rawY.toInt())) {
            toggleSlidingPanel()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PortfolioSync.LoadedEvent?) {
        updatePortfolio()

        if (profileAdapter != null) {
            profileAdapter!!.notifyDataSetChanged()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ProfileSelf.UpdatedEvent?) {
        // Only reacts when the displayed profile is the own one, whose medias the update may
        // change.
        if (viewModel.profile.value!!.id == App.profileSelf!!.id && profileAdapter != null) {
            updatePortfolio()
            profileAdapter!!.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ProfilesSwipeActivity.ProfileIdMessage) {
        // Sets -1 when the message names another profile, the id is null, or the pager is at page
        // 0 or below; otherwise it reapplies the current position. For example, with profile A at
        // page 2, a message for A keeps 2 and a message for B sets -1.
        if (viewModel.profile.value!!.id == null || event.profileId != viewModel.profile.value!!.id || profileAdapter!!.getCurrentPosition() <= 0) {
            profileAdapter!!.setCurrentPosition(-1)
        } else {
            profileAdapter!!.setCurrentPosition(profileAdapter!!.getCurrentPosition())
        }
    }

    override fun onPause() {
        super.onPause()

        if (profileAdapter != null) {
            profileAdapter!!.pause()
        }

        // Drops the pending delayed tracking and visit posted in onResume, so they never fire
        // after the fragment pauses.
        handler!!.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()

        if (profileAdapter != null) {
            profileAdapter!!.resume()
        }

        // Outside ProfilesSwipeActivity, a page view is tracked after 1 s and a visit sent after 3
        // s, both only if no pause cancels them first.
        if (activity !is ProfilesSwipeActivity) {
            handler!!.postDelayed({
                if (activity != null) {
                    BaseActivity.trackPageView(getAppInstance(), "profils", "profils_up")
                }
            }, 1000)

            handler!!.postDelayed({
                viewModel.sendVisit()
            }, 3000)
        }

        if (App.profileSelf != null && App.profileSelf!!.id.isNotEmpty()) {
        }
    }
}
