/*
 * Shows a purchase screen with a five-page swipeable carousel and indicator dots, buttons for
 * credit packs and a weekly subscription, and a countdown to the next free credits. onCreate sets
 * up the pager and then starts billing through the injected BillingViewModel, observing two
 * LiveData maps of product details. Each map fills in prices and stores its ProductDetails in the
 * tag of the matching view, and onClick later reads that tag back to launch a purchase. Billing
 * result callbacks clear the in-progress flag and hide the progress bar. Credit counts come from
 * App.profileSelf, and a Handler ticks the countdown once a second. When the countdown runs out it
 * starts a RefreshTask, whose EventBus event either redraws the screen or schedules another
 * refresh.
 */
package mobi.zalmerix.smax.ui.premium

import com.google.android.material.snackbar.Snackbar
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import app.ui.binding.PremiumBinding

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

import mobi.zalmerix.Smax.R

import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.BillingViewModel
import mobi.zalmerix.smax.RefreshTask
import mobi.zalmerix.smax.entity.CreditsCounters
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseActivity2
import mobi.zalmerix.smax.ui.webview.WebViewActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.koin.android.ext.android.inject

import java.util.concurrent.atomic.AtomicBoolean

class PremiumActivity : BaseActivity2(true, "smax_plus", "mes_achats", false), View.OnClickListener, BillingViewModel.BillingListener, BillingViewModel.PurchaseListener {
    /**
     * Whole seconds from now until App.profileSelf.nextFreeCreditsTs. It is recomputed by
     * updateCountdown and by the RefreshEvent handler, and it goes zero or negative once that time
     * has passed.
     */
    private var secondsUntilFreeCredits = 0L
    private lateinit var binding: PremiumBinding
    /**
     * Six digit views in the order hours tens, hours units, minutes tens, minutes units, seconds
     * tens, seconds units, matching the indexes updateCountdown writes to.
     */
    private lateinit var creditsTimer: Array<TextView>

    private val appViewModel: BillingViewModel by inject()
    private val viewModel get() = appViewModel
    /**
     * Blocks a second purchase flow while one is open. startPurchase sets it, and onEmpty,
     * onPurchaseVerified, onPurchaseError and onWarning clear it.
     */
    private val purchaseInProgress = AtomicBoolean(false)

    /**
     * One slot per pager page, indexed by page position. onCreate fills the slots from the
     * children of llvpDots.
     */
    private val dotViews = arrayOfNulls<ImageView>(pageLayouts.size)

    companion object {
        private val creditsProductIds = ArrayList<String>()
        private val subscriptionProductIds = ArrayList<String>()

        init {
            // These ids match the view ids that onClick sends to startPurchase.
            creditsProductIds.add("credits_pack_small")
            creditsProductIds.add("credits_pack_mini")
            creditsProductIds.add("credits_pack_medium")
            creditsProductIds.add("credits_pack_big")

            subscriptionProductIds.add("subscription_weekly")

        }

        fun newIntent(context: Context, boolean: Boolean): Intent {
            return Intent(context, PremiumActivity::class.java).apply {
                putExtra("return-after-purchase", boolean)
            }
        }

        // page is compared with the layout ids in pageLayouts, not with positions, so a caller
        // passes for example R.layout.premium_diapo_code. Any value that matches no layout opens
        // page 0.
        fun newIntent(context: Context, boolean: Boolean, page: Int): Intent {
            return Intent(context, PremiumActivity::class.java).apply {
                putExtra("return-after-purchase", boolean)
                putExtra("selected-viewpager-page", page)
            }
        }

        // Pager pages in display order. The adapter uses each position as its view type, so every
        // page inflates its own layout.
        private val pageLayouts = intArrayOf(
            R.layout.premium_diapo_credits,
            R.layout.premium_diapo_visites,
            R.layout.premium_diapo_smaxed,
            R.layout.premium_diapo_code,
            R.layout.premium_diapo_pub
        )
    }

    /**
     * Only holds the inflated page; the pages are static, so onBindViewHolder has nothing to bind.
     */
    private class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * All subscription products share the single llSubscribe view, so with several entries the
     * last one's price and tag win, and an empty map leaves the view untouched. The closing
     * updateViewsForBillingState call can hide llSubscribe again if a subscription is already
     * active.
     */
    private fun bindSubscriptionPrices(productDetailsList: Map<String, ProductDetails>) {
        val llSubscribe = binding.llSubscribe
        for (element in productDetailsList.values.withIndex()) {
            llSubscribe.visibility = View.VISIBLE

            with(element) {
                llSubscribe.tag = value
                val priceTextView: TextView = llSubscribe.findViewWithTag("price")
                // Needs a product with at least one offer that has at least one pricing phase, and
                // shows the first phase's price.
                priceTextView.text = value.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
                llSubscribe.setOnClickListener(this@PremiumActivity)
                updateViewsForBillingState()
            }
        }
    }

    /**
     * Pending handler callbacks are removed first, so repeated calls never leave two one-second
     * countdown chains running. Needs both profileSelf and creditsCounters to be non-null.
     */
    private fun updateCreditsDisplay() {
        val handler = handler
        handler.removeCallbacksAndMessages(null as Any?)

        binding.txtFreeCredits.text = App.profileSelf!!.creditsCounters!!.free.toString()
        binding.txtPaidCredits.text = App.profileSelf!!.creditsCounters!!.paid.toString()

        val creditsCounters = App.profileSelf!!.creditsCounters!!
        // The timer is hidden only while free credits remain. The paid-only branch and the
        // no-credits branch both show the timer and start the countdown.
        if (creditsCounters.free > 0) {
            binding.txtTimerTitle.visibility = View.GONE
            binding.llTimer.visibility = View.GONE
            binding.txtTimerHint.visibility = View.GONE
        } else if (App.profileSelf!!.creditsCounters!!.paid > 0) {
            binding.txtTimerTitle.visibility = View.VISIBLE
            binding.llTimer.visibility = View.VISIBLE
            binding.txtTimerHint.visibility = View.VISIBLE
            updateCountdown()

        } else {
            binding.txtTimerTitle.visibility = View.VISIBLE
            binding.llTimer.visibility = View.VISIBLE
            binding.txtTimerHint.visibility = View.VISIBLE
            updateCountdown()
        }
    }

    /**
     * Only the subscribed case enables and wires btnUnsubscribe, which onCreate leaves disabled.
     */
    private fun updateViewsForBillingState() {
        val available = isSubscribed()
        if (available) {
            binding.btnUnsubscribe.apply {
                visibility = View.VISIBLE
                isEnabled = true
                setOnClickListener(this@PremiumActivity)
            }
            binding.llSubscribe.visibility = View.GONE
            binding.llSubscribed.visibility = View.VISIBLE
        } else {
            binding.btnUnsubscribe.visibility = View.GONE
            binding.llSubscribe.visibility = View.VISIBLE
            binding.llSubscribed.visibility = View.GONE
        }
    }

    protected fun showLoading() {
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Example: 3725 seconds gives hours 1, remaining 125, minutes 2 and seconds 5, which the views
     * show as 0 1 : 0 2 : 0 5. Only the first two characters of the hours string are shown.
     */
    private fun updateCountdown() {
        secondsUntilFreeCredits =
            (App.profileSelf!!.nextFreeCreditsTs - System.currentTimeMillis()) / DateUtils.SECOND_IN_MILLIS
        val hours = secondsUntilFreeCredits / 3600
        val remaining = secondsUntilFreeCredits % 3600
        val minutes = remaining / 60
        val seconds = remaining % 60
        val hoursString = "%02d".format(hours)
        val minutesString = "%02d".format(minutes)
        val secondsString = "%02d".format(seconds)
        creditsTimer[0].text = hoursString.substring(0, 1)
        creditsTimer[1].text = hoursString.substring(1, 2)
        creditsTimer[2].text = minutesString.substring(0, 1)
        creditsTimer[3].text = minutesString.substring(1, 2)
        creditsTimer[4].text = secondsString.substring(0, 1)
        creditsTimer[5].text = secondsString.substring(1, 2)
        // When time is up the countdown stops rescheduling itself, shows the progress bar and
        // refreshes the session, and the RefreshEvent handler takes over. Otherwise it posts
        // itself again one second later.
        if (secondsUntilFreeCredits <= 0) {
            binding.progressBar.visibility = View.VISIBLE
            RefreshTask(
                applicationContext,
                api,
                messageStorage,
                prefs,
                handler
            ).initSession(scope)

        } else {
            handler.postDelayed(
                { updateCountdown() },
                DateUtils.SECOND_IN_MILLIS
            )
        }
    }

    override fun onBillingUnavailable() {
        binding.progressBar.visibility = View.GONE
        BaseActivity.makeSnackbar(this, R.string.billing_unavailable, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Runs once billing is connected. The results come back through inappLiveData and
     * subsLiveData, which observeProducts watches.
     */
    override fun onBillingReady() {
        viewModel.queryAllProducts()
    }

    /**
     * Handled like a cancelled purchase: the flag is cleared so a new purchase can start, and an
     * error dialog is shown.
     */
    override fun onEmpty() {
        purchaseInProgress.set(false)
        showErrorDialog(getString(R.string.purchase_cancelled))
        hideLoading()
    }

    override fun onMessageReceived(from: String, messagId: String) {

    }

    override fun onPurchaseVerified(purchase: Purchase) {
        purchaseInProgress.set(false)
        hideLoading()
        binding.progressBar.visibility = View.GONE
        // updateCreditsDisplay dereferences profileSelf, so the counts are redrawn only once a
        // profile is loaded.
        if (App.profileSelf != null) {
            updateCreditsDisplay()
        }
        updateViewsForBillingState()
    }

    fun restartBillingConnection() {
        // The current billing connection is ended before a new one is started.
        viewModel.endConnection()
        viewModel.startConnection()
    }

    override fun onPurchaseError(message: String) {
        purchaseInProgress.set(false)
        showErrorDialog(message)
        hideLoading()
    }

    /**
     * Each product's button is found through a view id with the same name as its productId, so the
     * layout must hold ids such as credits_pack_small; with no matching view, the !! throws. The
     * ProductDetails stored in the tag is what onClick later buys.
     */
    protected fun showOneTimeProductPrices(list: Map<String, ProductDetails>) {
        for (details in list.values.withIndex()) {
            with(details) {
                val productId = value.productId
                val btnBuyCredits = findViewById<ViewGroup>(resources.getIdentifier(productId, "id", packageName))!!
                val priceTextView: TextView = btnBuyCredits.findViewWithTag("price")
                priceTextView.text = value.oneTimePurchaseOfferDetails!!.formattedPrice
                btnBuyCredits.tag = value
                btnBuyCredits.setOnClickListener(this@PremiumActivity)
            }
        }
    }

    override fun onWarning(message: String) {
        purchaseInProgress.set(false)
        // The billing message is placed into the format string of unknown_billing_error.
        showErrorDialog(getString(R.string.unknown_billing_error).format(message))
        hideLoading()
    }

    protected fun hideLoading() {
        binding.progressBar.visibility = View.GONE
    }

    protected fun observeProducts() {
        binding.progressBar.visibility = View.VISIBLE
        // This screen is registered as the listener before billing starts, so the callbacks reach
        // it. Both LiveData observers are tied to this activity's lifecycle.
        viewModel.uiListener = this
        viewModel.startBilling(this)
        viewModel.inappLiveData.observe(this, { productDetailsList: Map<String, ProductDetails> ->
            binding.progressBar.visibility = View.INVISIBLE
            showOneTimeProductPrices(productDetailsList)
        })
        viewModel.subsLiveData.observe(this, { productDetailsList: Map<String, ProductDetails> ->
            binding.progressBar.visibility = View.INVISIBLE
            bindSubscriptionPrices(productDetailsList)
        })
    }

    protected fun startPurchase(details: ProductDetails?) {
        viewModel.uiListener = this
        // Taps are ignored while a flow is open. details must not be null.
        if (!purchaseInProgress.get()) {
            purchaseInProgress.set(true)
            showLoading()
            viewModel.launchPurchaseFlow(this, details!!)
            return
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnUnsubscribe -> {
                startActivity(Intent(this, UnsubscribeActivity::class.java))
                return
            }
            R.id.btnHelp -> {
                startActivity(
                    WebViewActivity.newIntent(
                        this,
                        getString(R.string.help_premium_url),
                        "parametres",
                        "aide"
                    )
                )
                return
            }
            // These views only get this listener after their prices have been bound, so by the
            // time they are clicked their tag already holds a ProductDetails.
            R.id.llSubscribe,
            R.id.credits_pack_small,
            R.id.credits_pack_mini,
            R.id.credits_pack_medium,
            R.id.credits_pack_big -> {
                val details = v.tag as ProductDetails
                startPurchase(details)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val dotsLayout = binding.llvpDots
        val numDots = dotsLayout.childCount
        for (i in 0 until numDots) {
            dotViews[i] = dotsLayout.getChildAt(i) as ImageView
        }

        // Page views are created from pageLayouts by position and are never rebound.
        binding.viewPager.adapter = object : RecyclerView.Adapter<PageViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
                val view = layoutInflater.inflate(pageLayouts[viewType], parent, false)
                return PageViewHolder(view as ViewGroup)
            }

            override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            }

            override fun getItemCount(): Int {
                return pageLayouts.size
            }

            // Returning the position as the view type passes the page index to onCreateViewHolder,
            // which uses it to pick the layout, so a view never gets reused for another page.
            override fun getItemViewType(position: Int): Int {
                return position
            }
        }

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val size = dotViews.size
                for (i in 0 until size) {
                    if (i == position) {
                        dotViews[i]!!.setImageResource(R.drawable.rond_on)
                    } else {
                        dotViews[i]!!.setImageResource(R.drawable.rond_off)
                    }
                }
            }
        })

        // The extra holds the layout of the page to show first
        var index = 0
        val pages = pageLayouts.size
        var position = 0
        // Example: an extra of R.layout.premium_diapo_smaxed matches position 2, so the pager
        // opens on the third page. A missing extra reads as 0 and keeps index 0.
        while (position < pages) {
            if (intent.getIntExtra("selected-viewpager-page", 0) == pageLayouts[position]) {
                index = position
                break
            }

            position++
        }
        binding.viewPager.currentItem = index

        binding.progressBar.visibility = View.VISIBLE

        // The timer digit views are set up here, before onResume can run updateCountdown.
        creditsTimer = arrayOf(
            binding.txtHours1,
            binding.txtHours2,
            binding.txtMinutes1,
            binding.txtMinutes2,
            binding.txtSeconds1,
            binding.txtSeconds2
        )

        // Stays disabled until updateViewsForBillingState finds an active subscription.
        binding.btnUnsubscribe.isEnabled = false

        observeProducts()

        binding.btnHelp.setOnClickListener(this)

        // Requires App.profileSelf to be loaded before this screen opens.
        if (App.profileSelf!!.gender == "f") {
            binding.llMenOnly.visibility = View.GONE
        }

        updateViewsForBillingState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CreditsCounters.UpdatedEvent?) {
        updateCreditsDisplay()
    }

    override fun onPause() {
        super.onPause()
        // Stops countdown ticks and any queued refresh retry while the screen is paused. onResume
        // restarts the countdown through updateCreditsDisplay.
        handler.removeCallbacksAndMessages(null as Any?)
    }

    override fun onResume() {
        super.onResume()
        val profile = App.profileSelf
        // The profile or its counters may not be loaded yet, and updateCreditsDisplay would throw
        // on either.
        if (profile != null && profile.creditsCounters != null) {
            updateCreditsDisplay()
        }
    }

    override fun onPurchasesRestored() {
        updateViewsForBillingState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RefreshTask.RefreshEvent) {
        super.onMessageEvent(event)
        updateViewsForBillingState()

        secondsUntilFreeCredits = (App.profileSelf!!.nextFreeCreditsTs - System.currentTimeMillis()) / DateUtils.SECOND_IN_MILLIS

        val creditsCounters = App.profileSelf!!.creditsCounters!!
        // Free credits on hand, or time still remaining, means the profile is current: the
        // progress bar is hidden and updateCreditsDisplay restarts the countdown.
        if (creditsCounters.free != 0 || secondsUntilFreeCredits > 0L) {
            binding.progressBar.visibility = View.INVISIBLE
            updateCreditsDisplay()
        } else {
            // Free credits are due but not granted yet: refresh the profile again later
            handler.postDelayed(
                {
                    // This retry lives on the same handler, so onPause or a later
                    // updateCreditsDisplay call cancels it.
                    RefreshTask(
                        applicationContext,
                        api,
                        messageStorage,
                        prefs,
                        handler
                    ).initSession(scope)
                },
                10000L
            )
        }

    }
}
