/*
 * Camera preview surface that sizes itself to a chosen preview size and starts the camera preview
 * when its surface changes. setCamera must run first: it stores the camera, picks the preview size
 * from the camera's supported sizes and the screen dimensions, and only then registers this view
 * for surface callbacks. surfaceCreated attaches the camera to the surface, and surfaceChanged
 * stops the preview, applies the stored size, posts startPreview and marks pictures as allowed.
 * onMeasure reports the chosen size with its shorter side as the width. The companion's two
 * helpers choose preview and capture sizes from a camera's size list.
 */
package capture

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import java.io.IOException
import kotlin.math.abs

class CameraPreview(context: Context, var screenWidth: Int, var screenHeight: Int) : SurfaceView(context), SurfaceHolder.Callback, Camera.PreviewCallback {
    private var surfaceHolder: SurfaceHolder? = null

    private var camera: Camera? = null
    private var supportedSizes: List<Camera.Size>? = null
    private var previewSize: Camera.Size? = null
    /**
     * Set to true only in surfaceChanged once the preview is configured; nothing in this class
     * resets it.
     */
    var safeToTakePicture = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        App.log(TAG, "width=$width, height=$height")

        // Before setCamera has picked a size, the view simply takes the sizes offered by the
        // measure specs.
        if (previewSize == null) {
            setMeasuredDimension(width, height)
        } else {
            // Camera sizes are usually landscape, so the sides are swapped to report a portrait
            // size: a 1920x1080 preview is measured as 1080x1920.
            if (previewSize!!.width > previewSize!!.height) {
                setMeasuredDimension(previewSize!!.height, previewSize!!.width)
            } else {
                setMeasuredDimension(previewSize!!.width, previewSize!!.height)
            }
        }
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
    }

    /**
     * The preview size is computed once here from screenWidth and screenHeight; changing those
     * later does not pick a new size.
     */
    fun setCamera(camera: Camera) {
        this.camera = camera
        supportedSizes = this.camera!!.parameters.supportedPreviewSizes
        previewSize = getOptimalPreviewSize(supportedSizes, screenWidth, screenHeight)

        surfaceHolder = holder
        // Registering the callback here means surfaceCreated and surfaceChanged, which dereference
        // camera with !!, only arrive after a camera has been set.
        surfaceHolder!!.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        App.log("CapturePreview", "surfaceCreated")
        try {
            // A failure is only logged, so the preview stays unattached until surfaceChanged calls
            // setPreviewDisplay again.
            camera!!.setPreviewDisplay(holder)
        } catch (e: IOException) {
            App.log(TAG, "Error setting camera preview: ${e.message}")
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Important: Call startPreview() to start updating the preview
        // surface. Preview must be started before you can take a picture.
        if (surfaceHolder!!.surface == null) {
            // preview surface does not exist
            return
        }

        // stop preview before making changes
        try {
            camera!!.stopPreview()
        } catch (e: Exception) {
            App.logException(e)
        }

        // start preview with new settings
        try {
            camera!!.setPreviewDisplay(surfaceHolder)

            val parameters = camera!!.parameters
            // previewSize comes from setCamera and is null only when the camera reported no
            // supported sizes.
            parameters.setPreviewSize(previewSize!!.width, previewSize!!.height)
            camera!!.parameters = parameters

            camera!!.setPreviewCallback(this)

            // Important: Call startPreview() to start updating the preview surface.
            handler.post {
                try {
                    camera!!.startPreview()
                } catch (e: RuntimeException) {
                    App.logException(e)
                }
            }

            // Set right after posting, so it becomes true before the posted startPreview has run.
            safeToTakePicture = true
        } catch (e: Exception) {
            App.log(TAG, "Error starting camera preview: ${e.message}")
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    companion object {
        private val TAG = "CapturePreviewView"

        /**
         * Treats the target as landscape and each camera size as shorter side W by longer side H.
         * An exact match of both sides returns at once; otherwise, among sizes whose ratio is
         * within 0.4 of the target, the one whose H is closest to h1 wins. Example: a 1080x1920
         * screen gives w=1920, h=1080, ratio 1.78; a 1920x1080 size matches exactly, while
         * 1280x720 (ratio 1.78) would score |1280-1920| = 640. Returns null for a null list; an
         * empty list leaves optimalSize null, and the final log's !! throws.
         */
        fun getOptimalPreviewSize(sizes: List<Camera.Size>?, w1: Int, h1: Int): Camera.Size? {
            var w: Int
            var h: Int
            if (w1 < h1) {
                w = h1
                h = w1
            } else {
                w = w1
                h = h1
            }

            App.log(TAG, "getOptimalPreviewSize for ${h}x$w")

            val ASPECT_TOLERANCE = 0.4
            val targetRatio = w.toDouble() / h
            App.log(TAG, "targetRatio $targetRatio")

            if (sizes == null) return null

            var optimalSize: Camera.Size? = null
            var minDiff = Double.MAX_VALUE

            // Uses the unswapped h1, so for a portrait 1080x1920 input the target is 1920,
            // compared against each size's longer side.
            val targetHeight = h1

            // Try to find an size match aspect ratio and size
            for (size in sizes) {
                var W = size.width
                var H = size.height

                if (W > H) {
                    val a = W
                    W = H
                    H = a
                }

                // Because both sides are normalised, a size matches whichever way the caller
                // passed width and height.
                if (W == h && H == w) {
                    return size
                }

                val ratio = H.toDouble() / W

                App.log(TAG, "getOptimalPreviewSize size ${W}x$H ratio $ratio")
                if (abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue

                if (abs(H - targetHeight) < minDiff) {
                    optimalSize = size
                    minDiff = abs(H - targetHeight).toDouble()
                }
            }

            // Cannot find the one match the aspect ratio, ignore the requirement
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE
                for (size in sizes) {
                    // The fallback compares the raw size.height, not the normalised longer side,
                    // and ignores the ratio entirely.
                    if (abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size
                        minDiff = abs(size.height - targetHeight).toDouble()
                    }
                }
            }

            App.log(TAG, "getOptimalPreviewSize found ${optimalSize!!.width}x${optimalSize.height}")
            return optimalSize
        }

        /**
         * Each size's ratio is longer over shorter side, and width is its shorter side. The first
         * size whose shorter side equals w is taken at once. Otherwise the in-tolerance size with
         * the largest raw height wins, provided its shorter side is below the
         * max_video_resolution_width resource. Example: w=720, h=1280 gives target 1.78; 1280x720
         * has shorter side 720 and returns immediately, while 1920x1080 (ratio 1.78) would qualify
         * only if 1080 is below that limit.
         */
        fun getOptimalCaptureSize(context: Context, sizes: List<Camera.Size>?, w: Int, h: Int, logHint: String): Camera.Size? {
            var ASPECT_TOLERANCE = 0.2
            val targetRatio = h.toDouble() / w

            App.log("Capture$logHint", String.format("targetRatio for: %dx%d", w, h))
            App.log("Capture$logHint", String.format("targetRatio: %f", targetRatio))

            if (sizes == null) return null

            var optimalSize: Camera.Size? = null
            // Starting at 0 lets the first size that passes both checks be taken.
            var minHeight = 0

            // Try to find an size match aspect ratio and size
            for (size in sizes) {
                var width = size.width
                var ratio: Double
                if (size.width > size.height) {
                    width = size.height
                    ratio = size.width.toDouble() / size.height
                } else {
                    ratio = size.height.toDouble() / size.width
                }

                App.log("Capture$logHint", String.format("size: %dx%d ratio: %f", size.width, size.height, ratio))

                if (width == w) {
                    optimalSize = size
                    break
                }
                if (abs(ratio - targetRatio) < ASPECT_TOLERANCE) {
                    if (size.height > minHeight && width < context.resources.getInteger(R.integer.max_video_resolution_width)) {
                        optimalSize = size
                        minHeight = size.height
                    }
                }
            }

            // Cannot find the one match the aspect ratio.
            // Ignore the requirement.
            if (optimalSize == null) {
                // The fallback keeps the tallest raw height and ignores the resolution limit as
                // well as the ratio.
                var maxHeight = 0
                for (size in sizes) {
                    if (size.height > maxHeight) {
                        optimalSize = size
                        maxHeight = size.height
                    }
                }
            }

            App.log("Capture$logHint", String.format("getOptimalCaptureSize(): %dx%d", optimalSize!!.width, optimalSize.height))
            return optimalSize
        }
    }
}
