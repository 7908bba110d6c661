/*
 * Shows a promotional offer for a weekly subscription and runs its purchase through the injected
 * BillingViewModel. onCreate registers this activity as the view model's listener and starts
 * billing. Once billing is ready, products and existing purchases are queried. A tap on the OK
 * button looks up the product details by id. If they are found and no purchase is in progress, it
 * shows a progress dialog and launches the purchase flow. Every purchase result callback clears
 * the pending flag and dismisses the progress dialog, and the failing ones also show an error
 * dialog.
 */
package mobi.zalmerix.smax.ui.premium

import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.text.Html
import app.dialog.CguFragment
import app.dialog.ProgressDialog
import app.safety.LinkMovementHandler
import app.ui.binding.SubscriptionPromoBinding
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.BillingViewModel
import mobi.zalmerix.smax.ui.BaseActivity2
import org.koin.android.ext.android.inject
import java.util.concurrent.atomic.AtomicBoolean

class SubscriptionPromoActivity : BaseActivity2(true, "premium", "super_smax_gratuit", false), BillingViewModel.PurchaseListener,
        BillingViewModel.BillingListener {

    private var progressDialog: ProgressDialog? = null
    private val viewModel: BillingViewModel by inject()

    private lateinit var binding: SubscriptionPromoBinding
    /**
     * Stops a second purchase flow from launching while one is running. It is set in
     * launchPurchase and reset by each purchase result callback.
     */
    private val purchasePending = AtomicBoolean(false)

    private fun subscribe(sku: String) {
        // If the lookup yields null, launchPurchase does nothing and the user gets no message.
        launchPurchase(viewModel.findProductDetails(sku))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SubscriptionPromoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel.uiListener = this
        connectBilling()

        var textGradientStart = resources.getColor(R.color.promo_title_gradient_start)
        var textGradientEnd = resources.getColor(R.color.promo_title_gradient_end)

        var paint = binding.txtOffer.paint
        var textWidth = paint.measureText(binding.txtOffer.text.toString())
        var textHeight = binding.txtOffer.textSize
        // The gradient runs diagonally from the top-left corner to the point (text width, text
        // size). The end colour appears only at the midpoint, with the start colour at both
        // quarters and both ends, so a band of the end colour crosses the middle of the offer
        // text. CLAMP keeps the edge colour beyond those bounds.
        var shader = LinearGradient(0f, 0f, textWidth, textHeight, intArrayOf(
                textGradientStart, textGradientStart, textGradientEnd, textGradientStart, textGradientStart
        ), floatArrayOf(
                0f, .25f, .5f, .75f, 1f
        ), Shader.TileMode.CLAMP)
        binding.txtOffer.paint.shader = shader

        binding.btnOk.setOnClickListener { subscribe("subscription_weekly") }

        val cSubTerms = Html.fromHtml(getString(R.string.super_smax_promo_terms))
        binding.txtSubTerms.setText(cSubTerms)

        // Any link in the terms opens the terms fragment, and the clicked url is ignored.
        binding.txtSubTerms.movementMethod = object : LinkMovementHandler() {
            override fun onLinkClick(url: String?) {
                showFragment(CguFragment(), "cgu")
            }
        }
    }

    /* SUBSCRIPTION HANDLING */

    protected fun connectBilling() {
        viewModel.startBilling(this)
    }

    protected fun launchPurchase(details: ProductDetails?) {
        // Registers this activity as the listener again before each purchase, so that the results
        // come back here.
        viewModel.uiListener = this
        if (!purchasePending.get() && details != null) {
            purchasePending.set(true)
            showProgress()
            viewModel.launchPurchaseFlow(this, details)
        }
    }

    /* USER INTERFACE **/

    private fun showProgress() {
        var cProgress = getString(R.string.loading)
        progressDialog = ProgressDialog.newInstance(cProgress, false)
        showFragment(progressDialog!!, "progress")
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    override fun onChatOpened() {
    }

    /* Billing callbacks */
    override fun onPurchaseVerified(purchase: Purchase) {
        purchasePending.set(false)
        dismissProgress()
    }

    override fun onEmpty() {
        purchasePending.set(false)
        var cMsg = getString(R.string.purchase_cancelled)
        showErrorDialog(cMsg)
        dismissProgress()
    }

    override fun onWarning(message: String) {
        purchasePending.set(false)
        var cMsg = getString(R.string.unknown_billing_error)
        // The resource text is used as a format pattern, with the billing message as its argument.
        cMsg = String.format(cMsg, message)
        showErrorDialog(cMsg)
        dismissProgress()
    }

    override fun onPurchaseError(message: String) {
        purchasePending.set(false)
        showErrorDialog(message)
        dismissProgress()
    }

    override fun onBillingReady() {
        viewModel.queryAllProducts()
        viewModel.queryPurchasesAsync()
    }

    override fun onBillingUnavailable() {
    }

    override fun onPurchasesRestored() {
    }
}
