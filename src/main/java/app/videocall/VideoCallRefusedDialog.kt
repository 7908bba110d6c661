/*
 * Shows a centered, dimmed, full-width frameless dialog telling the user that another person does
 * not accept video calls, with that person's name and avatar. newInstance packs the username and
 * avatar URL into the fragment arguments. onCreateView reads them back to fill the text and load
 * the avatar, onStart widens the window, and either button only dismisses.
 */
package app.videocall

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import mobi.zalmerix.Smax.R

class VideoCallRefusedDialog : DialogFragment(), View.OnClickListener {
    companion object Factory {
        /**
         * Values go into the arguments Bundle rather than fields so they survive fragment
         * recreation; avatarUrl may be null.
         */
        fun newInstance(username: String, avatarUrl: String?): VideoCallRefusedDialog {
            val dialog = VideoCallRefusedDialog()
            val args = Bundle()
            args.putString("username", username)
            args.putString("avatar_url", avatarUrl)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features are requested here, before the dialog receives its content view, as
        // Android requires for requestFeature.
        dialog!!.window!!.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.6f)
        }
        val view = inflater.inflate(R.layout.video_call_refused_dialog, container, false).apply {
            // Back press and a touch outside the dialog both dismiss it, the same as the buttons.
            isCancelable = true
            dialog!!.setCanceledOnTouchOutside(true)

            findViewById<View>(R.id.btnOK)!!.setOnClickListener(this@VideoCallRefusedDialog)
            findViewById<View>(R.id.btnClose)!!.setOnClickListener(this@VideoCallRefusedDialog)

            findViewById<TextView>(R.id.textView1)!!.text = getString(R.string.s_does_not_accept_video_calls, requireArguments().getString("username"))
            findViewById<RoundedImageView>(R.id.imgAvatar).let {
                Picasso.get().load(requireArguments().getString("avatar_url")).into(it)
            }
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the dialog starts, once its window exists; MATCH_PARENT stretches the
        // dialog to the full screen width.
        val params =  dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes = params
    }

    /**
     * Both btnOK and btnClose route here, so any click simply closes the dialog.
     */
    override fun onClick(v: View) {
        dismiss()
    }
}
