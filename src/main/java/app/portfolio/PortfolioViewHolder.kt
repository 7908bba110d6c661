/*
 * Holds an inflated indicator row with no bound fields of its own.
 */
package app.portfolio

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PortfolioViewHolder(view: View) : RecyclerView.ViewHolder(view)
