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
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.squareup.picasso.Picasso
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.chat.ChatActivity

/**
 * Incoming-call dialog that loops a ringtone from onCreate until onStop. It cannot be cancelled by
 * back or by an outside touch.
 */
class IncomingCallDialog : DialogFragment(), View.OnClickListener {
    private var listener: Listener? = null
    private lateinit var imageView: ImageView
    private lateinit var ringPlayer: MediaPlayer

    interface Listener {
        fun onDecline()
        fun onAccept()
    }

    /**
     * The dialog is dismissed before the listener runs. Any button other than btnAccept counts as
     * a decline.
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

        // MediaPlayer.create needs a non-null activity. If it returns null, the lateinit
        // assignment throws.
        ringPlayer = MediaPlayer.create(activity, R.raw.incoming_call)
        val mediaAttr = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build()
        ringPlayer.setAudioAttributes(mediaAttr)
        // The tone loops until onStop stops and releases the player. Nothing else ends it.
        ringPlayer.isLooping = true
        ringPlayer.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val window = dialog!!.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.CENTER)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.6f)

        val view = inflater.inflate(R.layout.video_call_incoming_dialog, container, false)

        // The call must be answered through a button, so back presses and outside touches are
        // ignored.
        isCancelable = false
        dialog!!.setCanceledOnTouchOutside(false)

        view.findViewById<View>(R.id.btnAccept)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.btnDecline)!!.setOnClickListener(this)

        imageView = view.findViewById(R.id.imgAvatar)!!

        // Without a passed avatar URL, falls back to the chat profile's avatar
        if (requireArguments().getString("avatar_url") != null) {
            Picasso.get().load(requireArguments().getString("avatar_url")).into(imageView)
        } else if ((activity as ChatActivity).viewModel.profile!!.avatar != null) {
            Picasso.get().load((activity as ChatActivity).viewModel.profile!!.avatar!!.thumbUrl).into(imageView)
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
     * Stopping the player in onStop also silences it when the app goes to the background. Errors
     * from a player that is already released are logged instead of thrown.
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
        fun newInstance(avatarUrl: String?): IncomingCallDialog {
            return IncomingCallDialog().apply {
                arguments = Bundle().apply {
                    putString("avatar_url", avatarUrl)
                }
            }
        }
    }
}
