/*
 * Runs a camera capture screen on the legacy android.hardware.Camera API. It opens the camera
 * chosen by the host CaptureActivity in onResume, lays a full-screen preview under the controls,
 * and frees the recorder and then the camera in onPause. onTouch on the capture button tells a
 * quick tap, which takes a still picture handled in onPictureTaken, from a hold, which records
 * video with MediaRecorder while a bar grows with elapsed time. Finished files go back to the host
 * activity for preview, transcoding or processing. When the activity enables the gallery, a loader
 * fills a horizontal list in a sliding panel with a cursor of existing media.
 */
package capture

import android.database.Cursor
import android.graphics.Point
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintSet
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager

import com.sothree.slidinguppanel.SlidingUpPanelLayout

import app.safety.AppExecutors
import app.ui.binding.CaptureFragmentBinding
import gallery.GalleryLoader

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseFragment
import mobi.zalmerix.smax.ui.VideoCaptureActivity
import mobi.zalmerix.smax.ui.capture.CaptureActivity

import org.koin.android.ext.android.get

/**
 * The fragment is itself the listener for clicks, capture-button touches, recorder info, picture
 * results, loader callbacks and panel slides, so all of these run against the same camera,
 * recorder and binding fields.
 */
class CaptureFragment : BaseFragment(true, "capture", "capture", false), View.OnClickListener,
    View.OnTouchListener, MediaRecorder.OnInfoListener, Camera.PictureCallback,
    LoaderManager.LoaderCallbacks<Cursor>, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Resolved through Koin on first access; onPictureTaken uses its background executor for the
     * file write and its main-thread executor to return to the UI.
     */
    val cache: AppExecutors by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get() }

    /**
     * Non-null only between a successful openCamera and releaseCamera; most camera calls use !!,
     * so they must run while the camera is open.
     */
    private var camera: Camera? = null
    private var recorder: MediaRecorder? = null
    /**
     * Set only after recorder.start() succeeds; stopRecording returns at once when it is false, so
     * a second stop from onInfo or a touch release does nothing.
     */
    private var recording = false
    /**
     * Target of the latest capture, replaced by each new picture or video; the background write
     * and the thumbnail thread read this field when they run.
     */
    private var outputFile: File? = null
    private var touchDownTime = 0L
    /**
     * Counted up by 100 on each ZoomRunnable tick rather than read from a clock; stopRecording
     * treats anything under 1500 as too short.
     */
    private var recordedMillis = 0
    private var videoSize: Camera.Size? = null
    private var pictureSize: Camera.Size? = null
    /**
     * Added to or subtracted from the sensor orientation in getRecorderOrientation; a value of -1
     * makes that method return 0.
     */
    private var deviceOrientation = 0 // 0 portrait - 90 landscape
    /**
     * Blocks the switch button from reacting again until a delayed reset one second after a
     * switch.
     */
    private var switchingCamera = false
    private lateinit var adapter: CaptureGalleryAdapter
    /**
     * Passed to the adapter once at creation; loaded cursors reach the adapter through swapCursor
     * instead.
     */
    private var cursor: Cursor? = null

    /** This will be null if the fragment view has not been created yet */
    private var binding: CaptureFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any b access outside that window throws.
     */
    private val b get() = binding!!
    /**
     * Unchecked cast: the fragment must be hosted by CaptureActivity.
     */
    private val captureActivity get() = activity as CaptureActivity
    private var orientationListener: OrientationEventListener? = null

    /**
     * A new preview is created on every openCamera and detached from its parent in releaseCamera.
     */
    private var previewView: CameraPreview? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container.
        binding = CaptureFragmentBinding.inflate(inflater, container, false)

        return b.root
    }

    /**
     * When orientationListener is null, the !! throws and the empty catch absorbs it, so binding
     * is still cleared afterwards.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            orientationListener!!.enable()
        } catch (e: Exception) {
        }
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The panel reports its own state changes here so onPanelStateChanged can rotate the
        // expand arrow.
        b.panel.addPanelSlideListener(this)
        b.btnBack.setOnClickListener { onBackClick(it) }
        if (captureActivity.galleryEnabled) {
            b.rvGallery.layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            b.btnExpandCollapse.setOnClickListener { onExpandCollapseClick(it) }
        } else {
            b.panel.visibility = View.GONE
        }
        // Created even when the gallery is disabled, because the lateinit adapter must be set
        // before onCursorLoaded ever uses it.
        adapter = CaptureGalleryAdapter(activity as CaptureActivity, this, cursor)
        b.rvGallery.adapter = adapter
        b.btnFlash.setOnClickListener(this)
        // A touch listener instead of a click listener, because onTouch needs both the down and
        // the up events to tell a tap from a hold.
        b.btnCapture.setOnTouchListener(this)
        if (captureActivity.videoAllowed) {
            b.txtCaptureIndications.text =
                getString(R.string.press_for_picture_or_hold_for_video)
        } else {
            b.txtCaptureIndications.text = getString(R.string.tap_for_picture)
        }
        if (captureActivity.galleryEnabled) {
            b.btnFileManager.setOnClickListener { onGalleryClick(it) }
        } else {
            b.btnFileManager.visibility = View.GONE
        }
        // Stays hidden until configureCameraParameters finds more than one camera.
        b.btnSwitchCamera.visibility = View.GONE
        // Loader id 1 drives onCreateLoader, onLoadFinished and onLoaderReset below; it is not
        // started when the gallery is off.
        if (captureActivity.galleryEnabled) loaderManager.initLoader(1, null, this)
    }

    override fun onResume() {
        super.onResume()
        b.txtRecordTime.visibility = View.INVISIBLE
        // Paired with releaseCamera in onPause, so the camera is reopened on every resume.
        openCamera()
    }

    override fun onPause() {
        super.onPause()
        App.log("CaptureFragment", "onPause")
        b.btnCapture.visibility = View.VISIBLE
        b.txtRecording.visibility = View.INVISIBLE
        // resetRecorder must run before releaseCamera: it relocks the camera through camera!!,
        // which would throw once releaseCamera has set camera to null.
        resetRecorder()
        releaseCamera()
        // Drops every pending callback, including a delayed startRecording and queued ZoomRunnable
        // ticks.
        handler.removeCallbacksAndMessages(null)
    }

    @Suppress("DEPRECATION")
    /** Open the camera and add its preview to the layout */
    private fun openCamera() {
        // Any failure while opening or configuring shows a toast and finishes the activity, so the
        // screen never stays open without a camera.
        try {
            camera = Camera.open(captureActivity.cameraIndex)
            App.log("CaptureFragment", "camera id ${captureActivity.cameraIndex}")
            val params = camera!!.parameters
            var sizes = params.supportedVideoSizes
            // Fall back to the preview sizes when no video sizes are reported
            if (sizes == null) sizes = params.supportedPreviewSizes
            val pictureSizes = params.supportedPictureSizes
            val dm = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(dm)
            val size = Point()
            // getRealSize includes the system bars; this full size sets the preview dimensions and
            // is the target for both capture-size searches.
            requireActivity().windowManager.defaultDisplay.getRealSize(size)
            previewView = CameraPreview(
                requireActivity().applicationContext, size.x,
                size.y
            )
            previewView?.id = R.id.previewViewId
            previewView?.setCamera(camera!!)
            // Index 0 puts the preview behind every other child, so the controls draw on top of
            // it.
            b.root.addView(previewView, 0)
            // Cloning first keeps the existing constraints of the other children; the four parent
            // connections then stretch the preview over the whole root.
            with(ConstraintSet()) {
                clone(b.root)
                connect(previewView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(previewView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(previewView!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(previewView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                applyTo(b.root)
            }
            // Used later by prepareRecorder's setVideoSize.
            videoSize = CameraPreview.getOptimalCaptureSize(
                requireContext(), sizes, size.x, size.y,
                "Video"
            )
            pictureSize = CameraPreview.getOptimalCaptureSize(
                requireContext(), pictureSizes, size.x, size.y,
                "Picture"
            )
            // Called only after the preview has been attached and both capture sizes have been
            // chosen.
            configureCameraParameters()
            // Hides the progress indicator that a camera switch shows.
            b.switchingCameraProgress.visibility = View.GONE
        } catch (e: Exception) {
            App.logException(e)
            Toast.makeText(activity, R.string.camera_unavailable, Toast.LENGTH_SHORT).show()
            activity?.finish()
        }
    }

    /**
     * Reapplied after a flash toggle and after a too-short recording; it reads params only after
     * setCameraDisplayOrientation has written its rotation, so the final write keeps that
     * rotation.
     */
    private fun configureCameraParameters() {
        val id = captureActivity.cameraIndex
        // make any resolution changes, refocusing, adding effects ect.
        // to the camera parameters and save it back to the camera
        setCameraDisplayOrientation(id, camera!!)
        val params = camera!!.parameters
        // set Auto Focus
        if (params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        // set Flash mode
        var flashMode: String?
        val flashModes = params.supportedFlashModes
        // The flash button is shown only if FLASH_MODE_ON is supported, so the else-if condition
        // below is always true when reached.
        if (flashModes == null || flashModes.size == 0 || !flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            b.btnFlash.visibility = View.GONE
        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            // The preference defaults to off. If it is off and the device lacks FLASH_MODE_OFF,
            // neither branch runs, and the button and flash mode are left as they were.
            flashMode = prefs.getString(CAMERA_FLASH_MODE, Camera.Parameters.FLASH_MODE_OFF)!!
            if (flashMode == Camera.Parameters.FLASH_MODE_ON) {
                params.flashMode = Camera.Parameters.FLASH_MODE_ON
                b.btnFlash.setImageResource(R.drawable.flash_on)
                b.btnFlash.visibility = View.VISIBLE
            } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                params.flashMode = Camera.Parameters.FLASH_MODE_OFF
                b.btnFlash.setImageResource(R.drawable.flash_off)
                b.btnFlash.visibility = View.VISIBLE
            }
        }
        // The same listener is set again on every call, which is harmless.
        if (Camera.getNumberOfCameras() > 1) {
            b.btnSwitchCamera.visibility = View.VISIBLE
            b.btnSwitchCamera.setOnClickListener(this)
        }
        // pictureSize stays null when getOptimalCaptureSize finds no match, leaving the camera's default
        // picture size.
        if (pictureSize != null) params.setPictureSize(pictureSize!!.width, pictureSize!!.height)
        // All changes are written back in one assignment.
        camera!!.parameters = params
    }

    /** Get the picture orientation depending on the device orientation */
    fun getRecorderOrientation(): Int {
        // Returns the rotation hint for video. For a front camera the device angle is subtracted,
        // and for a back camera it is added. Examples: back sensor 90 with device 0 gives 90, and
        // front sensor 270 with device 90 gives (270-90+360)%360 = 180.
        var result = 0
        if (deviceOrientation != -1) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(captureActivity.cameraIndex, info)
            result = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (info.orientation - deviceOrientation + 360) % 360
            } else {
                (info.orientation + deviceOrientation) % 360
            }
        }
        return result
    }

    /** Set the rotation of the camera pictures and of its preview belonging to this fragment
     * @param cameraId camera id (0 for back camera or 1 for front one)
     * @param camera the camera of which set the rotation
     */
    private fun setCameraDisplayOrientation(cameraId: Int, camera: Camera) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        // Any rotation value outside the four constants leaves degrees at 0.
        val rotation = requireActivity().windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        val params = camera.parameters
        // Rotate picture
        params.setRotation((info.orientation - degrees + 360) % 360)
        camera.parameters = params
        // Rotate the preview
        val result: Int
        // The front camera preview uses the mirrored formula: sensor 270 at rotation 0 gives
        // (360-270)%360 = 90. A back sensor of 90 at rotation 0 also gives 90.
        result = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
        camera.setDisplayOrientation(result)
    }

    /**
     * When this function returns, camera will be null
     */
    private fun releaseCamera() {
        // Does nothing when no camera is open. The previewView field keeps its old reference after
        // removal, and openCamera replaces it.
        if (camera != null) {
            // The preview callback is cleared before release, so no further frames are delivered
            // to it.
            camera!!.setPreviewCallback(null)
            camera!!.release()
            if (previewView != null) {
                // Detaching the surface callback and the view lets the next openCamera add a fresh
                // preview without leaving a stale one in the layout.
                previewView!!.holder?.removeCallback(previewView)
                (previewView!!.parent as ViewGroup).removeView(previewView)
            }
            camera = null
        }
    }

    // _____ RECORDING _________________________________________

    private fun resetRecorder() {
        if (recorder != null) {
            // reset is called before release. Relocking returns the camera from MediaRecorder,
            // which startRecording unlocked; this step needs camera to be non-null.
            recorder!!.reset()
            recorder!!.release()
            recorder = null
            // lock camera for later use i.e take another picture
            camera!!.lock()
        }
    }

    /**
     * Returns false after already resetting the recorder when prepare fails; the caller's second
     * resetRecorder then finds recorder null and does nothing.
     */
    private fun prepareRecorder(): Boolean {
        // call set methods on a MediaRecorder (the order of method calls is critical)
        recorder = MediaRecorder()
        recorder!!.setCamera(camera)
        // The orientation hint is taken from getRecorderOrientation, so with deviceOrientation 0
        // it equals the sensor orientation for either facing.
        recorder!!.setOrientationHint(getRecorderOrientation())
        // Step 2: Set sources
        recorder!!.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
        recorder!!.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        // Step 3: Set a CamcorderProfile
        try {
            // If requesting the 720p profile throws, QUALITY_HIGH is used instead and the
            // exception is logged.
            recorder!!.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P))
        } catch (e: Exception) {
            recorder!!.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH))
            App.logException(e)
        }
        // Step 4: Set video size, max duration and output file
        try {
            // Set after the profile so it replaces the profile's frame size; if this throws,
            // including when videoSize is null, the profile size stays.
            recorder!!.setVideoSize(videoSize!!.width, videoSize!!.height)
        } catch (e: Exception) {
            App.logException(e)
        }
        // When the limit is reached, onInfo receives MAX_DURATION_REACHED and stops the recording
        // the same way a finger release does.
        recorder!!.setMaxDuration(MAX_DURATION)
        recorder!!.setOnInfoListener(this)
        // The true argument is used for video here, while onPictureTaken passes false.
        outputFile = captureActivity.createCaptureFile(true)
        recorder!!.setOutputFile(outputFile!!.path)
        // Step 5: Set the preview output
        recorder!!.setPreviewDisplay(previewView!!.holder.surface)
        // Step 6: Prepare configured MediaRecorder
        return try {
            recorder!!.prepare()
            true
        } catch (e: IllegalStateException) {
            App.log("CaptureActivity", "IllegalStateException preparing MediaRecorder: ${e.message}")
            resetRecorder()
            false
        } catch (e: IOException) {
            App.log("CaptureActivity", "IOException preparing MediaRecorder: ${e.message}")
            resetRecorder()
            false
        }
    }

    /**
     * Each tick adds 100 ms and sets the bar width to percent*recordedMillis, where percent is
     * pixels per millisecond. On a 1080 px wide screen percent is 0.108, so at 5000 ms the bar is
     * 540 px wide.
     */
    private inner class ZoomRunnable(private val percent: Float) : Runnable {
        override fun run() {
            recordedMillis += 100
            val constraintSet = ConstraintSet()
            constraintSet.clone(b.root)
            constraintSet.constrainWidth(
                b.txtRecordTime.id,
                Math.round(percent * recordedMillis)
            )
            constraintSet.applyTo(b.root)
            b.txtRecordTime.visibility = View.VISIBLE
            // Once the full 10000 ms is reached, the empty branch stops rescheduling, so the bar
            // stays at full width.
            if (recordedMillis >= CAPTURE_MILLIS) {
            } else if (recording) {
                // The delay works out to 10000/100 = 100 ms, matching the 100 added on each tick;
                // rescheduling stops as soon as recording is false.
                handler.postDelayed(
                    ZoomRunnable(percent),
                    (CAPTURE_MILLIS / RECORD_INTERVAL).toLong()
                )
            }
        }
    }

    private fun startRecording() {
        // Controls are hidden before recording; stopRecording shows them again only in the
        // too-short case.
        hideControls()
        // show recording icon and view
        b.btnCapture.visibility = View.INVISIBLE
        b.txtRecording.visibility = View.VISIBLE
        (activity as CaptureActivity).tempFile = null
        // Step 1: Unlock and set camera to MediaRecorder
        camera!!.unlock()
        if (prepareRecorder()) { // Camera is available and unlocked, MediaRecorder is prepared,
            // now you can start recording
            // record time view
            val constraintSet = ConstraintSet()
            constraintSet.clone(b.root)
            // Width 1 rather than 0, because 0 means match-constraint in ConstraintSet and would
            // stretch the bar instead.
            constraintSet.constrainWidth(b.txtRecordTime.id, 1)
            constraintSet.applyTo(b.root)
            b.txtRecordTime.visibility = View.VISIBLE
            recordedMillis = 0
            val percent = resources.displayMetrics.widthPixels / CAPTURE_MILLIS.toFloat()
            // The first tick is queued before start(), and recording is set only after start
            // returns, so a tick that runs early still sees a false flag and does not reschedule.
            handler.postDelayed(ZoomRunnable(percent), (CAPTURE_MILLIS / RECORD_INTERVAL).toLong())
            recorder!!.start()
            recording = true
        } else {
            // prepare didn't work, release the recorder
            resetRecorder()
            Toast.makeText(activity, R.string.error_video_capture, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns false for every event; it is installed while a recording is being finalized, so
     * touches cannot begin a new capture until the too-short path restores the real listener.
     */
    private val ignoreTouch = View.OnTouchListener { _, _ -> false }

    private fun stopRecording() {
        if (!recording) return
        // Cancels the pending ZoomRunnable ticks and any delayed startRecording before anything
        // else.
        handler.removeCallbacksAndMessages(null)
        recording = false
        // hide recording view and show capture button
        b.txtRecording.visibility = View.INVISIBLE
        b.btnCapture.visibility = View.VISIBLE
        b.btnCapture.setOnTouchListener(ignoreTouch)
        // stop recording and release the recorder
        try {
            // Exceptions from stop are swallowed; MediaRecorder throws on stop when no usable data
            // was recorded.
            recorder!!.stop() // stop the recording
        } catch (e: Exception) {
        }
        resetRecorder() // release the MediaRecorder object
        // resetRecorder has already relocked the camera, so this is a second lock on it.
        camera!!.lock() // take camera access back from MediaRecorder
        // inform the user that recording has stopped
        if (recordedMillis < 1500) {
            // configureCameraParameters runs right after this, hiding the flash button again when
            // the device has no flash on mode.
            showControls()
            configureCameraParameters() // To apply Flash mode
            val toast = Toast.makeText(activity, R.string.error_video_too_short, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            recordedMillis = 0
            touchDownTime = 0
            b.txtRecordTime.visibility = View.INVISIBLE
            b.btnCapture.setOnTouchListener(this)
            outputFile!!.delete()
        } else {
            // For a kept clip, the preview stops, a plain thread writes the thumbnail, and
            // showRecordedVideo is posted back to the main thread.
            camera!!.stopPreview()
            Thread {
                VideoCaptureActivity.saveVideoThumbnail(
                    requireContext(), outputFile!!,
                    "${outputFile!!.name.removeSuffix(".mp4")}"
                )
                handler.post { showRecordedVideo() }
            }.start()
        }
    }

    private fun showRecordedVideo() {
        // tempFile is set before transcoding starts, and the host activity receives the file as a
        // file Uri.
        captureActivity.tempFile = outputFile
        captureActivity.transcodeVideo(Uri.fromFile(outputFile))
    }

    // _____ END RECORDING _______________________________________

    private fun takePicture() {
        // Returns quietly when there is no camera or preview.
        if (camera == null || previewView == null) return
        if (previewView!!.safeToTakePicture) {
            hideControls()
            camera!!.takePicture(null, null, this)
            // The flag is cleared right after the request, so another tap does not issue a second
            // takePicture while one is pending.
            previewView?.safeToTakePicture = false
        }
    }

    private fun hideControls() {
        b.btnBack.visibility = View.GONE
        b.panel.visibility = View.GONE
        b.txtCaptureIndications.visibility = View.GONE
        b.btnFlash.visibility = View.GONE
        b.btnSwitchCamera.visibility = View.GONE
        b.btnFileManager.visibility = View.GONE
    }

    /**
     * These set visibility unconditionally, without checking whether the gallery, flash or camera
     * switch is available.
     */
    private fun showControls() {
        b.btnBack.visibility = View.VISIBLE
        b.panel.visibility = View.VISIBLE
        b.txtCaptureIndications.visibility = View.VISIBLE
        b.btnFlash.visibility = View.VISIBLE
        b.btnSwitchCamera.visibility = View.VISIBLE
        b.btnFileManager.visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCapture -> if (captureActivity.videoAllowed) {
                if (recording) stopRecording()
                else startRecording()
            }
            // Toggles the stored flash mode between on and off, then reapplies every parameter so
            // the change takes effect and the icon updates.
            R.id.btnFlash -> {
                val flashMode = prefs.getString(CAMERA_FLASH_MODE, Camera.Parameters.FLASH_MODE_OFF)!!
                if (flashMode == Camera.Parameters.FLASH_MODE_ON) {
                    prefs.edit().putString(CAMERA_FLASH_MODE, Camera.Parameters.FLASH_MODE_OFF)
                        .apply()
                } else {
                    prefs.edit().putString(CAMERA_FLASH_MODE, Camera.Parameters.FLASH_MODE_ON)
                        .apply()
                }
                configureCameraParameters()
            }
            R.id.btnSwitchCamera -> if (!switchingCamera) {
                switchingCamera = true
                b.switchingCameraProgress.visibility = View.VISIBLE
                previewView?.visibility = View.GONE
                // Cycles through cameras: with two cameras, index 1 becomes (1+1)%2 = 0. The old
                // camera is released before the new one is opened, because Camera.open cannot open
                // one that is still held.
                captureActivity.cameraIndex = (captureActivity.cameraIndex + 1) % Camera.getNumberOfCameras()
                releaseCamera()
                previewView?.visibility = View.VISIBLE
                openCamera()
                // Releases the switch lock one second later, so rapid taps do not reopen the
                // camera while it is still starting.
                handler.postDelayed({ switchingCamera = false }, 1000)
            }
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // When video is allowed, a press schedules startRecording for 200 ms later, so a hold
        // becomes a recording.
        if (event.action == MotionEvent.ACTION_DOWN && captureActivity.videoAllowed) {
            touchDownTime = System.currentTimeMillis()
            handler.postDelayed({ startRecording() }, 200)
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (recording) stopRecording()
            else if (touchDownTime - System.currentTimeMillis() < 200) {
                handler.removeCallbacksAndMessages(null)
                takePicture()
            }
        }
        // Returns true for every event, so the touch listener consumes all of them.
        return true
    }

    override fun onMessageReceived(from: String, messagId: String) {}

    override fun onInfo(mr: MediaRecorder, what: Int, extra: Int) {
        // Only the duration limit is handled here; other recorder info codes are ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) stopRecording()
    }

    /** Saves the taken picture in the background, then shows it */
    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        // The file is created before the null check, so a null picture still gets a file that is
        // never written.
        outputFile = captureActivity.createCaptureFile(false)
        if (data == null) return
        b.switchingCameraProgress.visibility = View.VISIBLE
        // The JPEG bytes are written on the background executor. The UI steps are then posted to
        // the main thread, because they touch views and the host activity.
        cache.backgroundExecutor().execute {
            try {
                // Write errors are only logged; the main-thread step still runs with whatever the
                // file holds.
                val fos = FileOutputStream(outputFile)
                fos.write(data)
                fos.close()
            } catch (e: FileNotFoundException) {
                App.logException(e)
            } catch (e: IOException) {
                App.logException(e)
            }
            cache.mainThreadExecutor().execute {
                b.switchingCameraProgress.visibility = View.GONE
                captureActivity.tempFile = outputFile
                // Depending on the host's setting, the picture goes either to a preview fragment
                // or straight to processing.
                if (captureActivity.showPicturePreview) {
                    captureActivity.showFragment(
                        CapturePreviewFragment.newInstance(Uri.fromFile(outputFile), false, 0), true
                    )
                } else captureActivity.processCapturedUri(Uri.fromFile(outputFile), false, false)
            }
        }
    }

    private fun onBackClick(view: View) {
        activity?.finish()
    }

    private fun onExpandCollapseClick(view: View) {
        // Toggles between the two resting states; any other state, such as dragging, counts as not
        // expanded and expands.
        if (b.panel.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            b.panel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        } else {
            b.panel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }
    }

    private fun onGalleryClick(view: View) {
        captureActivity.pickMedia()
    }

    override fun onPanelStateChanged(
        panel: View?, previousState: SlidingUpPanelLayout.PanelState,
        newState: SlidingUpPanelLayout.PanelState
    ) {
        // The arrow points up (0°) while dragging or expanded and turns 180° when collapsed; other
        // states leave it as it is.
        if (newState ===
            SlidingUpPanelLayout.PanelState.DRAGGING
        ) {
            b.btnExpandCollapse.rotation = 0f
        } else if (newState ===
            SlidingUpPanelLayout.PanelState.EXPANDED
        ) {
            b.btnExpandCollapse.rotation = 0f
        } else if (newState ===
            SlidingUpPanelLayout.PanelState.COLLAPSED
        ) {
            b.btnExpandCollapse.rotation = 180f
        }
    }

    override fun onPanelSlide(view: View?, v: Float) {}

    fun showCapturedMedia(contentUri: Uri, isVideo: Boolean, orientation: Int) {
        // Videos always go to transcoding. Pictures go either to a preview fragment with the given
        // orientation or straight to processing, following the host's showPicturePreview setting.
        if (isVideo) {
            (activity as CaptureActivity).transcodeVideo(contentUri)
        } else if (captureActivity.showPicturePreview) {
            (activity as CaptureActivity).showFragment(
                CapturePreviewFragment.newInstance(contentUri, true, orientation), true
            )
        } else {
            captureActivity.processCapturedUri(contentUri, false, true)
        }
    }

    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
        // The loader's query includes videos only when the host allows video capture.
        return GalleryLoader.create(requireContext(), captureActivity.videoAllowed)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        onCursorLoaded(loader, data)
    }

    fun onCursorLoaded(loader: Loader<Cursor>, cursor: Cursor?) {
        // A null cursor is ignored, and the adapter keeps whatever cursor it had before.
        if (cursor == null) return
        cursor.moveToFirst()
        adapter.swapCursor(cursor)
    }

    /**
     * Nothing is released on reset, so the adapter keeps its last cursor.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {}

    companion object {
        /**
         * Preference key for the stored flash mode, which holds Camera.Parameters.FLASH_MODE_ON or
         * FLASH_MODE_OFF.
         */
        private const val CAMERA_FLASH_MODE = "camera_flash_mode"
        private const val MAX_DURATION = 10000 // MILLIS
        /**
         * Equal to MAX_DURATION, so the bar reaches full width just as the recorder hits its
         * limit.
         */
        private const val CAPTURE_MILLIS = 10000 // MILLIS
        private const val RECORD_INTERVAL = 100 // MILLIS
    }
}
