/*
 * Shows nearby profiles as swipeable pages and reports a visit for the one the user stays on. A
 * CursorLoader fills the ProfilePagerAdapter from messageStorage.getNearProfiles(), and it is
 * restarted on each resume and whenever a NearViewModel.LoadedEvent arrives; after each load the
 * pager jumps back to the stored position. Selecting a page schedules a page-view track after one
 * second and a visit call after three, and the next selection or onPause cancels both. Single taps
 * and page changes are broadcast over EventBus as TouchEventMessage and ProfileIdMessage.
 */
package mobi.zalmerix.smax.ui.profile

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.viewpager2.widget.ViewPager2
import profile.api.AppConfig
import kotlinx.coroutines.launch
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseActivity2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.home.NearViewModel

class ProfilesSwipeActivity : BaseActivity2(false, "", "", false), LoaderManager.LoaderCallbacks<Cursor> {
    private lateinit var viewPager: ViewPager2
    private var adapter: ProfilePagerAdapter? = null
    /**
     * Index of the page to show after a reload and to visit; it starts from the position extra and
     * follows each selected page.
     */
    private var position: Int = 0
    private var visitHandler: Handler? = null
    private var gestureDetector: GestureDetectorCompat? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NearViewModel.LoadedEvent?) {
        supportLoaderManager.restartLoader(0, null, this)
    }

    class ProfileIdMessage(mProfileId: String) {
        var profileId: String = mProfileId
            private set
    }

    /**
     * Clearing the handler first drops both delayed tasks of the previous page: swiping to page 5
     * and then to page 6 within three seconds tracks and visits page 6 only.
     */
    fun scheduleLoad(position: Int) {
        this.position = position
        visitHandler!!.removeCallbacksAndMessages(null)
        visitHandler!!.postDelayed({ trackProfilesView(this) }, 1000L)
        visitHandler!!.postDelayed({ loadProfileAt(position, this) }, 3000L)
    }

    private fun fetchProfile(profileId: String) {
        // No visit call is made when our own id is unknown, when the page is our own profile, or
        // when AppConfig.needCertification is on.
        if (App.profileSelf!!.id != null && profileId != App.profileSelf!!.id && !AppConfig.needCertification) {
            // The request runs on scope; only a 404 reply removes the profile through
            // App.removeProfile, and other failures are ignored.
            scope.launch {
                val response = api.api.visitProfile(App.profileSelf!!.id, profileId, "profile")
                if (!response.isSuccessful) {
                    when (response.code()) {
                        404 -> {
                            App.removeProfile(profileId)
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancels pending tracking and visit tasks, so leaving within three seconds of selecting a
        // page sends neither.
        visitHandler!!.removeCallbacksAndMessages(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profiles_swipe_activity)
        gestureDetector = GestureDetectorCompat(this, GestureListener())
        visitHandler = Handler()
        findViewById<View>(R.id.prgViewProfile)!!.visibility = View.INVISIBLE
        position = intent.getIntExtra("position", 0)

        viewPager = findViewById<ViewPager2>(R.id.viewPager2)!!
        adapter = ProfilePagerAdapter(this)
        // Keeps one built page on each side of the current one.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = adapter

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                scheduleLoad(position)
                // Throws if the adapter has no profile at the selected index.
                EventBus.getDefault().post(ProfileIdMessage(adapter!!.getProfileAt(position)!!.id))
            }
        })
        scheduleLoad(position)
    }

    override fun onResume() {
        super.onResume()
        if (adapter != null) {
            supportLoaderManager.restartLoader(0, null, this)
        }
    }

    class TouchEventMessage(ev: MotionEvent) {
        var event: MotionEvent = ev
            private set
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            EventBus.getDefault().post(TouchEventMessage(e))
            return true
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return object : CursorLoader(this) {
            override fun loadInBackground(): Cursor? {
                // Runs on the loader's background thread, and the query result replaces the
                // adapter's cursor in onLoadFinished.
                return messageStorage.getNearProfiles()
            }
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        bindCursor(loader, data)
    }

    fun bindCursor(loader: Loader<Cursor>, data: Cursor) {
        val adapter = adapter ?: return
        adapter.swapCursor(data)
        // Returns the pager to the stored page after the cursor is swapped, without a scroll
        // animation.
        viewPager.setCurrentItem(position, false)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        val adapter = adapter ?: return
        // Releases the old cursor from the adapter when the loader resets it.
        adapter.swapCursor(null)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        // When the detector reports the event as handled, it is not passed on to the pager and its
        // pages.
        if (gestureDetector!!.onTouchEvent(ev))
            return true
        return super.dispatchTouchEvent(ev)
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    override fun onChatOpened() {
    }

    companion object {
        private fun trackProfilesView(activity: ProfilesSwipeActivity) {
            BaseActivity.trackPageView(activity.app, "profils", "fiches_profils")
        }

        private fun loadProfileAt(position: Int, activity: ProfilesSwipeActivity) {
            val adapter = activity.adapter!!
            // The cursor may have been swapped during the three-second delay, so the index is
            // checked against the current item count and a null profile is skipped.
            if (position < adapter.itemCount) {
                val p = adapter.getProfileAt(position)
                if (p != null)
                    activity.fetchProfile(p.id)
            }
        }

        fun createIntent(context: Context?, type: Int, position: Int): Intent {
            val intent = Intent(context, ProfilesSwipeActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("position", position)
            return intent
        }
    }
}
