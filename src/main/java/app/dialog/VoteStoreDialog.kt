package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.Const

/**
 * Asks the user to rate the app in the store. OK opens the store page and stops the launch counter
 * that brings this dialog back (Const.FLD_SHOW_DIALOG_VOTE_FOR set to -1); Later leaves it counting.
 */
class VoteStoreDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.vote_store_text)
            .setPositiveButton(R.string.ok) { _, _ -> openStore() }
            .setNegativeButton(R.string.later, null)
            .create()
    }

    private fun openStore() {
        val context = requireContext()
        context.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putInt(Const.FLD_SHOW_DIALOG_VOTE_FOR, -1).apply()
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.smax_self_url))))
    }
}
