/*
 * Binds chat rows from a Cursor that the adapter owns. swapCursor closes the previous cursor and
 * rebuilds positions, a map from adapter position to cursor row that the unread-only filter
 * narrows. onBindViewHolder moves the cursor to the mapped row and fills the binding, taking the
 * profile from the view model's summaries or building a bare one from the id and pseudo.
 * updateVisibleRange collects the ids of the rows on screen and asks the view model to load their
 * summaries; once they arrive, loadedEvent makes the page rebind the rows with avatars and online
 * state.
 */
package app.chatlist

import android.database.Cursor
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ChatListItemBinding
import com.chauthai.swipereveallayout.SwipeRevealLayout
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ProfileBase

/**
 * Rows of one chat list page, read from a chats cursor (_id, unread_count, last_received,
 * last_msg_quote, last_pseudo). Avatars and online states come from the view model's summaries,
 * fetched for the rows on screen.
 */
class ChatListAdapter(
    private val app: App,
    private val viewModel: ChatListViewModel,
    private var cursor: Cursor?,
    private val swipeListener: SwipeRevealLayout.SwipeListener
) : RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>() {

    private var removalMode = false
    private var unreadOnly = false
    /** Cursor positions of the rows shown, all of them unless only unread chats are shown. */
    private var positions: List<Int> = emptyList()

    class ChatViewHolder(val binding: ChatListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val binding = ChatListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.swipeLayout.setSwipeListener(swipeListener)
        return ChatViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val c = cursor ?: return
        c.moveToPosition(positions[position])
        val id = c.getString(c.getColumnIndexOrThrow("_id"))
        val unread = c.getInt(c.getColumnIndexOrThrow("unread_count"))
        val pseudo = c.getString(c.getColumnIndexOrThrow("last_pseudo")) ?: ""
        // The map is read under its own lock because loadSummaries fills it from a background
        // coroutine. Without a summary, the row gets a fallback ProfileBase built from the id and
        // the last pseudo.
        val profile = synchronized(viewModel.summaries) { viewModel.summaries[id] } ?: ProfileBase(id, pseudo)
        // A summary that has no name also takes the last pseudo, so the name text is never left
        // blank while a pseudo exists.
        if (profile.username.isEmpty()) profile.username = pseudo

        val b = holder.binding
        b.setProfile(profile)
        b.setChatViewModel(viewModel)
        b.nameText.text = profile.username
        b.messageText.text = c.getString(c.getColumnIndexOrThrow("last_msg_quote"))
        // Rounded to whole minutes, e.g. a message received 90 seconds ago shows as one minute
        // ago.
        b.timeText.text = DateUtils.getRelativeTimeSpanString(
            c.getLong(c.getColumnIndexOrThrow("last_received")), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
        )
        b.unreadText.text = unread.toString()
        b.unreadText.visibility = if (unread > 0) View.VISIBLE else View.GONE
        // INVISIBLE, unlike GONE, keeps the dot's space whether or not the profile is online.
        b.onlineImage.visibility = if (profile.isOnline) View.VISIBLE else View.INVISIBLE
        profile.displaySmallAvatar(b.roundedAvatar)
        b.selectCheckBox.visibility = if (removalMode) View.VISIBLE else View.GONE
        b.selectCheckBox.isChecked = viewModel.selectedIds.contains(id)
        // Every clickable part of the row carries the profile as its tag, which the view model's
        // click handlers cast back to ProfileBase.
        for (v in arrayOf(b.avatarImage, b.onlineImage, b.contentFrame, b.rightContainer)) v.tag = profile
        // Runs the pending bindings now, so the row is complete when it is laid out rather than on
        // a later frame.
        b.executePendingBindings()
    }

    override fun getItemCount() = positions.size

    fun swapCursor(newCursor: Cursor) {
        val old = cursor
        cursor = newCursor
        // The adapter owns the cursor it holds. The previous one is closed unless the same cursor
        // is swapped in again, which would otherwise close the cursor still in use.
        if (old != null && old !== newCursor) old.close()
        updatePositions()
    }

    private fun updatePositions() {
        val c = cursor
        val list = ArrayList<Int>()
        if (c != null && !c.isClosed) {
            // Rewinds to before the first row so moveToNext visits every row; e.g. rows with
            // unread counts 0, 3, 0, 1 under the unread filter give positions [1, 3].
            c.moveToPosition(-1)
            while (c.moveToNext()) {
                if (!unreadOnly || c.getInt(c.getColumnIndexOrThrow("unread_count")) > 0) list.add(c.position)
            }
        }
        positions = list
        notifyDataSetChanged()
    }

    /** Fetches the summaries of the rows between first and last. */
    fun updateVisibleRange(first: Int, last: Int) {
        val c = cursor ?: return
        val ids = ArrayList<String>()
        // Clamped to the last shown row so no position past the list is read. With an empty list
        // the range is empty and an empty id list goes on, which loadSummaries drops.
        for (p in first..minOf(last, positions.size - 1)) {
            c.moveToPosition(positions[p])
            ids.add(c.getString(c.getColumnIndexOrThrow("_id")))
        }
        viewModel.loadSummaries(ids)
    }

    fun setSelectedProfile(profileId: String) {
        // Rebinds every row so each check box rereads the view model's selectedIds.
        notifyDataSetChanged()
    }

    fun setRemovalMode(removal: Boolean) {
        removalMode = removal
        notifyDataSetChanged()
    }

    /** Shows only the chats with unread messages while the filter is on. */
    fun onMessageEvent(onlyUnread: Boolean) {
        unreadOnly = onlyUnread
        updatePositions()
    }
}
