/*
 * Shows a full-width dialog with no title and a text field limited to 150 characters, prefilled
 * from the description in App.profileSelf when one is set. Touching outside cancels without
 * calling the listener. The button trims the text, hands it to the optional listener and dismisses
 * the dialog. onCreateDialog must run before onClick, because it sets the edit field that onClick
 * reads.
 */
package editprofile

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App

/**
 * Dialog shown to user to enter his self description. The listener is kept in memory only, so a
 * dialog restored after the activity was recreated just closes on its button.
 */
class DescriptionDialog(private val listener: DescriptionListener? = null) : DialogFragment(), View.OnClickListener {
    private var descriptionView: EditText? = null

    /**
     * A plain dialog wraps its content width, so onStart resets the window layout once the window
     * exists. This stretches the dialog to the screen width while its height still follows the
     * content.
     */
    class FullWidthDialog(activity: FragmentActivity) : Dialog(activity) {
        override fun onStart() {
            super.onStart()
            window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = this.activity!!
        val describeDialog = FullWidthDialog(activity)
        // Must come before setContentView, since window features can no longer be requested once
        // content is set.
        describeDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        describeDialog.setContentView(R.layout.edit_description_dialog)

        (describeDialog.findViewById<View>(R.id.textDescribeYourself) as TextView).text = HtmlCompat.fromHtml(getString(R.string.describe_yourself), 0)
        descriptionView = describeDialog.findViewById<View>(R.id.edtDialogDescr) as EditText

        descriptionView!!.setHorizontallyScrolling(false)

        val maxLen = 150
        // The new array replaces any filters set in the layout, so the LengthFilter is the only
        // limit. It cuts off typed or pasted text beyond 150 characters.
        val editFilters = arrayOfNulls<InputFilter>(1)
        editFilters[0] = InputFilter.LengthFilter(maxLen)
        descriptionView!!.filters = editFilters

        describeDialog.setCanceledOnTouchOutside(true)
        // Asks for the soft keyboard to be shown as soon as the dialog opens, so the user can type
        // right away.
        describeDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        describeDialog.findViewById<View>(R.id.btnDialogDescr)!!.setOnClickListener(this)

        // restore description
        if (App.profileSelf!!.description != null) {
            descriptionView!!.setText(App.profileSelf!!.description)
        }

        return describeDialog
    }

    /**
     * Description entered.
     */
    override fun onClick(v: View) {
        // The trim drops leading and trailing characters at or below the space code, control
        // characters included, so "  hi\n" is submitted as "hi". Without a listener the text is
        // discarded.
        listener?.onTextSubmitted(descriptionView!!.editableText.toString().trim { it <= ' ' })
        dismiss()
    }

    /**
     * Listener to be notified of the description text.
     */
    interface DescriptionListener {
        fun onTextSubmitted(text: String)
    }

    companion object
}
