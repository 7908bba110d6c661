/*
 * Base class for app fragments that ties a bottom ad banner, chat and call callbacks, event-bus
 * subscriptions and page tracking to the fragment lifecycle. Subclasses inflate through
 * inflateLayout or call bindViews, which finds the banner container and builds the ad factory.
 * loadBanner then requests a banner, and the banner callbacks either fill or hide the container.
 * The fragment is registered on the EventBus between onStart and onStop and as a chat listener
 * between onResume and onPause. refreshProfile is the hook that both onResume and a successful
 * refresh event call, and onDestroyView releases the ad factory and drops view references.
 */
package mobi.zalmerix.smax.ui

import android.content.SharedPreferences
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.soltebex.SolteBexFactory
import com.soltebex.listener.MNGBannerListener
import com.soltebex.listener.MNGRefreshListener
import com.soltebex.util.MNGAdSize
import com.soltebex.util.MNGFrame
import java.util.HashMap
import message.CallSignaling
import message.ChatListener
import message.ChatMessage
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.RefreshTask
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jivesoftware.smackx.jingle.element.Jingle
import org.jivesoftware.smackx.jingle.element.JingleReason
import org.jxmpp.jid.FullJid
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import org.webrtc.IceCandidate
import profile.api.AppConfig
import database.MessageStorage

/**
 * The constructor flags decide whether onResume records a page view under statGroup and statPage
 * and whether it requests a banner.
 */
abstract class BaseFragment(
    private val trackPageView: Boolean,
    private val statGroup: String,
    private val statPage: String,
    private val loadBannerOnResume: Boolean
) : Fragment(), ChatListener, MNGBannerListener, MNGRefreshListener, KoinComponent {
    /**
     * Set by inflateLayout or bindViews and cleared in onDestroyView, so it is null outside the
     * view lifecycle.
     */
    protected var rootView: View? = null
    private var adsFactory: SolteBexFactory? = null
    private var bannerContainer: LinearLayout? = null
    private var bannerInnerContainer: FrameLayout? = null
    private var removeAdsButton: View? = null
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    protected val handler = Handler()

    private val userService by inject<MessageStorage>()
    val beService by inject<AppConfig>()
    val prefs: SharedPreferences by inject()
    val messageManager by inject<CallSignaling>()

    /**
     * A missing key reads as false.
     */
    fun prefBoolean(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    /**
     * Returns false when no own profile is loaded, as well as when that profile is not a
     * subscriber.
     */
    fun isSubscribed(): Boolean {
        return App.profileSelf?.isSubscriber ?: false
    }

    /**
     * Called from onResume and on a successful refresh event; the base implementation does
     * nothing.
     */
    protected open fun refreshProfile() {}

    /**
     * Inflates without attaching to the container, so the subclass can return the view from
     * onCreateView itself.
     */
    fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?, layoutId: Int) {
        val view = inflater.inflate(layoutId, container, false)
        rootView = view
        bindViews(view)
    }

    /**
     * Layouts without bottomBannerContainer leave the ad factory null, so loadBanner and
     * onDestroyView skip all ad work for them. The container starts hidden in every branch, and
     * only bannerDidLoad makes it visible.
     */
    fun bindViews(view: View) {
        rootView = view
        val bottomBannerContainer = view.findViewById<LinearLayout>(R.id.bottomBannerContainer)
        bannerContainer = bottomBannerContainer
        if (bottomBannerContainer != null) {
            bannerInnerContainer = bottomBannerContainer.findViewById(R.id.bottomBannerInnerContainer)
            val adsFactories = SolteBexFactory(activity)
            adsFactories.apply {
                setBannerListener(this@BaseFragment)
                setRefreshListener(this@BaseFragment)
            }.also { adsFactory = it }
            bottomBannerContainer.visibility = View.GONE
            // The remove-ads button is looked up with !!, so a layout with a banner container must
            // also contain btnRemoveAds whenever this condition holds. The button is shown only
            // when the own profile's gender is "m"; otherwise it stays invisible but still takes
            // up its space.
            if (!isSubscribed() && !prefBoolean("packnoads") && App.enabled) {
                val removeAds = view.findViewById<View>(R.id.btnRemoveAds)!!.apply {
                    removeAdsButton = this
                }
                val otherProfile = App.profileSelf
                if (otherProfile != null &&
                    otherProfile.gender == "m") {
                    removeAds.visibility = View.VISIBLE
                    removeAds.setOnClickListener { v ->
                        if (v.id == R.id.btnRemoveAds) {
                            startActivity(PremiumActivity.newIntent(requireContext(), true, R.layout.premium_diapo_pub))
                        }
                    }
                } else {
                    removeAds.visibility = View.INVISIBLE
                }
            } else {
                bottomBannerContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Throws if the fragment is detached or if the host is not a MainActivity.
     */
    open fun showFragment(
        fr: Fragment,
        addToBackStack: Boolean,
        stringResId: Int
    ) {
        val activity = activity as MainActivity?
        activity!!.showFragment(fr, addToBackStack, stringResId)
    }

    /**
     * Does nothing before bindViews has found a container, when the host's shouldShowAds returns
     * true, or while the factory is busy, so repeated onResume calls do not stack requests.
     */
    protected fun loadBanner() {
        val bannerContainer = bannerContainer
        val adsFactory = adsFactory
        if (bannerContainer == null || adsFactory == null) return

        bannerContainer.visibility = View.GONE
        // This requires the host to be an BaseActivity.
        val activity = activity as BaseActivity
        if (activity.shouldShowAds()) return
        if (!adsFactory.isBusy) {
            adsFactory.run {
                setPlacementId(String.format("/%d/banner", 1431220))
                loadBanner(MNGAdSize.MNG_DYNAMIC_BANNER, App.createPreference(requireActivity()))
            }
        }
    }

    protected fun pushFragment(fragment: Fragment?, tag: String?) {
        BaseActivity.addFragment(requireActivity(), fragment, tag)
    }

    protected fun onAdsReady() {}

    /**
     * Position 0 and a detached fragment are ignored; otherwise the new view replaces any earlier
     * banner before the container is shown.
     */
    override fun bannerDidLoad(view: View, position: Int) {
        if (activity == null || position == 0) return

        bannerInnerContainer!!.run {
            removeAllViews()
            addView(view)
        }
        bannerContainer!!.visibility = View.VISIBLE

    }

    /**
     * Hides the whole container, so a failed request leaves no empty space.
     */
    override fun bannerDidFail(e: Exception) {
        bannerContainer!!.visibility = View.GONE
    }

    override fun bannerResize(mngFrame: MNGFrame) {
    }

    fun getAppInstance(): App {
        return requireActivity().application as App
    }

    val mainActivity: MainActivity?
        get() = activity as MainActivity?

    override fun onPause() {
        // Paired with addListener in onResume, so chat and call callbacks arrive only while the
        // fragment is resumed.
        super.onPause()
        messageManager.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Profile refresh is skipped until the own profile has a non-empty id.
        if (App.profileSelf?.id?.isNotEmpty() == true) {
            refreshProfile()
        }
        if (trackPageView) {
            BaseActivity.trackPageView(getAppInstance(), statGroup, statPage)
        }
        if (loadBannerOnResume) {
            loadBanner()
        }

        messageManager.addListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop; the @Subscribe handlers receive events, on the main
        // thread, only between these two calls.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (adsFactory != null) {
            adsFactory!!.releaseMemory()
        }
        removeAdsButton = null
        rootView = null
    }

    override fun onMessageReceived(message: ChatMessage, type: Long) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: RefreshTask.RefreshEvent) {
        // Only a refresh that both succeeded and reports itself initialized triggers
        // refreshProfile.
        if (event.success && event.isInitialized) {
            refreshProfile()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: CallSignaling.BlockListEvent) {}

    override fun onMessageDisplayed(fromJID: String, success: Boolean, messageId: String?) {}

    override fun onVideoCallCommand(from: FullJid, event: String) {}

    override fun onCallOffered(pid: String, jingle: Jingle) {}

    override fun onCallAnswered(answer: Jingle) {}

    override fun onCallConnected() {}

    override fun onCallEnded() {}

    override fun onDeclined(reason: JingleReason) {}

    override fun onIceCandidate(rtcSessionId: String, iceCandidate: IceCandidate) {}

    override fun onMuteChanged(muted: Boolean) {}

    override fun onRefreshSucceed() {
    }

    override fun onRefreshFailed(e: Exception) {}

    companion object {
        /**
         * Maps page names to statistic ids; home and explorer share the same id.
         */
        private val statIds = HashMap<String, String>()

        init {
            statIds["home"] = "348090"
            statIds["explorer"] = "348090"
            statIds["chat"] = "348089"
            statIds["mon_profil"] = "348092"
            statIds["profils"] = "348094"
            statIds["parametres"] = "348093"
        }
    }
}
