package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A list of choices under an optional title; the listener gets the index of the chosen item and
 * the dialog closes.
 */
class ListDialog : DialogFragment() {

    private var listener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
        args.getString("title").takeUnless { it.isNullOrEmpty() }?.let { builder.setTitle(it) }
        builder.setItems(args.getStringArray("items")) { dialog, which ->
            listener?.onClick(dialog, which)
            dialog.dismiss()
        }
        return builder.create()
    }

    companion object {
        fun newInstance(title: String?, items: Array<String>, listener: DialogInterface.OnClickListener?): ListDialog {
            val dialog = ListDialog()
            dialog.arguments = Bundle().apply {
                putString("title", title)
                putStringArray("items", items)
            }
            dialog.listener = listener
            return dialog
        }
    }
}
