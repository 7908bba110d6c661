/*
 * Tests the premium screen on a device without a store. The test opens the screen after a session
 * loads and waits for the free credits to show. It checks that the subscribe block shows and that
 * the server records no subscription or transaction. It then feeds the BillingViewModel from Koin
 * a product-details answer built by hand. Each credit pack's price label must then show the
 * formatted price from that answer.
 */
package mobi.zalmerix.smax.ui.premium

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import app.ui.binding.PremiumBinding
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.BillingViewModel
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.member
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.serverProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric

/**
 * The premium screen shows the credits and the offers; with no store on this device
 * billing is unavailable, so nothing can be bought and the profile stays unpaid; the credit packs
 * the store lists show their prices.
 */
class PremiumTest : HostTest() {

    @Test
    fun withoutAStoreTheUserStaysUnpaid() {
        val id = signIn("Hugo")
        giveAvatar(id)
        openSession()
        val intent = PremiumActivity.newIntent(app, false)
        val premium = Robolectric.buildActivity(PremiumActivity::class.java, intent).setup().get()
        val binding = premium.member<PremiumBinding>("binding")
        // The credits label fills only after App.profileSelf has loaded, hence the wait on both.
        assertTrue(waitFor { App.profileSelf != null && binding.txtFreeCredits.text.isNotEmpty() })

        // The label must show the server's free credit count exactly, compared as text.
        assertEquals(serverProfile(id).getAsJsonObject("credits")["free"].asString, binding.txtFreeCredits.text.toString())
        assertEquals(View.VISIBLE, binding.llSubscribe.visibility)
        assertEquals(View.GONE, binding.btnUnsubscribe.visibility)
        assertTrue(waitFor { binding.progressBar.visibility == View.GONE })
        assertFalse(serverProfile(id)["is_subscriber"].asBoolean)
        // No "transaction" record for this profile: nothing was bought.
        assertTrue(server.records("transaction").none { it["profile"].asString == id })

        // the store's answer for the credit packs, as the billing client hands it to the app:
        // each pack's button shows its price
        val prices = mapOf("credits_pack_mini" to "1,99 €", "credits_pack_small" to "3,99 €",
            "credits_pack_medium" to "7,99 €", "credits_pack_big" to "14,99 €")
        // ProductDetails has no public constructor; its private one takes the store's JSON,
        // reached here by reflection.
        val details = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
        // This is the same callback the billing client would invoke, so the screen updates as it
        // would for a store answer.
        KoinJavaComponent.get<BillingViewModel>(BillingViewModel::class.java).onProductDetailsResponse(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            prices.map { (product, price) -> details.newInstance("""{"productId":"$product","type":"inapp","title":"$product",
                "name":"$product","description":"","oneTimePurchaseOfferDetails":{"priceAmountMicros":1990000,
                "priceCurrencyCode":"EUR","formattedPrice":"$price"}}""") })
        for ((product, price) in prices) {
            // Each pack's container has a view id named after its product id, and its price text
            // is the child tagged "price".
            val pack = premium.findViewById<ViewGroup>(premium.resources.getIdentifier(product, "id", premium.packageName))!!
            assertTrue(waitFor { pack.findViewWithTag<TextView>("price").text.toString() == price })
        }
    }
}
