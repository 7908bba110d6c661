package mobi.zalmerix.smax.ui.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.ui.binding.WebviewActivityBinding
import kf.AuthHeaders
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseActivity2

class WebViewActivity : BaseActivity2(false, "", "", false) {

    private lateinit var binding: WebviewActivityBinding

    override fun onMessageReceived(from: String, messagId: String) { }
    override fun onChatOpened() { }

    companion object {
        /**
         * Extras read back in onResume: "url" must be non-null, and "stat_page" must be non-null
         * whenever "stat_group" is non-empty.
         */
        fun createIntent(context: Context?, url: String?, statGroup: String?, statPage: String?): Intent {
            val extrasBundle = Bundle()
            extrasBundle.putString("url", url)
            extrasBundle.putString("stat_group", statGroup)
            extrasBundle.putString("stat_page", statPage)
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtras(extrasBundle)
            return intent
        }

        fun isAppUrl(uri: Uri): Boolean {
            return if (uri.host != null) isAppHost(uri.host!!) else false
        }

        /**
         * Matches the host itself or any subdomain. The leading dot stops "xapp.example" from
         * matching, while "m.app.example" does.
         */
        fun isAppHost(host: String): Boolean {
            return host == "app.example" || host.endsWith(".app.example")
        }

    }

    protected fun loadUrl(url: String) {
        binding.progressBar.visibility = View.VISIBLE
        val uri = Uri.parse(url)

        // Device credentials go only to app hosts over https, never to other hosts or over
        // cleartext.
        if (isAppUrl(uri) && uri.scheme == "https") {
            val headers = HashMap<String, String>()

            // This is the same user/password pair that WebClient gives to HTTP auth challenges.
            headers["Authorization"] = AuthHeaders.basic(
                    "${App.getDeviceUid(this)}/android",
                    App.getHashedDeviceUid(this))

            binding.webview.loadUrl(url, headers)
        } else {
            binding.webview.loadUrl(url)
        }
    }

    override fun onBackPressed() {

        // Walk back through the page history before leaving the activity.
        if (binding.webview != null) {
            if (binding.webview.canGoBack()) {
                binding.webview.goBack()
                return
            }
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WebviewActivityBinding.inflate(layoutInflater)

        val view = this.binding.root
        setContentView(view)

        // The title stays hidden until the page reports one in onReceivedTitle.
        this.binding.txtTitle.visibility = View.INVISIBLE
        this.binding.webview.setBackgroundColor(resources.getColor(R.color.main_background))


        this.binding.webview.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                this@WebViewActivity.binding.txtTitle.text = title
                this@WebViewActivity.binding.txtTitle.visibility = View.VISIBLE
            }
        }

        this.binding.webview.webViewClient = WebClient(this, this.binding.progressBar)

        this.binding.webview.settings.javaScriptEnabled = true

        this.binding.webview.settings.userAgentString = app.userAgent

        this.binding.webview.requestFocusFromTouch()

    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            binding.webview.destroy()
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the page view is tracked and the url reloaded each time
        // the activity comes back.
        if (!TextUtils.isEmpty(intent.extras!!.getString("stat_group"))) {
            BaseActivity.trackPageView(app,
                    intent.extras!!.getString("stat_group")!!,
                    intent.extras!!.getString("stat_page")!!)
        }

        loadUrl(intent.extras!!.getString("url")!!)

    }
}
