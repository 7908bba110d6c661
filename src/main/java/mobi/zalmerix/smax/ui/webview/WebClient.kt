package mobi.zalmerix.smax.ui.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import mobi.zalmerix.smax.App

internal class WebClient(private val activity: Activity, private val progressBar: ProgressBar) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        progressBar.visibility = View.INVISIBLE
    }

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {

        // Only app hosts over https receive the device credentials. Other requests get the default handling.
        if(WebViewActivity.isAppHost(host) && view.url?.startsWith("https://") == true) {

            // The username is the device uid followed by "/android", and the password is the
            // hashed uid.
            handler.proceed("${App.getDeviceUid(activity)}/android", App.getHashedDeviceUid(activity))
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

        App.log("WebViewActivity", url)

        val uri = Uri.parse(url)
        if (url.startsWith("smax://")) {
            App.handleUrl(activity, url)
            return true
        }
        if (!WebViewActivity.isAppUrl(uri)) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                App.log("WebViewActivity", "No handler for $url")
            }
            // Returning true cancels the WebView load, even when no activity could handle the URL.
            return true
        }

        // False lets the WebView load the app URL itself.
        return false
    }
}
