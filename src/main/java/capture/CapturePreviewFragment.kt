/*
 * Previews a captured media Uri and lets the user send or discard it. newInstance packs the Uri,
 * the gallery flag and the rotation into the arguments, and onCreateView reads them back and
 * inflates the binding. onViewCreated then wires both buttons to onClick and loads the preview.
 * Send passes the Uri to the hosting VideoCaptureActivity, and cancel pops the back stack.
 */
package capture

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.CapturePreviewBinding
import com.bumptech.glide.Glide
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.BaseFragment
import mobi.zalmerix.smax.ui.VideoCaptureActivity

class CapturePreviewFragment : BaseFragment(
        true,
        "capture",
        "capture",
        false
), View.OnClickListener {

    private lateinit var uri: Uri
    private var fromGallery: Boolean = false
    private var rotation: Int = -1

    private var binding: CapturePreviewBinding? = null

    /**
     * Throws if used before onCreateView or after onDestroyView, because binding is null outside
     * that window.
     */
    private fun requireBinding(): CapturePreviewBinding {
        return binding!!
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.btnSend -> {
                // The host must be a VideoCaptureActivity, otherwise this cast throws.
                val activity = requireActivity() as VideoCaptureActivity
                activity.processCapturedUri(uri, false, fromGallery)
            }

            R.id.btnCancel -> {
                val activity = activity as VideoCaptureActivity
                activity.tempFile
                requireFragmentManager().popBackStack()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = CapturePreviewBinding.inflate(inflater, container, false)

        // Requires arguments built by newInstance; a missing bundle or a missing Uri throws here.
        uri = requireArguments().getParcelable<Uri>("uri")!!
        fromGallery = requireArguments().getBoolean("from_gallery")
        rotation = requireArguments().getInt("rotation")

        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding lets the old views be released while the fragment itself stays on
        // the back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBinding().btnSend.setOnClickListener(this)
        requireBinding().btnCancel.setOnClickListener(this)

        // centerCrop scales the image to fill ivPreview and crops whatever overflows.
        Glide.with(requireContext())
                .load(uri)
                .centerCrop()
                .into(requireBinding().ivPreview)
    }

    companion object Factory {
        /**
         * These keys must match the ones read in onCreateView; the arguments bundle is kept when
         * the system recreates the fragment.
         */
        fun newInstance(uri: Uri, fromGallery: Boolean, rotation: Int): CapturePreviewFragment {
            return CapturePreviewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("uri", uri)
                    putBoolean("from_gallery", fromGallery)
                    putInt("rotation", rotation)
                }
            }
        }
    }
}
