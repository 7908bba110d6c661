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
import mobi.zalmerix.smax.entity.Profile

/**
 * Confirmation dialog that shows the current user's avatar next to the target profile's. Arguments
 * come only from newInstance, which reads "username" and "avatar_url".
 */
class CallBackDialog : DialogFragment(), View.OnClickListener {
    private var listener: Listener? = null

    /**
     * Every button dismisses the dialog. Only btnOK notifies the listener, so btnClose and
     * btnCancel act as a plain cancel.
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
        // requestFeature must run before the content view is added, so the window is set up before
        // inflation. The dialog and window are assumed non-null here.
        val window = dialog!!.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.CENTER)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.6f)

        val view = inflater.inflate(R.layout.video_call_back_dialog, container, false)

        isCancelable = true
        dialog!!.setCanceledOnTouchOutside(true)

        // A missing "username" argument is passed to the format string as null rather than
        // failing.
        view.findViewById<TextView>(R.id.textView1)!!.text = getString(R.string.wanna_call_s, requireArguments().getString("username"))

        view.findViewById<View>(R.id.btnOK)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.btnClose)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.btnCancel)!!.setOnClickListener(this)

        view.findViewById<RoundedImageView>(R.id.imgAvatar).run {
            // Throws if no profile is signed in or the signed-in profile has no avatar.
            Picasso.get().load(App.profileSelf!!.avatar!!.thumbUrl).into(this)
        }

        view.findViewById<RoundedImageView>(R.id.imgAvatar2).run {
            Picasso.get().load(requireArguments().getString("avatar_url")).into(this)
        }

        return view
    }

    /**
     * The size is set in onStart because the window layout is applied after onCreateView. Setting
     * it earlier would be overridden.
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
        fun newInstance(user: Profile): CallBackDialog {
            return CallBackDialog().apply {
                arguments = Bundle().apply {
                    putString("username", user.username)
                    // Throws if the target profile has no avatar, so callers must pass a profile
                    // whose avatar is set.
                    putString("avatar_url", user.avatar!!.thumbUrl)
                }
            }
        }
    }
}
