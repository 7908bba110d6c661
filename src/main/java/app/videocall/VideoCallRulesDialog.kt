/*
 * Shows the video call rules as three HTML-formatted paragraphs in a centered, dimmed, full-width
 * dialog. A caller sets listener to learn when the user accepts with OK. Close, back press or an
 * outside touch dismiss the dialog without calling it.
 */
package app.videocall

import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import mobi.zalmerix.Smax.R

class VideoCallRulesDialog : DialogFragment(), View.OnClickListener {
    /**
     * A plain field rather than an argument, so it is null again after the fragment is recreated
     * and must be set again by the caller.
     */
    var listener: OnOkClickListener? = null

    interface OnOkClickListener {
        fun onOkClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.window!!.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.6f)
        }
        val view = inflater.inflate(R.layout.video_call_rules_dialog, container, false).apply {
            isCancelable = true
            dialog!!.setCanceledOnTouchOutside(true)

            findViewById<View>(R.id.btnClose)!!.setOnClickListener(this@VideoCallRulesDialog)
            findViewById<View>(R.id.btnOK)!!.setOnClickListener(this@VideoCallRulesDialog)

            // Html.fromHtml turns the markup in these string resources into styled text instead of
            // showing the tags.
            findViewById<TextView>(R.id.textView21)!!.text = Html.fromHtml(getString(R.string.video_call_rules_text1))
            findViewById<TextView>(R.id.textView31)!!.text = Html.fromHtml(getString(R.string.video_call_rules_text2))
            findViewById<TextView>(R.id.textView41)!!.text = Html.fromHtml(getString(R.string.video_call_rules_text3))
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        val params =  dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes = params
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnOK) {
            // The listener is called before dismiss; with no listener set, OK only closes the
            // dialog.
            listener?.onOkClick()
        }
        dismiss()
    }
}
