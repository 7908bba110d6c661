package app.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A date picker opened on the date "year-month-day" (month zero-based, as Calendar and
 * OnDateSetListener count it); the chosen date goes to the listener set with setDateSetListener.
 */
class DatePickerFragment : DialogFragment() {

    private var listener: DatePickerDialog.OnDateSetListener? = null

    fun setDateSetListener(listener: DatePickerDialog.OnDateSetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val today = Calendar.getInstance()
        val parts = args.getString("date").orEmpty().split('-').map { it.toIntOrNull() }
        val year = parts.getOrNull(0) ?: today.get(Calendar.YEAR)
        val month = parts.getOrNull(1) ?: today.get(Calendar.MONTH)
        val day = parts.getOrNull(2) ?: today.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(requireContext(), { view, y, m, d -> listener?.onDateSet(view, y, m, d) }, year, month, day)
        args.getString("title").takeUnless { it.isNullOrEmpty() }?.let { dialog.setTitle(it) }
        return dialog
    }

    companion object {
        fun newInstance(title: String?, date: String): DatePickerFragment {
            val fragment = DatePickerFragment()
            fragment.arguments = Bundle().apply {
                putString("title", title)
                putString("date", date)
            }
            return fragment
        }
    }
}
