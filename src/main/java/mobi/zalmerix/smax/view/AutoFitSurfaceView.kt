/*
 * A SurfaceView that sizes itself to a stored aspect ratio. When aspectRatio is 0 it takes the
 * sizes from the measure specs as they are. Otherwise it keeps one spec dimension and enlarges the
 * other, so the view covers the available area and may overflow it.
 */
package mobi.zalmerix.smax.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceView
import android.view.View
import kotlin.math.roundToInt

class AutoFitSurfaceView(context: Context, attributes: AttributeSet?, defStyle: Int)
    : SurfaceView(context, attributes, defStyle) {

    private var aspectRatio = 0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        if (aspectRatio == 0f) {

            setMeasuredDimension(width, height)

        } else {

            var newWidth: Int
            var newHeight: Int

            // The ratio is inverted in portrait. For example, a ratio of 4/3 becomes 0.75 when
            // width 1080 is less than height 1920.
            val actualRatio = if (width > height) aspectRatio else 1f / aspectRatio

            // With 1080x1920 and 0.75, 1080 < 1440, so the height stays 1920 and the width becomes
            // 1440, wider than the space offered.
            if (width < height * actualRatio) {

                newHeight = height
                newWidth = (height * actualRatio).roundToInt()

            } else {
                newWidth = width
                newHeight = (width / actualRatio).roundToInt()
            }

            Log.d(TAG, "Measured dimensions set: " + newWidth + " x " + newHeight)
            setMeasuredDimension(newWidth, newHeight)
        }

    }

    companion object {
        private val TAG = AutoFitSurfaceView::class.java.simpleName
    }
}
