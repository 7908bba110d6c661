/*
 * Starts the text after the button drawable plus the left padding, so that padding becomes the gap
 * between the circle and the text.
 */
package mobi.zalmerix.smax.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * Radio button whose left padding is counted from the end of its button drawable, so the layouts'
 * padding spaces the text from the circle instead of being covered by it.
 */
class RadioButtonWithPaddingFix @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr) {

    override fun getCompoundPaddingLeft(): Int {
        val button = buttonDrawable ?: return super.getCompoundPaddingLeft()
        // With a 32 px circle and 8 px of left padding, the text starts at 40 px, unless the
        // default offset is already larger.
        return maxOf(super.getCompoundPaddingLeft(), button.intrinsicWidth + paddingLeft)
    }
}
