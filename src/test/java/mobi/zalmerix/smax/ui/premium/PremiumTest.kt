package mobi.zalmerix.smax.ui.premium

import android.view.View
import app.ui.binding.PremiumBinding
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.member
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.serverProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The premium screen shows the credits and the offers; with no store on this device
 * billing is unavailable, so nothing can be bought and the profile stays unpaid.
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
        assertTrue(waitFor { App.profileSelf != null && binding.txtFreeCredits.text.isNotEmpty() })

        assertEquals(serverProfile(id).getAsJsonObject("credits")["free"].asString, binding.txtFreeCredits.text.toString())
        assertEquals(View.VISIBLE, binding.llSubscribe.visibility)
        assertEquals(View.GONE, binding.btnUnsubscribe.visibility)
        assertTrue(waitFor { binding.progressBar.visibility == View.GONE })
        assertFalse(serverProfile(id)["is_subscriber"].asBoolean)
        assertTrue(server.records("transaction").none { it["profile"].asString == id })
    }
}
