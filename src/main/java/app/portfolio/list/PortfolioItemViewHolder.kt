/*
 * Binds one portfolio cell, which may have no item, tagging its views with the item and the
 * editable flag so code reading those tags can find them.
 */
package app.portfolio.list

import androidx.recyclerview.widget.RecyclerView
import app.databinding.EditPortfolioItemBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.entity.PortfolioItem
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel

class PortfolioItemViewHolder(
    private val binding: EditPortfolioItemBinding,
    private val viewModel: EditPortfolioViewModel,
    private val isEditable: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: PortfolioItem?) {
        binding.item = item
        binding.viewModel = viewModel
        binding.addIcon.tag = isEditable

        item?.let {
            binding.profileImage.setTag(R.id.portfolio_item_tag, it)
            binding.deleteIcon.tag = it
        }

        // Applies the binding immediately instead of on the next frame, so the cell is up to date
        // before bind returns.
        binding.executePendingBindings()
    }

}
