/*
 * Shows key/value entries as padded, full-width text rows that display each value. setEntries
 * replaces the whole list and redraws it. Each row is built once with the one shared click
 * listener and then rebound for each position.
 */
package pe

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One row per ice-breaker question. Each row's tag is the question id, and a tap goes to the
 * click listener given here.
 */
class InspirationAdapter(
    private val context: Context,
    private val listener: View.OnClickListener
) : RecyclerView.Adapter<InspirationAdapter.ViewHolder>() {

    private var entries: List<Map.Entry<String, String>> = emptyList()

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun setEntries(entries: ArrayList<Map.Entry<String, String>>) {
        // The list is kept by reference, so later changes to the caller's ArrayList show up at the
        // next bind even without a notify.
        this.entries = entries
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val textView = TextView(context)
        // 12 dp is turned into pixels with the screen density, so a density of 3 gives 36 px on
        // every side.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics).toInt()
        textView.setPadding(padding, padding, padding, padding)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.setOnClickListener(listener)
        return ViewHolder(textView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = entries[position]
        holder.textView.tag = entry.key
        holder.textView.text = entry.value
    }

    override fun getItemCount() = entries.size
}
