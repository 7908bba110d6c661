/*
 * Feeds an editable portfolio list, optionally placing the view model's avatar item before the
 * items; the row count comes from the constructor count, not from the size of items.
 */
package app.portfolio.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.EditPortfolioItemBinding
import mobi.zalmerix.smax.entity.PortfolioItem
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel

class PortfolioItemAdapter(
    private val context: Context,
    private val showHeader: Boolean,
    private val count: Int,
    private val viewModel: EditPortfolioViewModel,
    private val isEditable: Boolean
) : RecyclerView.Adapter<PortfolioItemViewHolder>() {

    var items: List<PortfolioItem> = mutableListOf()

    override fun getItemCount(): Int {
        return if (showHeader) {
            count + 1
        } else {
            count
        }
    }

    /**
     * Positions past the end of items give null, which the holder still binds: with a header,
     * count 5 and 3 items, there are 6 rows, position 0 is the avatar, 1 to 3 are items[0] to
     * items[2], and 4 and 5 give null.
     */
    fun getItem(position: Int): PortfolioItem? {
        return if (showHeader && position == 0) {
            viewModel.getAvatarItem()
        } else if (showHeader && position - 1 < items.size) {
            items[position - 1]
        } else if (position < items.size) {
            items[position]
        } else {
            null
        }
    }

    override fun onBindViewHolder(holder: PortfolioItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PortfolioItemViewHolder {
        val inflater = LayoutInflater.from(context)
        val binding = EditPortfolioItemBinding.inflate(inflater, parent, false)
        return PortfolioItemViewHolder(binding, viewModel, isEditable)
    }

}
