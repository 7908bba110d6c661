/*
 * Draws a two-thumb range slider and turns touches into a selected sub-range. Thumb positions live
 * as fractions from 0 to 1 in normalizedMin and normalizedMax. The value setters reach them
 * through normalize, touches through drag and the pixel mapping of screenX, and the getters turn
 * them back into T through valueOf. Every writer keeps normalizedMin no greater than
 * normalizedMax, so the thumbs can meet but never cross.
 */
package seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * A seek bar with two thumbs that selects a range [selectedMinValue, selectedMaxValue] inside
 * [absoluteMin, absoluteMax]. The listener hears of a change when a thumb is released, and while
 * it is dragged too when notifyWhileDragging is set. T is Int, Long, Float or Double.
 */
class MinMaxSeekBar<T : Number>(
    private val absoluteMin: T,
    private val absoluteMax: T,
    context: Context
) : View(context) {

    interface OnRangeChangeListener<T : Number> {
        fun onRangeChanged(bar: MinMaxSeekBar<T>?, minValue: T?, maxValue: T?)
    }

    private val density = resources.displayMetrics.density
    private val thumbRadius = 12 * density
    private val lineHeight = 3 * density
    /**
     * Resolves the theme's accent color, following references; a theme without the attribute gets
     * dark gray.
     */
    private val accent = TypedValue().let {
        if (context.theme.resolveAttribute(android.R.attr.colorAccent, it, true)) it.data else Color.DKGRAY
    }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Positions of the thumbs on the bar, from 0 (absoluteMin) to 1 (absoluteMax).
    private var normalizedMin = 0.0
    private var normalizedMax = 1.0
    private var draggedThumb = NONE
    private var notifyWhileDragging = false
    private var listener: OnRangeChangeListener<T>? = null

    var selectedMinValue: T
        get() = valueOf(normalizedMin)
        set(value) {
            // Clamps the new minimum to the current maximum: with the maximum at 0.4, a request
            // that normalizes to 0.7 leaves both thumbs at 0.4.
            normalizedMin = normalize(value).coerceAtMost(normalizedMax)
            invalidate()
        }

    var selectedMaxValue: T
        get() = valueOf(normalizedMax)
        set(value) {
            normalizedMax = normalize(value).coerceAtLeast(normalizedMin)
            invalidate()
        }

    fun setNotifyWhileDragging(flag: Boolean) {
        notifyWhileDragging = flag
    }

    fun setOnRangeSeekBarChangeListener(listener: OnRangeChangeListener<T>?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for just one thumb's height plus padding: with a 24 px radius and 8 px padding
        // above and below, that is 64 px, while the width is whatever the parent's spec offers.
        val height = (2 * thumbRadius).roundToInt() + paddingTop + paddingBottom
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        paint.color = Color.LTGRAY
        canvas.drawRect(screenX(0.0), centerY - lineHeight / 2, screenX(1.0), centerY + lineHeight / 2, paint)
        paint.color = accent
        canvas.drawRect(screenX(normalizedMin), centerY - lineHeight / 2, screenX(normalizedMax), centerY + lineHeight / 2, paint)
        canvas.drawCircle(screenX(normalizedMin), centerY, thumbRadius, paint)
        canvas.drawCircle(screenX(normalizedMax), centerY, thumbRadius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                draggedThumb = thumbAt(event.x)
                // A touch away from both thumbs goes to View's default handling and starts no
                // drag.
                if (draggedThumb == NONE) return super.onTouchEvent(event)
                isPressed = true
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                parent?.requestDisallowInterceptTouchEvent(true)
                drag(event.x)
            }
            MotionEvent.ACTION_MOVE -> if (draggedThumb != NONE) drag(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (draggedThumb != NONE) {
                drag(event.x)
                draggedThumb = NONE
                isPressed = false
                listener?.onRangeChanged(this, selectedMinValue, selectedMaxValue)
            }
        }
        return true
    }

    private fun drag(x: Float) {
        // Maps the touch back into a fraction of the track: with the track from 24 to 376 px, x =
        // 200 gives 0.5, and touches beyond either end clamp to 0 or 1.
        val value = ((x - screenX(0.0)) / (screenX(1.0) - screenX(0.0))).toDouble().coerceIn(0.0, 1.0)
        if (draggedThumb == MIN) normalizedMin = value.coerceAtMost(normalizedMax)
        else normalizedMax = value.coerceAtLeast(normalizedMin)
        invalidate()
        if (notifyWhileDragging) listener?.onRangeChanged(this, selectedMinValue, selectedMaxValue)
    }

    /** The thumb under x (the nearer one when both are), or NONE. */
    private fun thumbAt(x: Float): Int {
        val toMin = abs(x - screenX(normalizedMin))
        val toMax = abs(x - screenX(normalizedMax))
        if (toMin > 2 * thumbRadius && toMax > 2 * thumbRadius) return NONE
        // With the thumbs on top of each other, the one that can still move is taken.
        if (toMin == toMax) return if (normalizedMin >= 1.0) MIN else MAX
        return if (toMin < toMax) MIN else MAX
    }

    /**
     * The track ends sit one thumb radius inside the padding so the thumbs aren't clipped: a 400
     * px wide view without padding and a radius of 24 maps 0 to 24, 1 to 376 and 0.5 to 200.
     */
    private fun screenX(normalized: Double): Float =
        (paddingLeft + thumbRadius + normalized * (width - paddingLeft - paddingRight - 2 * thumbRadius)).toFloat()

    private fun normalize(value: T): Double {
        val span = absoluteMax.toDouble() - absoluteMin.toDouble()
        // A range of zero width maps every value to 0; otherwise, with absoluteMin 10 and
        // absoluteMax 50, 30 gives 0.5 and 60 clamps to 1.
        return if (span == 0.0) 0.0 else ((value.toDouble() - absoluteMin.toDouble()) / span).coerceIn(0.0, 1.0)
    }

    @Suppress("UNCHECKED_CAST")
    private fun valueOf(normalized: Double): T {
        val v = absoluteMin.toDouble() + normalized * (absoluteMax.toDouble() - absoluteMin.toDouble())
        // The result takes absoluteMin's runtime type and rounds for whole types: over 0..100 as
        // Int, 0.333 gives 33.3 and then 33.
        return when (absoluteMin) {
            is Int -> v.roundToInt()
            is Long -> v.roundToLong()
            is Float -> v.toFloat()
            else -> v
        } as T
    }

    private companion object {
        const val NONE = 0
        const val MIN = 1
        const val MAX = 2
    }
}
