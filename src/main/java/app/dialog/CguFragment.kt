package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import mobi.zalmerix.Smax.R

/** The terms of use (CGU), the page at cgu_url, in a dialog closed with OK. */
class CguFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val webView = WebView(requireContext())
        // Links inside the terms stay in this view.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(getString(R.string.cgu_url))
        return AlertDialog.Builder(requireContext())
            .setView(webView)
            .setPositiveButton(R.string.ok, null)
            .create()
    }
}
