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
import mobi.zalmerix.smax.App

/**
 * Dialog asking whether the other user is available for a video call. Each button closes it, and
 * only btnOK calls the listener.
 */
class AvailabilityDialog : DialogFragment(), View.OnClickListener {
    private var listener: Listener? = null

    /**
     * The listener is held only as a field, so it is lost if the fragment is recreated and must be
     * set again.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btnOK) {
            listener?.onConfirm()
        }
        dismiss()
    }

    interface Listener {
        fun onConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The window is configured before inflation because requestFeature is rejected once
        // content has been set.
        val window = dialog!!.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.CENTER)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.6f)

        val view = inflater.inflate(R.layout.video_call_check_avail_dialog, container, false)

        isCancelable = true
        dialog!!.setCanceledOnTouchOutside(true)

        view.findViewById<View>(R.id.btnOK)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.btnClose)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.btnCancel)!!.setOnClickListener(this)

        view.findViewById<TextView>(R.id.textView1)!!.run {
            // Only the exact value "f" selects the female wording. Any other value, including null
            // or "F", falls back to the male string.
            if (requireArguments().getString("gender") == "f") {
                text = getString(R.string.is_s_available_for_video_call_woman, requireArguments().getString("username"))
            } else {
                text = getString(R.string.is_s_available_for_video_call_man, requireArguments().getString("username"))
            }
        }

        view.findViewById<TextView>(R.id.textView2)!!.run {
            text = getString(R.string.is_s_available_for_video_call_2, requireArguments().getString("username"))
        }

        view.findViewById<RoundedImageView>(R.id.imgAvatar).run {
            // Needs App.profileSelf and its avatar to be non-null, or this throws while the
            // view is being created.
            Picasso.get().load(App.profileSelf!!.avatar!!.thumbUrl).into(this)
        }

        view.findViewById<RoundedImageView>(R.id.imgAvatar2).run {
            Picasso.get().load(requireArguments().getString("avatar_url")).into(this)
        }

        return view
    }

    /**
     * The width is applied after super.onStart, once the dialog window exists, so the dialog spans
     * the full screen width.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog!!.window!!
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes = lp
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    companion object Factory {
        /**
         * gender is compared against "f" in onCreateView. All three values are stored as arguments
         * so they survive fragment recreation.
         */
        fun newInstance(username: String, avatarUrl: String?, gender: String): AvailabilityDialog {
            return AvailabilityDialog().apply {
                arguments = Bundle().apply {
                    putString("username", username)
                    putString("avatar_url", avatarUrl)
                    putString("gender", gender)
                }
            }
        }
    }
}
