/*
 * Asks the user to rate a finished video call with another profile, offering like, dislike and
 * report. newInstance stores the profile's id, its username and whether this user started the
 * call, and onCreate copies them into fields before onCreateView builds the texts. Like or dislike
 * builds a rating event and sends it on a background coroutine through the injected AppConfig's
 * api. Report opens ReportAbuseActivity, and every click then dismisses. The dialog cannot be
 * cancelled by back press or an outside touch, so a button is the only way out.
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

import profile.api.AppConfig

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ActionBI
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.reportabuse.ReportAbuseActivity

import org.koin.android.ext.android.inject

class VideoCallReviewDialog : DialogFragment(), View.OnClickListener {
    /**
     * Resolved lazily from Koin on first access, which happens only when a rating is sent.
     */
    val viewModel by inject<AppConfig>()
    private lateinit var profileId: String
    private lateinit var username: String
    /**
     * True when the local user started the call; stays false until onCreate reads the argument.
     */
    private var initiator = false

    companion object Factory {
        fun newInstance(profile: Profile, initiator: Boolean): VideoCallReviewDialog {
            val dialog = VideoCallReviewDialog()
            val args = Bundle()
            args.putString("profile_id", profile.id)
            args.putString("username", profile.username)
            args.putBoolean("initiator", initiator)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)
        // The !! means a fragment built without newInstance, or from a profile lacking an id or
        // username, fails here at creation rather than later.
        profileId = requireArguments().getString("profile_id")!!
        username = requireArguments().getString("username")!!
        initiator = requireArguments().getBoolean("initiator")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.window!!.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.6f)
        }
        val view = inflater.inflate(R.layout.video_call_review_dialog, container, false).apply {
            // Non-cancelable, so the dialog stays until one of the buttons is pressed.
            isCancelable = false
            dialog!!.setCanceledOnTouchOutside(false)

            findViewById<View>(R.id.btnLike)!!.setOnClickListener(this@VideoCallReviewDialog)
            findViewById<View>(R.id.btnDislike)!!.setOnClickListener(this@VideoCallReviewDialog)

            findViewById<TextView>(R.id.btnReport)!!.apply {
                setOnClickListener(this@VideoCallReviewDialog)
                text = getString(R.string.report_s, username)
            }
            findViewById<TextView>(R.id.textView21)!!.apply {
                text = getString(R.string.rate_video_call_text, username)
            }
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
        // Like and dislike share one path; e.g. tapping btnDislike sends the same event with
        // satisfied = false.
        if (v.id == R.id.btnLike || v.id == R.id.btnDislike) {
            ActionBI().apply {
                action = ActionBI.VIDEO_CALL_RATING
                device = App.getDevice(requireActivity())
                // The qualified this is needed because ActionBI has its own profileId and
                // initiator properties, which would shadow these fields inside apply.
                profileId = this@VideoCallReviewDialog.profileId
                initiator = this@VideoCallReviewDialog.initiator
                satisfied = (v.id == R.id.btnLike)
            }.let {
                // Send the rating in the background, independent of this dialog's lifecycle
                GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e -> App.logException(e) }) {
                    // If App.profileSelf is null, the NPE is thrown on the IO thread and reaches
                    // the handler, which logs it instead of crashing the app.
                    viewModel.api.sendActionWithProfile(App.profileSelf!!.id, it)
                }
            }

        } else if (v.id == R.id.btnReport) {
            // Reads the id and username from the arguments again; they hold the same values as the
            // fields set in onCreate.
            startActivity(ReportAbuseActivity.createIntent(requireContext(), requireArguments().getString("profile_id")!!, requireArguments().getString("username")!!))
        }
        // Runs after every click, including report, so the dialog closes while the report screen
        // opens.
        dismiss()
    }
}
