package mobi.zalmerix.smax.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The frame that wraps the zapping cards; it sizes itself to them as a FrameLayout does. */
class WrappingFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
