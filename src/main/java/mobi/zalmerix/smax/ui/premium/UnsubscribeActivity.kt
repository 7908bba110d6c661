/*
 * Shows either an unsubscribe screen or a pending screen, chosen by the subscriber state from
 * BillingViewModel. Billing starts on each resume, and that state is observed from there. The
 * unsubscribe button opens the store's subscription page by URL.
 */
package mobi.zalmerix.smax.ui.premium

import com.google.android.material.snackbar.Snackbar
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.BillingViewModel
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseActivity2
import org.koin.android.ext.android.inject

class UnsubscribeActivity : BaseActivity2(false, "", "", false), View.OnClickListener, BillingViewModel.PurchaseListener {

    private val viewModel: BillingViewModel by inject()

    /**
     * Starts as true, so the unsubscribe layout is shown until the observed state reports false.
     */
    private var showUnsubscribe = true

    private fun updateContentView() {
        if (showUnsubscribe) {
            setContentView(R.layout.unsubscribe_activity)
            // The listener must be set again after each setContentView, because the button is then
            // a new view.
            findViewById<View>(R.id.btnUnsubscribe)!!.setOnClickListener(this)
        } else {
            setContentView(R.layout.unsubscribe_pending_activity)
        }
    }

    private fun setPending(pending: Boolean) {
        // The layout is rebuilt only when the state changes. True restores the unsubscribe layout
        // with its button listener, and false switches to the pending layout.
        if (pending != showUnsubscribe) {
            showUnsubscribe = pending
            updateContentView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateContentView()
    }

    override fun onResume() {
        super.onResume()
        viewModel.startBilling(this)
        viewModel.getSubscriberState().observe(this, Observer { setPending(it) })
    }

    override fun onClick(v: View) {
        val unsubscribeIntent = Intent(Intent.ACTION_VIEW)
        unsubscribeIntent.data = Uri.parse(getString(R.string.play_store_subscriptions_url))
        startActivity(unsubscribeIntent)
    }

    override fun onPurchasesRestored() {
    }

    override fun onBillingUnavailable() {
        BaseActivity.makeSnackbar(this,
                R.string.billing_unavailable,
                Snackbar.LENGTH_SHORT).show()
    }

    override fun onBillingReady() {
        viewModel.queryPurchasesAsync()
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    override fun onChatOpened() {
    }
}
