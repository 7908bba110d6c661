/*
 * Runs an animated drawable only while the view is in a window: it is started when set or attached
 * and stopped when detached, and drawables that are not Animatable are left alone.
 */
package mobi.zalmerix.smax.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** Image view that plays its drawable when it is animated (an animated GIF) while attached. */
class GifImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // A drawable set before attachment is left stopped here and is started later by
        // onAttachedToWindow.
        if (isAttachedToWindow) (drawable as? Animatable)?.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (drawable as? Animatable)?.start()
    }

    override fun onDetachedFromWindow() {
        (drawable as? Animatable)?.stop()
        super.onDetachedFromWindow()
    }
}
