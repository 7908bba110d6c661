/*
 * Blurs a bitmap for Picasso by shrinking it fourfold and running three rounds of
 * horizontal-then-vertical box blur on its pixel array. Each round passes pixels into buffer and
 * back, so the blurred data always ends in pixels. The small bitmap is returned.
 */
package transformations

import android.content.Context
import android.graphics.Bitmap
import com.squareup.picasso.Transformation
import kotlin.math.max
import kotlin.math.min

/**
 * Picasso transformation that blurs the picture (three box-blur passes, close to a gaussian blur)
 * with the given radius in pixels. The picture is blurred at a quarter of its size, which keeps it
 * fast and blurs as much once it is drawn at full size.
 */
class BlurTransformation(context: Context?, private val radius: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val width = max(1, source.width / SAMPLING)
        val height = max(1, source.height / SAMPLING)
        val small = Bitmap.createScaledBitmap(source, width, height, true)
        val pixels = IntArray(width * height)
        small.getPixels(pixels, 0, width, 0, 0, width, height)
        // The radius shrinks with the picture but stays at least 1: radius 10 gives 2, and radius
        // 2 gives 1.
        val r = max(1, radius / SAMPLING)
        val buffer = IntArray(pixels.size)
        repeat(3) {
            boxBlur(pixels, buffer, width, height, r, horizontal = true)
            boxBlur(buffer, pixels, width, height, r, horizontal = false)
        }
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        // createScaledBitmap can hand back the source itself when the size is unchanged, and the
        // source is recycled on the next line anyway.
        if (small !== source) small.recycle()
        // Picasso expects the source to be recycled when a transformation returns a different
        // bitmap.
        source.recycle()
        return result
    }

    /**
     * The radius is part of the cache key, so pictures blurred by different amounts are cached
     * apart.
     */
    override fun key(): String = "blur(radius=$radius)"

    /** One box-blur pass along rows (horizontal) or columns, from src into dst. */
    private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        for (line in 0 until lines) {
            for (i in 0 until length) {
                var a = 0; var red = 0; var green = 0; var blue = 0
                // The window is clipped at the edges and the divisor follows it: with r = 2,
                // position 0 averages positions 0 to 2, so n = 3.
                val from = max(0, i - r)
                val to = min(length - 1, i + r)
                for (k in from..to) {
                    val p = src[if (horizontal) line * width + k else k * width + line]
                    // Alpha is read with ushr so its top bit isn't sign-extended.
                    a += p ushr 24; red += (p shr 16) and 0xff; green += (p shr 8) and 0xff; blue += p and 0xff
                }
                val n = to - from + 1
                dst[if (horizontal) line * width + i else i * width + line] =
                    ((a / n) shl 24) or ((red / n) shl 16) or ((green / n) shl 8) or (blue / n)
            }
        }
    }

    private companion object {
        const val SAMPLING = 4
    }
}
