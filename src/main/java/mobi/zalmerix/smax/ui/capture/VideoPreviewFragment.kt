/*
 * Previews a single video URI and lets the user discard it or pass it on. newInstance packs the
 * URI and two flags into the arguments. onCreateView reads them and creates the binding, then
 * onViewCreated wires the buttons and the VideoView callbacks to this fragment before loading the
 * video. The first load stays paused because playOnPrepared is false, and only the play button
 * sets it. Cancel and send hand back to the host when it is a VideoCaptureActivity; any other host
 * gets an activity result and finishes. The binding exists only between onCreateView and
 * onDestroyView.
 */
package mobi.zalmerix.smax.ui.capture

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.ui.binding.VideoPreviewFragmentBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseFragment
import mobi.zalmerix.smax.ui.VideoCaptureActivity
import java.io.File

/**
 * The fragment is itself the listener for the three buttons and for the prepare, completion and
 * error events of the VideoView, all registered in onViewCreated.
 */
class VideoPreviewFragment : BaseFragment(true, "capture", "capture", false), MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {
    private lateinit var uri: Uri
    /**
     * True when the video came from the gallery; decides whether cancel deletes the file and is
     * passed on when sending.
     */
    private var fromGallery = false
    /**
     * Never reset once true, so every later prepare after a stop and a new play also starts
     * playback.
     */
    private var playOnPrepared = false
    private var showCropHint = false
    override fun onMessageReceived(from: String, messagId: String) {

    }

    /**
     * Reads isPlaying at the moment of the call, so it must run after a state change, as
     * onPrepared and the play button do.
     */
    private fun updatePlayPauseIcon() {
        if (requireBinding.videoView.isPlaying) {
            requireBinding.btnPlayPause.setImageResource(R.drawable.stop)
        } else {
            requireBinding.btnPlayPause.setImageResource(R.drawable.play)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnPlayPause -> {
                if (requireBinding.videoView.isPlaying) {
                    // stopPlayback drops the loaded video, which is why the play branch reloads
                    // the URI instead of resuming.
                    requireBinding.videoView.stopPlayback()
                } else {
                    requireBinding.videoView.setVideoURI(uri)
                    // Playback starts in onPrepared; the flag keeps the first load from
                    // onViewCreated paused.
                    playOnPrepared = true
                }
                // Right after setVideoURI the view is not yet playing, so the play icon shows
                // until onPrepared updates it.
                updatePlayPauseIcon()
            }
            R.id.btnCancel -> {
                if (!fromGallery) {
                    // Only camera captures are deleted; a file picked from the gallery is left in
                    // place.
                    val f = File(uri.path)
                    // delete returns false when the file is already gone; that result is ignored.
                    f.delete()
                }
                // Inside a capture activity, cancelling clears the pending file so it is not saved
                // or restored, then pops back to the camera.
                if (requireActivity() is VideoCaptureActivity) {
                    (activity as VideoCaptureActivity).tempFile = null
                    requireFragmentManager().popBackStack()
                } else {
                    requireActivity().setResult(Activity.RESULT_CANCELED)
                    requireActivity().finish()
                }
            }
            // Inside a capture activity the URI is handed to processCapturedUri; any other host
            // receives it as the data of a RESULT_OK intent.
            R.id.btnSend -> if (requireActivity() is VideoCaptureActivity) {
                (requireActivity() as VideoCaptureActivity).processCapturedUri(uri, true, fromGallery)
            } else {
                val result = Intent()
                result.data = uri
                requireActivity()!!.setResult(Activity.RESULT_OK, result)
                requireActivity()!!.finish()
            }
        }
    }

    override fun onCompletion(mp: MediaPlayer) {
        // Rewinds to the start so the next play begins at the beginning.
        requireBinding.videoView.seekTo(1)
        requireBinding.btnPlayPause.setImageResource(R.drawable.play)
    }

    private var binding: VideoPreviewFragmentBinding? = null
    /**
     * Throws a NullPointerException whenever binding is null, that is before onCreateView or after
     * onDestroyView.
     */
    private val requireBinding: VideoPreviewFragmentBinding
        get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = VideoPreviewFragmentBinding.inflate(inflater, container, false)
            // The URI must be in the arguments; newInstance always puts it there.
            uri = requireArguments().getParcelable<Uri>("uri")!!
        // Unknown types log as an empty string; the value is only logged.
        val mimeType: String = requireActivity().contentResolver.getType(uri) ?: ""
        App.log("VideoPreviewFragment", "mimeType: $mimeType")

        // A missing key reads as false for both flags.
        fromGallery = requireArguments().getBoolean("from_gallery")
        showCropHint = requireArguments().getBoolean("show_crop_hint")
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // requireBinding throws if the binding is already gone, so failures here are swallowed.
        try {
            requireBinding.videoView.stopPlayback()
            requireBinding.root.removeView(requireBinding.videoView)
        } catch (e: Exception) {
            // cleanup failures are ignored
        }

        // After this, any requireBinding call throws until onCreateView runs again.
        binding = null
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Toast.makeText(activity, R.string.error_playing_video, Toast.LENGTH_SHORT).show()
        // Leaves the preview after the toast, so a video that cannot play is not left on screen
        // with its buttons.
        requireFragmentManager().popBackStack()
        // Returning true reports the error as handled, so no default dialog or completion follows.
        return true
    }

    override fun onPrepared(mp: MediaPlayer) {
        // Puts the position at 1 ms, the same point onCompletion rewinds to, whether or not
        // playback then starts.
        requireBinding.videoView.seekTo(1)
        if (playOnPrepared) {
            requireBinding.videoView.start()
        }
        updatePlayPauseIcon()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!showCropHint) {
            requireBinding.txtCropHint.visibility = View.GONE
        }
        requireBinding.btnCancel.setOnClickListener(this)
        requireBinding.btnSend.setOnClickListener(this)
        requireBinding.btnPlayPause.setOnClickListener(this)
        requireBinding.videoView.setOnErrorListener(this)
        requireBinding.videoView.setOnPreparedListener(this)
        requireBinding.videoView.setOnCompletionListener(this)
        // This first load runs onPrepared with playOnPrepared still false, so the preview opens
        // paused with the play icon.
        requireBinding.videoView.setVideoURI(uri)
    }

    companion object {
        /**
         * The argument keys written here are the ones onCreateView reads back.
         */
        fun newInstance(uri: Uri, fromGallery: Boolean, showCropHint: Boolean): VideoPreviewFragment {
            val fragment = VideoPreviewFragment()
            val args = Bundle()
            args.putParcelable("uri", uri)
            args.putBoolean("from_gallery", fromGallery)
            args.putBoolean("show_crop_hint", showCropHint)
            fragment.arguments = args
            return fragment
        }
    }
}
