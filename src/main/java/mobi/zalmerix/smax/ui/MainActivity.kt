/*
 * Hosts the app's main screen as a three-page pager: profile on the left (0), home in the middle
 * (1) and the chat list on the right (2). Each page change is rebroadcast on the default EventBus,
 * so the hosted fragments react to events rather than being called directly. Intent extras and
 * deep links choose the page, the home tab or an activity to open. Requests that arrive through
 * onNewIntent are stored as pending values and applied in onResume, and a match id from a deep
 * link waits until checkProfileAndConnect. Each resume also may show one dialog, reconnects
 * billing and queries purchases once billing is ready.
 */
package mobi.zalmerix.smax.ui

import com.google.android.material.snackbar.Snackbar
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.location.LocationManager
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.wonderpush.sdk.WonderPush
import io.didomi.sdk.Didomi
import kotlinx.coroutines.launch
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.BillingViewModel
import mobi.zalmerix.smax.MdService
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.ui.affinities.AffinitiesActivity
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.ui.editprofile.EditProfileActivity
import mobi.zalmerix.smax.ui.matchalert.MatchAlertActivity
import mobi.zalmerix.smax.view.MdViewPager
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import app.dialog.ConfirmDialog
import app.dialog.VoteStoreDialog
import app.home.HomeFragment
import app.home.ZappingFragment
import app.chatlist.ChatListMenuFragment
import app.videocall.NewFeatureDialog

class MainActivity : BaseActivity2(false, "", "", false), ViewPager.OnPageChangeListener, BillingViewModel.PurchaseListener {
    /**
     * Posted on every page selection with the selected pager index.
     */
    class PageSelectedEvent {
        var page: Int = 0
    }

    /**
     * Posted right after PageSelectedEvent and carries the same index.
     */
    class TabEvent {
        var tab: Int = 0
    }

    class EmptyEvent
    /**
     * Posted only when the middle page (index 1) becomes selected, before the other two page
     * events.
     */
    class HomeReselectedEvent

    companion object

    private lateinit var viewPager: MdViewPager
    /**
     * Limits this activity instance to one dialog from showCompleteProfileDialog or
     * showPromoDialogs, because both return early once it is set; nothing shown here clears it.
     */
    private var dialogShown = false
    /**
     * A value of -1 means nothing is pending; onNewIntent sets it and onResume applies it, then
     * resets it to -1.
     */
    private var pendingSelectedPage: Int = -1
    private var pendingHomeSelectedPage: Int = -1

    private val mainPresenter: BillingViewModel by inject()
    /**
     * Comes from a "match/<id>" deep link and is consumed, then cleared, in
     * checkProfileAndConnect.
     */
    private var pendingMatchId: String? = null

    /**
     * Called after onResume's startBilling(this) connects, so purchases are queried again on each
     * resume.
     */
    override fun onBillingReady() {
        mainPresenter.queryPurchasesAsync()
    }

    override fun onPurchasesRestored() {}

    override fun onBillingUnavailable() {
        BaseActivity.makeSnackbar(this, R.string.billing_unavailable, Snackbar.LENGTH_SHORT).show()
    }

    override fun onChatOpened() {
        // Do nothing
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    fun getCurrentPage() = viewPager.currentItem

    fun getInterceptRect() = viewPager.interceptRect

    /**
     * Swiping from the chat list to home posts HomeReselectedEvent, then
     * PageSelectedEvent(page=1), then TabEvent(tab=1); a swipe to page 0 or 2 posts only the last
     * two.
     */
    override fun onPageSelected(position: Int) {
        if (position == 1) {
            EventBus.getDefault().post(HomeReselectedEvent())
        }
        // The tabs' fragments track and refresh themselves on the index of the page shown.
        val evt = PageSelectedEvent()
        evt.page = position
        EventBus.getDefault().post(evt)
        val tabEvent = TabEvent()
        tabEvent.tab = position
        EventBus.getDefault().post(tabEvent)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Forced only while a drag is in progress and the home frame currently holds a
        // ZappingFragment; the idle and settling states set it back to false.
        viewPager.forceRequestDisallowIntercept = state == ViewPager.SCROLL_STATE_DRAGGING &&
                supportFragmentManager.findFragmentById(R.id.home_fragment_frame) is ZappingFragment
    }

    fun goToHomeTab() {
        viewPager.setCurrentItem(1, true)
    }

    fun goToLeftTab() {
        viewPager.setCurrentItem(0, true)
    }

    fun goToRightTab() {
        viewPager.setCurrentItem(2, true)
    }

    /**
     * Positions 0 and 1 map to profile and home; since getCount is 3, only position 2 reaches the
     * else branch.
     */
    private class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(idx: Int): Fragment {
            return when (idx) {
                0 -> ProfileFragment()
                1 -> HomeFragment()
                else -> ChatListMenuFragment()
            }
        }

        override fun getCount(): Int {
            return 3
        }

    }

    override fun onBackPressed() {
        // From either side page, back returns to the middle page; only on the middle page does it
        // finish the activity.
        if (viewPager.currentItem != 1) {
            viewPager.setCurrentItem(1)
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)

        // send details about installation to Wonderpush backend
        sendWonderPushInstallation()

        // The adapter is set before currentItem is assigned below, so the pager already has pages
        // to select.
        viewPager = findViewById(R.id.menu_viewpager)!!
        viewPager.setOnPageChangeListener(this)
        viewPager.adapter = MainPagerAdapter(supportFragmentManager)

        if (intent == null) {
            viewPager.currentItem = 1
        } else {
            // An absent extra, or a null intent, opens the middle page.
            if (intent.hasExtra("selected_page")) {
                viewPager.currentItem = intent.getIntExtra("selected_page", 1)
            } else {
                viewPager.currentItem = 1
            }
        }

        // Picks which analytics page view is recorded from the stored "explore_enabled" flag.
        if (prefs.getBoolean("explore_enabled", false)) {
            BaseActivity.trackPageView(app, "explorer", "explorer")
        } else {
            BaseActivity.trackPageView(app, "home", "a_proximite")
        }

        // Deep links are processed both at creation and in onNewIntent.
        handleDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The fallback here is 0, not 1 as in onCreate. For example, selected_page=2 stores 2, and
        // the next onResume moves the pager to 2 and resets the value to -1.
        if (intent.hasExtra("selected_page")) {
            pendingSelectedPage = intent.getIntExtra("selected_page", 0)
        }
        if (intent.hasExtra("home_selected_page")) {
            pendingHomeSelectedPage = intent.getIntExtra("home_selected_page", 0)
        }
        handleDeepLink(intent)
    }

    /**
     * Acts only on URIs whose host is "app" and that have at least one path segment, and then
     * returns true whichever branch ran, including branches that do nothing. For example, a URI
     * with path /messages/42 opens the chat for "42", while /messages alone shows the chat list's
     * matches page.
     */
    private fun handleDeepLink(intent: Intent): Boolean {
        if(intent.data != null) {
            val data = intent.data!!
            if(data.host == "app" &&
                data.pathSegments.size > 0) {
                if (data.pathSegments[0] == "match" ) {
                    // A "match" link without an id is ignored.
                    if (data.pathSegments.size > 1) {
                        pendingMatchId = data.pathSegments[1]
                    }
                } else if (data.pathSegments[0] == "messages") {
                    if (data.pathSegments.size > 1) {
                        val intent1 = ChatActivity.createChatIntent(this@MainActivity, data.pathSegments[1], "", true)
                        startActivity(intent1)
                    } else {
                        // The chat list's page choice is saved first, and the selection event is
                        // posted 100 ms after the pager switch.
                        prefs.edit().putInt("chats_lists_last_page_selected", 1).apply()
                        viewPager.setCurrentItem(2)
                        handler.postDelayed({ postSelectMatchesPage() }, 100)
                    }
                } else if (data.pathSegments[0] == "likes") {
                    val intent1 = AffinitiesActivity.newIntent(this@MainActivity, true)
                    startActivity(intent1)
                } else if (data.pathSegments[0] == "matches") {
                        val intent1 = AffinitiesActivity.newIntent(this@MainActivity, false)
                        startActivity(intent1)
                } else if (data.pathSegments[0] == "request_video_call") {
                    // Needs both the other user's id and the call id; with fewer segments nothing
                    // starts.
                    if (data.pathSegments.size > 2) {
                        val otherId = data.pathSegments[1]
                        val otherCallId = data.pathSegments[2]
                        val intent1 = ChatActivity.createVideoCallIntent(this@MainActivity, false, otherId, otherCallId, "", null, true)
                        startActivity(intent1)
                    }
                } else if (data.pathSegments[0] == "certification") {
                    val segments = data.pathSegments
                    // Only "certification/invalid_avatar" shows the refusal; any other
                    // certification link opens profile editing.
                    if (segments.size > 1 && segments[1] == "invalid_avatar") {
                        showCertificationRefused()
                    } else {
                        startActivity(Intent(this@MainActivity, EditProfileActivity::class.java))
                    }
                } else if (data.pathSegments[0] == "affinities") {
                    viewPager.setCurrentItem(1)
                    handler.postDelayed({ postSelectAffinitiesPage() }, 100)
                } else {
                    // Any unrecognised first segment resets the home page to tab 0. commit()
                    // writes synchronously, so the value is stored before the delayed
                    // TabSwitchEvent is posted.
                    prefs.edit().putInt("home_page_selected", 0).commit()
                    viewPager.setCurrentItem(1)
                    handler.postDelayed({ postSelectHomePage() }, 100)
                }
                return true
            }
        }
        return false
    }

    private fun postSelectMatchesPage() {
        val evt = ChatListMenuFragment.PageSelectedEvent()
        evt.page = 1
        EventBus.getDefault().post(evt)
    }

    private fun postSelectAffinitiesPage() {
        val evt = HomeFragment.TabSwitchEvent()
        evt.tab = 1
        EventBus.getDefault().post(evt)
    }

    private fun postSelectHomePage() {
        val evt = HomeFragment.TabSwitchEvent()
        evt.tab = 0
        EventBus.getDefault().post(evt)
    }

    private fun hideKeyboard() {
        // Hides the soft keyboard only when the focused view is an EditText.
        if (currentFocus != null && currentFocus is EditText) {
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    private fun sendWonderPushInstallation() {
        scope.launch {
            // The key is per profile id and stores the installation id last sent, so the update
            // runs once per installation id for each profile.
            val key = String.format("wonderpush_installation_sent_for_%s", App.profileSelf!!.id)
            if (prefs.getString(key, "") == WonderPush.getInstallationId()) {
                return@launch
            }
            val profile = ProfileSelf()
            profile.wonderpushId = WonderPush.getInstallationId()
            profile.notificationToken = WonderPush.getPushToken()
            profile.language = getString(R.string.lang_iso639_value)
            try {
                val response = api.api.updateSelfProfile(App.profileSelf!!.id, profile)
                if (response.isSuccessful) {
                    // The key is written only after a successful response, so a failed or thrown
                    // request is tried again on the next onCreate.
                    prefs.edit().putString(String.format("wonderpush_installation_sent_for_%s", App.profileSelf!!.id), WonderPush.getInstallationId()).apply()
                }
            } catch (ex: Exception) {
                // Exceptions are logged and not rethrown, so a network failure does not end the
                // coroutine's scope.
                App.logException(ex)
            }
        }
    }

    private fun setupDidomi() {
        Didomi.getInstance().setupUI(this)
    }

    private fun showCompleteProfileDialog() {
        if (dialogShown) {
            return
        }
        // The counter is increased before the dialog is shown, so the dialog appears at most twice
        // across launches: values 0 and 1 show it and store 1 and 2, and from 2 on it is skipped.
        val nbAskCompleteProfile = prefs.getInt("nb_ask_complete_profile", 0)
        val profileSelf = App.profileSelf!!
        if (profileSelf.needToBeeCompleted() && nbAskCompleteProfile < 2) {
            dialogShown = true
            prefs.edit().putInt("nb_ask_complete_profile", nbAskCompleteProfile + 1).apply()
            val dlg = ConfirmDialog.newInstance(
                    getString(R.string.complete_your_profile),
                    getString(R.string.lets_do_it),
                    getString(R.string.later),
                    { dialog, which ->
                        dialog.dismiss()
                        startActivity(Intent(this@MainActivity, EditProfileActivity::class.java))
                    },
                    { dialog, _ ->
                        dialog.dismiss()
                    },
                    true
            )
            showFragment(dlg, "complete_profile")
        }
    }

    private fun showPromoDialogs() {
        if (dialogShown) {
            return
        }
        val showDialogVoteFor = prefs.getInt("show_dialog_vote_for", 0)
        // The video call promo is shown once ever, and only while the profile does not accept
        // video calls. Otherwise the vote dialog appears when the stored count is a positive
        // multiple of 7 (7, 14, ...); this method does not change that count.
        if (!App.profileSelf!!.acceptVideoCalls && !prefs.getBoolean("video_call_promo_shown", false)) {
            prefs.edit().putBoolean("video_call_promo_shown", true).apply()
            val videoCallPromoDialog = NewFeatureDialog()
            showFragment(videoCallPromoDialog, "video_call_promo")
            dialogShown = true
        } else if (showDialogVoteFor > 0 && showDialogVoteFor % 7 == 0) {
            val dlg = VoteStoreDialog()
            showFragment(dlg, "vote_dialog")
            dialogShown = true
        }
    }

    override fun onResume() {
        super.onResume()

        setupDidomi()
        showCompleteProfileDialog()
        // Promo dialogs are considered while the stored foreground time is still below
        // STANDARD_AD_DELAY_MS, or whenever shouldShowAds() is true.
        if (prefs.getLong("foreground_usage_timer", 0) < App.STANDARD_AD_DELAY_MS || shouldShowAds()) {
            showPromoDialogs()
        }

        // Runs after onNewIntent has stored the request, so the page asked for by a new intent is
        // applied here.
        if (pendingSelectedPage >= 0) {
            viewPager.setCurrentItem(pendingSelectedPage)
            pendingSelectedPage = -1
        }

        if (pendingHomeSelectedPage >= 0) {
            val evt = HomeFragment.TabSwitchEvent()
            evt.tab = pendingHomeSelectedPage
            EventBus.getDefault().post(evt)
            pendingHomeSelectedPage = -1
        }

        // Restarted on every resume; onBillingReady then queries purchases.
        mainPresenter.startBilling(this)
    }

    override fun onStart() {
        super.onStart()

        val locationManager: LocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // ask for location settings when neither network nor GPS location is enabled
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            checkLocationSettings(MdService.createLocationRequest())
        }
    }

    fun showFragment(fr: Fragment, addToBackStack: Boolean, containerLayoutId: Int) {
        // Nothing is committed once the activity is finishing.
        if (isFinishing) return

        hideKeyboard()
        // The back stack entry is named with the fragment's canonical class name, with its
        // arguments' hash appended when arguments exist.
        var fragmentKey = fr.javaClass.canonicalName
        if (fr.arguments != null) fragmentKey += fr.arguments.hashCode()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                R.anim.fade_in, R.anim.fade_out)
        transaction.replace(containerLayoutId, fr)

        if (addToBackStack) {
            transaction.addToBackStack(fragmentKey)
        }
        transaction.commit()
    }

    override fun onMdServiceConnected() {
        super.onMdServiceConnected()
        // Sets the service's go-offline delay to 2500 ms each time the service connects.
        mdService!!.setGoOfflineAfter(2500L)
    }

    fun setForceDisallowIntercept(force: Boolean) {
        viewPager.forceRequestDisallowIntercept = force
    }

    fun setInterceptRect(rect: Rect?) {
        viewPager.interceptRect = rect
    }

    override fun checkProfileAndConnect() {
        super.checkProfileAndConnect()

        // The base profile check runs first, then the match alert is opened once and the id is
        // cleared so it does not open again.
        pendingMatchId?.let {
            startActivity(MatchAlertActivity.createIntent(this, it))
            pendingMatchId = null
        }
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    fun clearInterceptOnNextUp() {
        // Asks the pager to drop its intercept settings on the next ACTION_UP.
        viewPager.removeInterceptOnNextActionUp = true
    }
}
