package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Message or confirmation dialog: an optional title, a message and up to three buttons (positive,
 * negative, neutral; an empty or null label leaves the button out). A button without listener just
 * closes the dialog. The listeners are kept in memory only, so a dialog restored after the process
 * was killed closes on any button.
 */
class ConfirmDialog : DialogFragment() {

    private var okListener: DialogInterface.OnClickListener? = null
    private var cancelListener: DialogInterface.OnClickListener? = null
    private var neutralListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
        args.getString("title").takeUnless { it.isNullOrEmpty() }?.let { builder.setTitle(it) }
        builder.setMessage(args.getString("message"))
        args.getString("positive").takeUnless { it.isNullOrEmpty() }?.let { builder.setPositiveButton(it, okListener) }
        args.getString("negative").takeUnless { it.isNullOrEmpty() }?.let { builder.setNegativeButton(it, cancelListener) }
        args.getString("neutral").takeUnless { it.isNullOrEmpty() }?.let { builder.setNeutralButton(it, neutralListener) }
        return builder.create()
    }

    companion object {
        /** A message with up to two buttons. */
        fun newInstance(
            message: String?, positive: String?, negative: String?,
            ok: DialogInterface.OnClickListener?, cancel: DialogInterface.OnClickListener?,
            isCancelable: Boolean
        ): ConfirmDialog = newInstance("", message, positive, negative, ok, cancel, isCancelable)

        /** A titled message with up to two buttons. */
        fun newInstance(
            title: String?, message: String?, positive: String?, negative: String?,
            ok: DialogInterface.OnClickListener? = null, cancel: DialogInterface.OnClickListener? = null,
            isCancelable: Boolean
        ): ConfirmDialog = create(title, message, positive, negative, ok, cancel, "", null, isCancelable)

        /** A message with up to three buttons, the third one neutral. */
        fun newInstance(
            message: String?, positive: String?, negative: String?,
            ok: DialogInterface.OnClickListener?, cancel: DialogInterface.OnClickListener?,
            neutral: String?, neutralListener: DialogInterface.OnClickListener?,
            isCancelable: Boolean
        ): ConfirmDialog = create("", message, positive, negative, ok, cancel, neutral, neutralListener, isCancelable)

        private fun create(
            title: String?, message: String?, positive: String?, negative: String?,
            ok: DialogInterface.OnClickListener?, cancel: DialogInterface.OnClickListener?,
            neutral: String?, neutralListener: DialogInterface.OnClickListener?,
            isCancelable: Boolean
        ): ConfirmDialog {
            val dialog = ConfirmDialog()
            dialog.arguments = Bundle().apply {
                putString("title", title)
                putString("message", message)
                putString("positive", positive)
                putString("negative", negative)
                putString("neutral", neutral)
            }
            dialog.okListener = ok
            dialog.cancelListener = cancel
            dialog.neutralListener = neutralListener
            dialog.isCancelable = isCancelable
            return dialog
        }
    }
}
