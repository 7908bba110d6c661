/*
 * Supplies the row views for a RecyclerView of portfolio indicators, one per item counted in
 * PortfolioCounts plus one extra leading slot. getItemViewType splits positions into runs by those
 * counts, and onCreateViewHolder inflates the matching picture, video or private layout. Binding
 * only dims every row except selectedPosition.
 */
package app.portfolio

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.entity.PortfolioCounts

class PortfolioIndicatorAdapter(private val context: Context,
                                private val counts: PortfolioCounts): RecyclerView.Adapter<PortfolioViewHolder>() {

    private var selectedPosition = 0
    private var showPrivate = false

    private val photoViewType = 1
    private val videoViewType = 2
    private val privateViewType = 3


    override fun getItemViewType(position: Int): Int {
        return when {
            // Positions 0 to photo.public are photo rows, with the + 1 covering the extra slot.
            // For example, photo.public 2 and video.public 3 give photo rows at 0-2 and video rows
            // at 3-5.
            position < counts.photo.public + 1 -> photoViewType
            position < counts.photo.public + counts.video.public + 1 -> videoViewType
            // While showPrivate is false, every position after the public runs takes the private
            // layout.
            showPrivate && position < counts.getPublicTotal() + counts.photo.private + 1 -> photoViewType
            showPrivate -> videoViewType
            else -> privateViewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): PortfolioViewHolder {

        val inflater = LayoutInflater.from(context)

        val view =  when(type){
            photoViewType -> inflater.inflate(R.layout.media_indicator_picture, parent, false)
            videoViewType -> inflater.inflate(R.layout.media_indicator_video, parent, false)
            else -> inflater.inflate(R.layout.media_indicator_private, parent, false)
        }

        return PortfolioViewHolder(view)
    }

    override fun onBindViewHolder(holder: PortfolioViewHolder, position: Int) {
        updateAlpha(holder, position)
    }

    fun updateAlpha(holder: PortfolioViewHolder, position: Int) {
        if (position == selectedPosition) {
            holder.itemView.alpha = 1f
        } else {
            holder.itemView.alpha = .5f
        }
    }

    /**
     * Only stores the index; rows change alpha when they are rebound or passed to updateAlpha.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getItemCount(): Int {
        return counts.getTotal() + 1
    }
}
