/*
 * Shows a full-screen dialog that lists inspiration entries from the chat view model.
 * onCreateDialog builds the layout, records a page view, and sets up a vertical list whose adapter
 * gets this dialog as its click listener. It then observes the loading and inspiration LiveData
 * before asking the view model to load. Each clicked row carries its entry id in the view tag, and
 * onClick looks up the text in the current map.
 */
package mobi.zalmerix.smax.ui.chat

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.safety.SpacingItemDecoration
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.BaseActivity
import pe.InspirationAdapter

/**
 * On a pick, the listener receives the entry's id and text, then the dialog dismisses itself. The
 * view model and listener are kept in memory only, so a dialog restored after the activity was
 * recreated lists nothing and just closes on cancel.
 */
class InspirationDialog(
    private val chatViewModel: ChatViewModel? = null,
    private var listener: InspirationSelectionListener? = null,
) : DialogFragment(), View.OnClickListener {

    /**
     * Created in onCreateDialog; while null, submitEntries has no effect.
     */
    private var adapter: InspirationAdapter? = null

    interface InspirationSelectionListener {
        fun onInspirationPicked(id: String, text: String)
    }

    /**
     * Copies the map entries into a list for the adapter; a null map leaves the shown list
     * unchanged. HashMap order is unspecified, so rows may appear in a different order after each
     * load.
     */
    private fun submitEntries(data: HashMap<String, String>?) {
        if (data != null)
            adapter?.setEntries(ArrayList(data.entries))
    }

    private fun onCancel(view: View?) {
        dismiss()
    }

    /**
     * A null loading value throws.
     */
    private fun setLoadingVisibility(loadingAnim: View, loading: Boolean?) {
        if (loading!!) {
            loadingAnim.visibility = View.VISIBLE
        } else {
            loadingAnim.visibility = View.GONE
        }
    }

    /**
     * Resizes its window to match the parent on every start, so the dialog covers the whole
     * screen.
     */
    class FullScreenDialog(activity: FragmentActivity) : Dialog(activity) {
        override fun onStart() {
            super.onStart()
            window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity: FragmentActivity = requireActivity()
        val dialog: Dialog = FullScreenDialog(activity)

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.inspiration_dialog)

        val btnCancel = dialog.findViewById<View>(R.id.btnCancel)!!
        btnCancel.setOnClickListener { onCancel(it) }

        BaseActivity.trackPageView(
            requireActivity().application, "inspiration", "inspiration"
        )

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        val horizontalMargin = requireContext().resources.getDimensionPixelSize(R.dimen.edit_portfolio_private_picture_spacing)
        recyclerView.addItemDecoration(SpacingItemDecoration(RecyclerView.VERTICAL, horizontalMargin, true))
        adapter = InspirationAdapter(requireContext(), this)
        recyclerView.adapter = adapter

        val loadingAnim = dialog.findViewById<View>(R.id.prg)!!
        // The activity is the lifecycle owner, so these observers stay registered after the dialog
        // is dismissed, until the activity is destroyed.
        chatViewModel?.loading?.observe(requireActivity()) {
            setLoadingVisibility(loadingAnim, it)
        }

        chatViewModel?.inspirationMap?.observe(requireActivity()) {
            submitEntries(it)
        }
        // Called after both observers are attached.
        chatViewModel?.loadInspirations()

        return dialog
    }

    /**
     * An id no longer in the map is ignored, and the dialog stays open.
     */
    override fun onClick(v: View?) {
        val id = v!!.tag as String
        val entries = chatViewModel?.inspirationMap?.value
        if (entries != null && entries.containsKey(id)) {
            val text = entries[id]!!
            listener?.onInspirationPicked(id, text)
            dismiss()
        }
    }
}
