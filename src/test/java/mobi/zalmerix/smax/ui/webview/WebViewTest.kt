/*
 * Tests WebViewActivity, both as opened from the home screen's contest banner and directly with a
 * URL. The contest test sets a contest URL on the server, goes from Launch to MainActivity, clicks
 * the banner and checks that the page loads that URL. The other tests check which pages are sent
 * the device credentials, and which links the page's client keeps, hands to the app or sends out.
 * After each test the contest is cleared on the server and in App, so it appears in no other test.
 */
package mobi.zalmerix.smax.ui.webview

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.databinding.DataBindingUtil
import app.databinding.HomeFragmentBinding
import app.home.HomeFragment
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.Launch
import mobi.zalmerix.smax.ui.MainActivity
import okhttp3.Credentials
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** In-app web pages load the URL the app gives them; the contest opens its page. */
class WebViewTest : HostTest() {

    @After
    fun contestOver() {
        server.setContest(null)
        App.contest = null
    }

    private fun page(url: String): WebViewActivity =
        Robolectric.buildActivity(WebViewActivity::class.java, WebViewActivity.newIntent(app, url, "", "")).setup().get()

    private fun WebViewActivity.webView() = findViewById<WebView>(R.id.webview)!!

    @Test
    fun aRunningContestOpensItsPage() {
        val url = "https://app.example/contests/cosmetics"
        server.setContest(url)
        giveAvatar(signIn("Alice", "f"))
        val launch = Robolectric.buildActivity(Launch::class.java).setup().get()
        // MainActivity is built from the intent Launch started, as the app goes on after launch.
        val main = Robolectric.buildActivity(MainActivity::class.java, nextScreen(launch)).setup().get()
        waitFor { true }
        // Activities started while the main screen loaded are dropped, so the next one is the
        // banner's.
        shadowOf(main).clearNextStartedActivities()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        val header = DataBindingUtil.getBinding<HomeFragmentBinding>(home.requireView())!!

        // With a contest set, the banner image must be visible.
        assertEquals(View.VISIBLE, header.imageView.visibility)
        header.imageView.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, next).setup().get()
        assertEquals(url, shadowOf(web.webView()).lastLoadedUrl)
    }

    @Test
    fun onlyTheAppsOwnHttpsPagesGetTheDeviceCredentials() {
        val own = page("https://www.app.example/help")
        // An https page on the app's own domain, here its www host, gets a basic Authorization
        // header built from the device uid plus /android and the hashed uid.
        assertEquals(Credentials.basic(App.getDeviceUid(app) + "/android", App.getHashedDeviceUid(app)),
            shadowOf(own.webView()).lastAdditionalHttpHeaders["Authorization"])
        // Plain http on the same host, and a host that merely ends with the same letters, get no
        // extra headers at all.
        assertNull(shadowOf(page("http://app.example/help").webView()).lastAdditionalHttpHeaders)
        assertNull(shadowOf(page("https://xapp.example/help").webView()).lastAdditionalHttpHeaders)
    }

    @Test
    fun linksToTheAppOpenItsScreensAndOtherSitesLeave() {
        val web = page("https://app.example/help")
        val client = shadowOf(web.webView()).webViewClient

        // false lets the WebView load a page of the app's own site itself.
        assertFalse(client.shouldOverrideUrlLoading(web.webView(), "https://app.example/rules"))
        // true means the client handled the link itself: the smax scheme link starts an intent
        // that resolves to MainActivity.
        assertTrue(client.shouldOverrideUrlLoading(web.webView(), "smax://app/likes"))
        val deepLink = shadowOf(web).nextStartedActivity
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(deepLink, 0)!!.activityInfo.name)
        assertTrue(client.shouldOverrideUrlLoading(web.webView(), "https://elsewhere.example/"))
        val outside = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        // An outside site opens with ACTION_VIEW and no package, leaving the choice of app to the
        // system.
        assertNull(outside.`package`)
    }
}
