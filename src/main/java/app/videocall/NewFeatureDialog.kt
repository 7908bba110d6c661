package app.videocall

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.editprofile.EditProfileActivity

/**
 * Promotional dialog that opens EditProfileActivity when the user activates the feature. Both
 * buttons close it.
 */
class NewFeatureDialog : DialogFragment(), View.OnClickListener {
    override fun onClick(v: View) {
        // The activity is started before dismiss, while the fragment is still attached, so
        // requireActivity succeeds.
        if (v.id == R.id.btnActivate) {
            startActivity(Intent(requireActivity(), EditProfileActivity::class.java))
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The title bar is removed before the content is inflated, because requestFeature fails
        // after content exists.
        val window = dialog!!.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.CENTER)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.6f)

        val view = inflater.inflate(R.layout.video_call_new_feature_dialog, container, false)

        isCancelable = true
        dialog!!.setCanceledOnTouchOutside(true)

        view.findViewById<View>(R.id.btnActivate)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.btnLater)!!.setOnClickListener(this)

        return view
    }

    /**
     * MATCH_PARENT is set in onStart, after the dialog has laid out its window. An earlier value
     * would be replaced.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog!!.window!!
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes = lp
    }
}
