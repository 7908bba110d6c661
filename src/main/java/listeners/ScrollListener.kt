/*
 * Each state change looks up the request manager for context and pauses or resumes it, so the
 * pause covers every load tied to that context, not only this list's.
 */
package listeners

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * Pauses image loading (Glide) while a list is flung and resumes it when the list slows to a drag
 * or stops, so fast scrolls do not start loads for rows that are only passing by.
 */
class ScrollListener(private val context: Context) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val requests = Glide.with(context)
        // Idle and dragging both resume; only settling, the fling, pauses.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) requests.pauseRequests() else requests.resumeRequests()
    }
}
