package app.videocall

import android.media.AudioAttributes
import android.media.MediaPlayer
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
 * Call notification shown at the top of the screen with a looping ringtone. It can only be closed
 * with Accept or Decline.
 */
class CallNotifDialog : DialogFragment(), View.OnClickListener {
    private var listener: Listener? = null
    private lateinit var ringPlayer: MediaPlayer

    interface Listener {
        fun onDecline()
        fun onAccept()
    }

    /**
     * The dialog is dismissed first, so the listener runs after dismissal has been requested.
     * Decline covers every non-accept button.
     */
    override fun onClick(v: View) {
        dismiss()
        if (v.id == R.id.btnAccept) {
            listener?.onAccept()
        } else {
            listener?.onDecline()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)

        // The ringtone starts in onCreate, before any view exists, so it plays even if view
        // creation fails later.
        ringPlayer = MediaPlayer.create(activity, R.raw.incoming_call)
        val mediaAttr = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build()
        ringPlayer.setAudioAttributes(mediaAttr)
        ringPlayer.isLooping = true
        ringPlayer.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val window = dialog!!.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        // Placed at the top rather than centered, unlike the other call dialogs, while still
        // dimming what lies behind it.
        window.setGravity(Gravity.TOP)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.6f)

        val view = inflater.inflate(R.layout.video_call_notif_dialog, container, false)

        // Not cancellable, so the ringtone only ends through a button press or onStop.
        isCancelable = false
        dialog!!.setCanceledOnTouchOutside(false)

        view.findViewById<View>(R.id.btnAccept)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.btnDecline)!!.setOnClickListener(this)

        view.findViewById<TextView>(R.id.textView)!!.run {
            text = getString(R.string.s_is_video_calling_you, requireArguments().getString("username"))
        }

        view.findViewById<RoundedImageView>(R.id.imgAvatar).run {
            Picasso.get().load(requireArguments().getString("avatar_url")).into(this)
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        val window = dialog!!.window!!
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes = lp
    }

    /**
     * onStop can run more than once if the fragment restarts. A second stop on a released player
     * throws, and that exception is caught and logged.
     */
    override fun onStop() {
        super.onStop()
        try {
            ringPlayer.stop()
            ringPlayer.release()
        } catch (e: Exception) {
            App.logException(e)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    companion object Factory {
        fun newInstance(username: String, avatarUrl: String): CallNotifDialog {
            return CallNotifDialog().apply {
                arguments = Bundle().apply {
                    putString("username", username)
                    putString("avatar_url", avatarUrl)
                }
            }
        }
    }
}
