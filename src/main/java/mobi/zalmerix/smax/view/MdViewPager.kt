/*
 * A ViewPager that decides, gesture by gesture, whether its parents may intercept touches. With
 * forceRequestDisallowIntercept set, parents are always blocked. Otherwise, on the last page, a
 * gesture that starts inside interceptRect, or a drag to the left of where it started, keeps
 * parents out. removeInterceptOnNextActionUp clears the rect when the current gesture ends.
 */
package mobi.zalmerix.smax.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MdViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    var interceptRect: Rect? = null
    var removeInterceptOnNextActionUp = false
    private var touchInInterceptRect = false
    var originX = 0.0f
    var forceRequestDisallowIntercept = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        if (forceRequestDisallowIntercept) {

            requestDisallowInterceptTouchEvent(true)
            return super.dispatchTouchEvent(ev)

        } else {

            when (ev.action) {

                MotionEvent.ACTION_DOWN -> {

                    // ACTION_DOWN clears the flag, so it must be set after the gesture starts for
                    // it to act on that gesture's ACTION_UP.
                    removeInterceptOnNextActionUp = false
                    touchInInterceptRect =
                            if (currentItem == adapter!!.count - 1 && interceptRect != null) {
                                // rawX and rawY are screen coordinates, so interceptRect must be
                                // given in screen coordinates too.
                                interceptRect!!.contains(ev.rawX.toInt(), ev.rawY.toInt())
                            } else {
                                false
                            }

                    originX = ev.x
                }
                MotionEvent.ACTION_MOVE -> {

                    if (!touchInInterceptRect) {

                        // On the last page, a finger moving left of originX has no page to swipe
                        // to, so parents are blocked from taking the drag.
                        if (currentItem == adapter!!.count - 1 && ev.x < originX) {
                            requestDisallowInterceptTouchEvent(true)
                        } else {
                            // touchInInterceptRect is false here, so parents are allowed to
                            // intercept.
                            requestDisallowInterceptTouchEvent(touchInInterceptRect)
                        }
                    } else {
                        requestDisallowInterceptTouchEvent(touchInInterceptRect)
                    }
                }
                MotionEvent.ACTION_UP -> {

                    if (removeInterceptOnNextActionUp) {
                        interceptRect = null
                        touchInInterceptRect = false
                        removeInterceptOnNextActionUp = false
                    }
                }
            }

            // An IllegalArgumentException from ViewPager's dispatch is swallowed, and the event is
            // reported as not handled.
            return try {

                super.dispatchTouchEvent(ev)

            } catch (e: IllegalArgumentException) {
                false
            }

        }
    }
}
