/*
 * Shows profiles as a stack of three reusable swipe cards and turns swipes, taps and button clicks
 * into like or dislike actions on a ZappingViewModel. The fragment keeps a queue of profiles.
 * cardViews and cardListeners are parallel arrays, and currentIndex marks the top card. A finished
 * swipe removes the head of the queue and rebinds the card that left with the profile three places
 * ahead, placing it at the bottom of the stack. View-model LiveData events drive navigation,
 * errors, list refreshes and button highlights, while pendingAnimations keeps a new programmatic
 * swipe from starting before the last one has ended.
 */
package app.home

import com.google.android.material.snackbar.Snackbar
import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import mobi.zalmerix.Smax.api.NotFoundException

import app.databinding.ZappingFragmentBinding

import app.portfolio.PortfolioIndicatorAdapter

import com.google.android.exoplayer2.upstream.cache.SimpleCache

import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Portfolio
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseFragment
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import mobi.zalmerix.smax.ui.profile.ProfileMediaAdapter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ZappingFragment : BaseFragment(
    trackPageView = true,
    statGroup = "hot_or_not",
    statPage = "hot_or_not",
    loadBannerOnResume = false), View.OnClickListener
{
    // Shared with every ProfileMediaAdapter the cards create, and set as the layout binding's
    // variable.
    private val viewModel: ZappingViewModel by viewModel()
    private var binding: ZappingFragmentBinding? = null
    private val requireBinding get() = checkNotNull(binding)

    // Three card views reused in rotation; index i always pairs with cardListeners[i].
    private val cardViews: Array<View?> = arrayOfNulls(3)

    private var cardListeners: Array<CardTouchListener?> = arrayOfNulls(3)

    // Count of swipe animations that have started and not yet ended; setNextButtonOn and
    // setSmaxButtonOn start no new swipe while it is above zero.
    private var pendingAnimations = 0
    // Index of the top card, advanced modulo 3 as soon as a swipe starts, so the card still
    // sliding away no longer counts as the top one.
    private var currentIndex = 0
    // Queue of upcoming profiles whose first three entries are the ones on the cards; it is filled
    // through affinitiesList and its head is dropped after each swipe.
    private lateinit var profiles: MutableList<Profile>
    // Time of the last page-1 event that was acted on, used to ignore repeats less than 2000 ms
    // apart.
    private var lastLoadTime: Long = 0

    override fun onMessageReceived(from: String, messagId: String) {
    }

    // Only the like and dislike ids are handled; clicks from views with any other id do nothing.
    override fun onClick(v: View) {

        // Ignores clicks while the view model reports loading; a null loadingState value throws
        // here.
        if (viewModel.loadingState.value!!) {
            return
        }

        // A card with no tag has no profile bound, for example when the queue is shorter than the
        // stack.
        if (cardViews[currentIndex]!!.tag == null) {
            return
        }
        when (v.id) {

            R.id.btnDislike -> {
                val profile = cardViews[currentIndex]!!.tag as Profile
                viewModel.onNextClicked(profile)
            }

            R.id.btnLike -> {
                val profile = cardViews[currentIndex]!!.tag as Profile
                viewModel.onLikeClicked(profile)
            }
        }
    }

    // Called to have the fragment instantiate its user interface view.
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?
                             ) : View? {

        super.onCreateView(inflater, container, savedInstanceState)

        inflateLayout(inflater, container,  R.layout.zapping_fragment)

        val binding = ZappingFragmentBinding.bind(rootView!!.rootView)
        binding.setViewModel(viewModel)
        this.binding = binding

        // Specify the fragment view as the lifecycle owner of the binding. This is used so that
        // the binding can observe LiveData updates
        requireBinding.setLifecycleOwner(viewLifecycleOwner)

        viewModel.startActivityEvent.observe(viewLifecycleOwner) {
                startActivity(it)
        }

        viewModel.dialogEvent.observe(viewLifecycleOwner)
        {
            pushFragment(it, "dialog")
        }

        // NotFoundException gets its own snackbar, other errors go to the activity's handler, and
        // in both cases the fragment then tries to leave the back stack.
        viewModel.toastEvent.observe(viewLifecycleOwner) {

            if (it is NotFoundException) {
                BaseActivity.makeSnackbar(requireActivity(), R.string.error_server_api_unreachable, Snackbar.LENGTH_SHORT).show()
            }
            else {
                (activity as BaseActivity?)?.handleError(it)
            }

            // Any IllegalStateException raised by the pop is ignored, so the error display is not
            // undone by a failed navigation.
            try
            { // Go back
                parentFragmentManager.popBackStack()
            }
            catch (e : IllegalStateException){}
        }

        setHasOptionsMenu(true)

        // Each card gets its own touch listener. The listener looks up the card's ViewPager2 and
        // indicator list at construction, so zapping_item must contain both.
        cardListeners = arrayOfNulls(cardViews.size)
        for (i in cardViews.indices) {
            cardViews[i] = inflater.inflate(R.layout.zapping_item, container, false)
            cardListeners[i] = CardTouchListener(cardViews[i])
            cardViews[i]?.setOnTouchListener(cardListeners[i])
        }

        binding.imgLogo.setOnClickListener(this)
        binding.imgPoster.setOnClickListener(this)


        binding.txtSkip.text = Html.fromHtml(getString(R.string.no_more_affinities))

        // Snaps the current top card back to its resting place and clears both button highlights.
        viewModel.proceedEvent.observe(viewLifecycleOwner) {
                cardListeners[currentIndex]!!.resetCard()
        }

        viewModel.refreshEvent.observe(viewLifecycleOwner) {
            showFragment(it, true, R.id.home_fragment_frame)
        }



        // New profiles are appended to the queue, and then the three cards are bound from its head
        // again; null or empty lists change nothing.
        viewModel.affinitiesList.observe(viewLifecycleOwner) { profiles ->

            if (profiles != null) {
                if (profiles.size > 0) {
                    this.profiles.addAll(profiles)
                    rebindAllCards()
                }
            }
        }

        // The first like and the first dislike light the matching logo and, if no swipe is
        // running, animate the top card off screen.
        viewModel.firstLikeEvent.observe(viewLifecycleOwner) {
            setSmaxButtonOn()   // Highlight logo
        }

        viewModel.firstNextEvent.observe(viewLifecycleOwner) {
            setNextButtonOn()   // Highlight poster
        }

        return rootView
    }

    // Lights the poster and, when no animation is pending, swipes the top card to the left as a
    // dislike.
    private fun setNextButtonOn() {
        requireBinding.imgPoster.setImageResource(R.drawable.next_on)
        if (pendingAnimations == 0) {
            cardListeners[currentIndex]!!.swipeDislike()
        }
    }

    // Lights the logo and, when no animation is pending, swipes the top card to the right as a
    // like.
    private fun setSmaxButtonOn() {
        requireBinding.imgLogo.setImageResource(R.drawable.smax_on)
        if (pendingAnimations == 0) {
            cardListeners[currentIndex]!!.swipeLike()
        }
    }

    // Runs when a swipe animation ends. With profiles [A,B,C,D] on cards 0,1,2 showing A,B,C,
    // swiping card 0 drops A, leaving [B,C,D], and rebinds card 0 with index 2, which is D.
    private fun onCardSwiped(cardView: View) {
        if (profiles.size > 0) {
            profiles.removeAt(0)
        }
        bindCard(cardView, cardViews.size - 1)
    }

    private fun clearButtonHighlights() {
        requireBinding.imgLogo.setImageResource(R.drawable.smax_off)
        requireBinding.imgPoster.setImageResource(R.drawable.next_off)
    }

    // Handles touch on one card and reacts to page changes in its vertical ViewPager2 of media;
    // all swipe, tap and animation logic for that card lives here.
    inner class CardTouchListener(var cardView : View?) : ViewPager2.OnPageChangeCallback(), View.OnTouchListener {

        /**
         * Offset between the finger and the card's left edge at ACTION_DOWN; it keeps the card
         * under the same point of the finger while dragging.
         */
        private var dragStartX = 0f
        private var dragStartRawX = 0f
        /**
         * Stays true until the finger travels more than 2% of the card width from where it went
         * down; a release that is still a tap opens the profile screen.
         */
        private var tapCandidate = false
        private var lastX = 0f
        private var lastY = 0f
        /**
         * horizontalDrag and verticalScroll are exclusive gesture modes; once verticalScroll is
         * set, the rest of that gesture only pages media and never moves the card.
         */
        private var horizontalDrag = false
        private var verticalScroll = false

        /**
         * Holds the like animation so release() can cancel it.
         */
        private var cardAnimator: ObjectAnimator? = null

        val pager = cardView!!.findViewById<ViewPager2>(R.id.viewPager2)!!
        private val indicatorList = cardView!!.findViewById<RecyclerView>(R.id.rvIndicator)!!

        private val viewConfiguration: ViewConfiguration

        /**
         * Twice the system's scaled touch slop, compared with the distance between consecutive
         * move events.
         */
        private val touchSlop:Int
        private val animatorListener: Animator.AnimatorListener = CardAnimatorListener()

        /**
         * Pauses the card's media and clears its current position before a new profile is bound to
         * the card.
         */
        private fun resetAdapter() {
        val adapter = pager.adapter as ProfileMediaAdapter? ?: return
        adapter.pause()
        adapter.setCurrentPosition(-1)
    }

        private inner class CardAnimatorListener : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}

            /**
             * Clears one pending count, puts the card back at x = 0 so it can be reused, rebinds
             * it to the queue and turns both buttons off.
             */
            override fun onAnimationEnd(animation: Animator) {
                if (pendingAnimations > 0) pendingAnimations--
                val curView = cardView
                if (curView != null) {
                    curView.x = 0f
                    onCardSwiped(curView)
                    clearButtonHighlights()
                }
            }
        }

        init {
            viewConfiguration = ViewConfiguration.get(this@ZappingFragment.context!!)
            touchSlop = viewConfiguration.scaledTouchSlop * 2
            // Unregistering first keeps this callback from being registered twice on the same
            // pager.
            pager.unregisterOnPageChangeCallback(this)
            pager.registerOnPageChangeCallback(this)
            // The pager ignores its own touch handling; onTouch changes pages itself when it
            // detects a vertical move.
            pager.isUserInputEnabled = false // require a swipe to be recognized
        }

        /**
         * Hides the indicator when there are fewer than two items and selects the pager's current
         * item, mapping -1 to 0.
         */
        private fun updateIndicator() {

            val indicatorAdapter = this.indicatorList.adapter as PortfolioIndicatorAdapter
            val size = indicatorAdapter.itemCount
            if (size < 2) {
                this.indicatorList.visibility = View.GONE
            } else {
                this.indicatorList.visibility = View.VISIBLE
            }

            val currentIndex = pager.currentItem
            indicatorAdapter.setSelectedPosition(if (currentIndex != -1) currentIndex else 0)
            indicatorAdapter.notifyDataSetChanged()
        }

        /**
         * Passes the new page to the media adapter and updates the indicator to match.
         */
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            App.log("PortfolioAdapter", "onPageSelected $position")

            (pager.adapter as ProfileMediaAdapter?)?.setCurrentPosition(position)

            updateIndicator()
        }

        /**
         * Animates the card back to x = 0 with no listener, so no swipe completion runs, and turns
         * both buttons off.
         */
        fun resetCard() {
            requireBinding.imgPoster.setImageResource(R.drawable.next_off)
            requireBinding.imgLogo.setImageResource(R.drawable.smax_off)
            ViewCompat.animate(cardView!!).x(0f).setListener(null)
        }

        /**
         * Moves the top index on before animating, sends the card to -width (fully off the left
         * edge), and reports a DISLIKE for the card's tagged profile.
         */
        fun swipeDislike() {
            pendingAnimations++
            currentIndex = (currentIndex + 1) % cardViews.size
            val curView = cardView
            ObjectAnimator.ofFloat(curView, "x", -curView!!.width.toFloat()).apply {
                addListener(animatorListener)
                start()
            }
            resetAdapter()
            viewModel.performAction(cardView!!.tag as Profile,ZappingViewModel.ProfileAction.DISLIKE)
        }



        /**
         * Mirrors swipeDislike, but the card's end x is the overlay width plus the card width,
         * fully past the right edge, and the action reported is LIKE.
         */
        fun swipeLike() {
            pendingAnimations++
            currentIndex = (currentIndex + 1) % cardViews.size

            val curView = cardView
            cardAnimator = ObjectAnimator.ofFloat(curView, "x", (requireBinding.frameOverlay.width + cardView!!.width).toFloat()).apply {
                addListener(animatorListener)
                start()
            }
            resetAdapter()
            viewModel.performAction(cardView!!.tag as Profile,ZappingViewModel.ProfileAction.LIKE)
        }

        /**
         * Drops the card reference so a late onAnimationEnd skips the rebind, releases the media
         * adapter and cancels a running like animation, ignoring any exception.
         */
        fun release() {
            cardView = null

            if (pager.adapter != null) {
                (pager.adapter as ProfileMediaAdapter).release()
            }

            try {
                if (cardAnimator != null) {
                    cardAnimator!!.cancel()
                    cardAnimator = null
                }
            }catch ( e : Exception) {}
        }

        /**
         * Every card but the top one consumes its events and does nothing with them, so only the
         * top card can be dragged.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (cardListeners[currentIndex] !== this) {
                return true
            }
            App.log("onTouch", event.toString())

            // With a card 1000 px wide, leftLimit is 100 and rightLimit is 900; releasing at x =
            // 150 likes, at x = -150 (right edge at 850) dislikes, and at x = 50 springs back.
            val leftLimit = v.width * 0.10f
            val rightLimit = v.width * 0.90f
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.x
                    lastY = event.y
                    // rawX is in screen coordinates and stays stable while the card itself moves,
                    // unlike event.x.
                    dragStartX = event.rawX - v.x
                    tapCandidate = true
                    dragStartRawX = event.rawX
                }
                MotionEvent.ACTION_UP -> {
                    // A vertical gesture ends by passing the release to the pager, turning pager
                    // input off again and leaving vertical mode.
                    if (verticalScroll) {
                        pager.onTouchEvent(event)
                        pager.isUserInputEnabled = false
                        verticalScroll = false
                        return false
                    }
                    horizontalDrag = false
                    // The like and dislike calls go through the view model rather than animating
                    // here; the card is not moved back in those branches.
                    if (v.x > leftLimit) {
                        viewModel.onLikeClicked(v.tag as Profile) // User likes it
                    } else if (v.x + v.width < rightLimit) {
                        viewModel.onNextClicked(v.tag as Profile) // User dislikes it
                    } else {    // Move back to initial position
                        // A release inside the limits is treated as a tap when the finger barely
                        // moved, opening the profile at the media page now shown.
                        if (tapCandidate && v.tag != null) {
                            // Show profile
                            val intent = ProfileActivity.createProfileIntentAtPosition(
                                    requireContext(),
                                    v.tag as Profile,
                                    "affinity",
                                    pager.currentItem)
                                    this@ZappingFragment.startActivity(intent)
                        }
                        resetCard()
                    }
                }
                // Vertical mode is only entered when no horizontal drag has started in this
                // gesture; entering it snaps the card back to x = 0 and moves the pager by at most
                // one page, within bounds.
                MotionEvent.ACTION_MOVE -> {
                    if (verticalScroll) {
                        return false
                    }
                    if (!horizontalDrag && Math.abs(event.y - lastY) > touchSlop) {
                        // Switch to vertical mode
                        v.x = 0f
                        v.invalidate()

                        verticalScroll = true
                        if (event.y > lastY) {
                            // Finger moved down so previous page
                            if (pager.currentItem > 0) {
                                pager.currentItem = pager.currentItem - 1
                            }
                        } else {
                            // Finger moved up so next page
                            if (pager.adapter != null && pager.currentItem < pager.adapter!!.itemCount - 1) {
                                pager.currentItem = pager.currentItem + 1
                            }
                        }
                        lastY = event.y

                        return false
                    }
                    // Because lastX and lastY are updated on every move, the slop is compared with
                    // the step since the previous event, not with the distance from ACTION_DOWN.
                    if (Math.abs(event.x - lastX) > touchSlop) {
                        horizontalDrag = true
                    }
                    lastX = event.x
                    lastY = event.y

                    // Until a horizontal step has passed the slop, move events leave the card
                    // where it is.
                    if (!horizontalDrag) {
                        return false
                    }
                    // Move the card by the same amount as the event
                    v.x = event.rawX - dragStartX

                    // On a 1000 px card, more than 20 px of travel from the down point ends tap
                    // mode.
                    if (Math.abs(dragStartRawX - event.rawX) > v.width * 0.02f) {
                        // Movement was higher than threshold so it's not a tap
                        tapCandidate = false
                    }

                    // Highlight/reset buttons
                    if (v.x > leftLimit) {
                        // The highlights show what releasing at this position would do: like past
                        // the left limit, dislike past the right one, neither in between.
                        requireBinding.imgPoster.setImageResource(R.drawable.next_off)
                        requireBinding.imgLogo.setImageResource(R.drawable.smax_on)
                    } else if (v.x + v.width < rightLimit) {
                        requireBinding.imgPoster.setImageResource(R.drawable.next_on)
                        requireBinding.imgLogo.setImageResource(R.drawable.smax_off)
                    } else {
                        clearButtonHighlights()
                    }
                    v.invalidate()
                }
            }
            return true
        }

    }

    // Removes the card from the overlay first. If the queue has no profile at this index the card
    // stays out of the overlay, and an empty queue triggers a new load.
    private fun bindCard(cardView : View, cardViewIndex: Int) {
        // Card is will be re-inserted in z-order

        requireBinding.frameOverlay.removeView(cardView)
        if (cardViewIndex >= this.profiles.size)
        {
            if (this.profiles.size == 0)
            {
                viewModel.loadAffinities()
            }
            return
        }

        val profile = this.profiles[cardViewIndex]

        // When the loaded media count differs from the profile's total, the media are fetched
        // asynchronously and the pager is given a new adapter when they arrive; otherwise the
        // adapter is built now.
        if (profile.getAllMedias().size != profile.getNbMediasTotal(false)) {
            // We have no medias loaded for this one, load them
            loadPortfolio(profile.id)
        }
        else {
            val viewPager2 = cardView.findViewById<ViewPager2>(R.id.viewPager2)!!
            // The adapter receives the injected SimpleCache repository and is resumed before being
            // attached to the pager.
            val adapter = ProfileMediaAdapter(requireContext(), viewModel, profile, repository)
            adapter.resume()
            viewPager2.adapter = adapter
        }

        // The tag is what clicks, swipes and portfolio callbacks use to find the card's profile.
        cardView.tag = profile


        (cardView.findViewById<View>(R.id.txtPseudo) as TextView).text = profile.username
        (cardView.findViewById<View>(R.id.txtAge) as TextView).text = String.format(", " + getString(R.string.d_years), profile.age)
        (cardView.findViewById<View>(R.id.txtDistance) as TextView).text = Profile.Companion.formatDistance(prefs, profile.distance)
        val vCertified = cardView.findViewById<View>(R.id.vCertified)!!

        if (profile.isCertified) {
            vCertified.visibility = View.VISIBLE
        } else {
            vCertified.visibility = View.GONE
        }

        // The indicator list is vertical, like the media pager, and it is hidden when the
        // portfolio counts total zero.
        val rvIndicator = cardView.findViewById<View>(R.id.rvIndicator) as RecyclerView
        rvIndicator.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        rvIndicator.adapter = PortfolioIndicatorAdapter(rvIndicator.context, profile.porfolioCounts)

        if (profile.porfolioCounts.getTotal() == 0)
            rvIndicator.visibility = View.GONE
        else
            rvIndicator.visibility = View.VISIBLE

        // Putting the card at child index 1 places it below the cards already added, so rebuilding
        // in order 0, 1, 2 leaves card 0 on top.
        requireBinding.frameOverlay.addView(cardView, 1)
    }

    // Binds queue entries 0 to 2 to cards 0 to 2 and makes card 0 the top one again.
    private fun rebindAllCards(){
        currentIndex = 0
        //clear current card features
        for (i in cardViews.indices)
        {
            bindCard(cardViews[i]!!, i)
        }
    }

    // Asks the view model for a portfolio and applies the result on the fragment's handler, to
    // whichever card still holds a profile with that id.
    private fun loadPortfolio(profileId: String) {

        viewModel.loadPortfolio(profileId, object : ZappingViewModel.PortfolioCallback {
            override fun onPortfolioLoaded(profileId: String, loadedPortfolio: Portfolio) {

                val handler = this@ZappingFragment.handler
                handler.post {
                    // Find back the profile this portfolio belongs to, if it is in the adapter, cool if not cry :
                    for (i in cardViews.indices) {
                        if (cardViews[i]!!.tag != null)
                        {
                            val profile = cardViews[i]!!.tag as Profile
                            // Cards may have been rebound while loading; if no card still holds
                            // this profile id, the portfolio is dropped.
                            if (profile.id == profileId) {
                                profile.setMedias(loadedPortfolio)
                                cardViews[i]!!.tag = profile
                                val viewPager2 = cardViews[i]!!.findViewById<ViewPager2>(R.id.viewPager2)!!
                                // A fragment with no context stops the whole update, including for
                                // any later cards.
                                if (context == null) {
                                    return@post
                                }
                                val adapter = ProfileMediaAdapter(requireContext(), viewModel, profile, repository)
                                adapter.resume()
                                viewPager2.adapter = adapter

                                // Update portfolio indicator
                                val rvIndicator = cardViews[i]!!.findViewById<View>(R.id.rvIndicator) as RecyclerView
                                val indicatorAdapter = rvIndicator.adapter as PortfolioIndicatorAdapter
                                indicatorAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        })
    }



    // Releases each card listener before the binding is cleared; any exception, such as a null
    // entry, stops the loop and is ignored.
    override fun onDestroyView() {

        try {
            // Cancel any cardAnimator
            for (cardListener in cardListeners)
            {
                cardListener!!.release()
            }
        }catch (_ : Exception) {}

        this.binding = null

        super.onDestroyView()
    }

    // Delivered by EventBus on the main thread. Page 1 counts as shown only when more than 2000 ms
    // have passed since the last time it was acted on, and any other page pauses the card media.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainActivity.PageSelectedEvent) {

        if (activity == null) return

        if (event.page == 1 &&
                lastLoadTime < System.currentTimeMillis() - 2000) {
            BaseActivity.trackPageView(getAppInstance(), "hot_or_not", "hot_or_not")
            lastLoadTime = System.currentTimeMillis()
            onBecameVisible()
        } else if (event.page != 1) {
            onBecameHidden()
        }
    }

    // The home page came back into view: an emptied stack is filled again.
    private fun onBecameVisible() {
        if (profiles.size == 0) {
            viewModel.loadAffinities()
        }
    }

    // Another page came into view: the card videos stop playing.
    private fun onBecameHidden() {
        for (cardListener in cardListeners) {
            (cardListener?.pager?.adapter as ProfileMediaAdapter?)?.pause()
        }
    }

    // Pauses every card's media and turns off the activity's forced disallow-intercept flag, which
    // onResume turns back on.
    override fun onPause() {
        super.onPause()

        for (cardListener in cardListeners){
            val pager = cardListener!!.pager
            val contract = pager.adapter as ProfileMediaAdapter?
            contract?.pause()
        }
        (activity as MainActivity).setForceDisallowIntercept(false)
    }

    // Called when the Fragment is visible to the user.
    override fun onResume() {
        super.onResume()

        (activity as MainActivity).setForceDisallowIntercept(true)

        viewModel.loadExploreAddress()
        // Animations may have stopped partway, so the pending count is reset and every card is put
        // back at x = 0.
        pendingAnimations = 0
        for (i in cardViews.indices) { // close cards
            cardViews[i]!!.x = 0f
        }
        // Reloads when the queue is empty or the stored last load time is more than 3600000 ms
        // (one hour) old; otherwise the cards are simply bound again from the current queue.
        if (profiles.size == 0 || prefs.getLong("last_affinities_loading", 0L) < System.currentTimeMillis() - 3600000L) { // Do refresh
            profiles.clear()
            viewModel.loadAffinities()
        }
        else { // Rebind to refresh
            rebindAllCards()
        }
    }

    // Media cache injected by Koin and handed to each ProfileMediaAdapter.
    val repository: SimpleCache by inject()

    companion object {}

    // The queue starts empty, so onResume's first check always triggers a load.
    init {
        profiles = ArrayList()
    }

}
