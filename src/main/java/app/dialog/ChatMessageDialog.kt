package app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.chat.ChatActivity

/**
 * A chat message received while another screen is shown: the sender's name (when the profile is
 * known) and the text. See opens the conversation.
 */
class ChatMessageDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val peerId = args.getString("jid")!!
        val pseudo = App.getProfile(peerId)?.username
        val builder = AlertDialog.Builder(requireContext())
        if (!pseudo.isNullOrEmpty()) builder.setTitle(pseudo)
        return builder.setMessage(args.getString("message"))
            .setPositiveButton(R.string.see) { _, _ ->
                startActivity(ChatActivity.createChatIntent(requireContext(), peerId, pseudo ?: "", false))
            }
            .setNegativeButton(R.string.later, null)
            .create()
    }

    companion object {
        fun newInstance(jid: String, message: String): ChatMessageDialog {
            val dialog = ChatMessageDialog()
            dialog.arguments = Bundle().apply {
                putString("jid", jid)
                putString("message", message)
            }
            return dialog
        }
    }
}
