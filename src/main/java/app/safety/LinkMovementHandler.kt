/*
 * Subclasses supply onLinkClick; onTouchEvent turns a finger lift into a text offset, looks for a
 * URLSpan there, and passes every other event to LinkMovementMethod.
 */
package app.safety

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Movement method for TextViews with links: a tap on a link calls onLinkClick with its URL instead
 * of opening it. Other touches behave as in LinkMovementMethod.
 */
abstract class LinkMovementHandler : LinkMovementMethod() {

    abstract fun onLinkClick(url: String?)

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Moves the touch from view to layout coordinates: padding is removed and the scroll
            // offset added, so a scrolled view still maps to the right text.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            val links = buffer.getSpans(offset, offset, URLSpan::class.java)
            if (links.isNotEmpty()) {
                Selection.removeSelection(buffer)
                onLinkClick(links[0].url)
                // Returning true consumes the lift, so the superclass never opens the link itself.
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
