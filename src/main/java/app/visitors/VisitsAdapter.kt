/*
 * Binds a list of Visitor records to the rows of the visits list and sends row taps back to
 * VisitsPresenter. setVisitors swaps in the list the adapter displays and triggers a full rebind.
 * onBindViewHolder then fills the avatar, name, age, distance and visit date for one position and
 * tags the clickable views with that visitor. Click listeners are attached once per holder in
 * onCreateViewHolder and read the visitor from the tapped view's tag, so they act on whatever the
 * holder was last bound to.
 */
package app.visitors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import app.safety.DimensionUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.entity.Visitor

class VisitsAdapter(
    private val context: Context,
    private val viewModel: VisitsPresenter
) : RecyclerView.Adapter<VisitsAdapter.ViewHolder>() {

    /**
     * Looks up each child view once, when the row is created. The !! makes a layout that lacks any
     * of these ids fail at construction rather than during binding.
     */
    class ViewHolder(private val container: View) : RecyclerView.ViewHolder(container) {

        val avatarView: RoundedImageView = container.findViewById<RoundedImageView>(R.id.imgListAvatar)!!
        val usernameView: TextView = container.findViewById<TextView>(R.id.txtListUsername)!!
        val ageView: TextView = container.findViewById<TextView>(R.id.txtListAge)!!
        val distanceView: TextView = container.findViewById<TextView>(R.id.txtListDistance)!!
        val chatButton: View = container.findViewById<View>(R.id.btnChatList)!!
        val profileLayout: View = container.findViewById<View>(R.id.llProfile)!!
        val dateView: TextView = container.findViewById<TextView>(R.id.txtDate)!!
    }

    /**
     * Starts empty, so getItemCount returns 0 until setVisitors is called. Within this adapter the
     * list is only replaced as a whole, never edited in place.
     */
    private var visitors: MutableList<Visitor> = mutableListOf()
    /**
     * Built once from the device configuration's locale. With the pattern "d MMM", a visit on 5
     * March renders as "5 Mar" in an English locale.
     */
    private val dateFormat =
        SimpleDateFormat("d MMM", context.getResources().getConfiguration().locale)

    fun onProfileClicked(view: View) {

        val clicked = view.getTag() as ProfileBase
        viewModel.openProfile(clicked)
    }

    /**
     * Same action as onProfileClicked, but bound to the row layout instead of the avatar. The tag
     * is the Visitor set in bindVisitor.
     */
    fun onProfileRowClicked(view: View) {

        val clicked = view.getTag() as ProfileBase
        viewModel.openProfile(clicked)
    }

    fun onChatClicked(view: View) {

        val clicked = view.getTag() as ProfileBase
        viewModel.openChat(clicked)

    }

    /**
     * Fills one recycled holder from visitors[position]. Every view is overwritten on each call,
     * so nothing carries over from the row the holder showed before.
     */
    fun bindVisitor(viewHolder: ViewHolder, position: Int) {

        val visitor = visitors[position]
        val isFemale = "f" == visitor.gender

        // Without an avatar, any Picasso load still pending for this recycled view is cancelled
        // first, so it cannot later replace the gender placeholder.
        if (visitor.avatar == null) {
            Picasso.get().cancelRequest(viewHolder.avatarView)
            if (isFemale) {
                viewHolder.avatarView.setImageResource(R.drawable.avatar_f)
            } else {
                viewHolder.avatarView.setImageResource(R.drawable.avatar_m)
            }
        } else {
            Picasso.get().load(visitor.avatar!!.thumbUrl).into(viewHolder.avatarView)
        }

        viewHolder.usernameView.setText(visitor.username)
        val agesString: String = context.getString(R.string.d_years)
        viewHolder.ageView.setText(String.format(agesString, visitor.age))
        viewHolder.distanceView.text = Profile.formatDistance(
            context.getSharedPreferences(
                App.PREFS_NAME,
                Context.MODE_PRIVATE
            ), visitor.distance
        )
        viewHolder.dateView.text = dateFormat.format(visitor.visitTs)

        // The click handlers cast these tags back to ProfileBase. They must be refreshed on every
        // bind because the listeners are attached only once per holder.
        viewHolder.avatarView.tag = visitor
        viewHolder.profileLayout.tag = visitor
        viewHolder.chatButton.tag = visitor

        // isOnline sets a provisional border width. The onlineStatus switch below overrides it for
        // statuses 0 to 3; this width survives only for other status values.
        if (visitor.isOnline) {

            viewHolder.avatarView.setBorderWidth(
                DimensionUtils.dpToPx(
                    context,
                    3
                ).toFloat()
            )
        } else {
            viewHolder.avatarView.setBorderWidth(0f)
        }
        // Statuses 1 and 2 or 3 differ only in border colour. Their width comes from the shared
        // dimension resource rather than the 3 dp used above.
        when (visitor.onlineStatus) {
            0 ->  // offline
                viewHolder.avatarView.setBorderWidth(0f)
            1 ->  // online recently
            {
                viewHolder.avatarView.setBorderWidth(context.resources.getDimension(R.dimen.rounded_avatar_border_width))
                viewHolder.avatarView.setBorderColor(context.resources.getColor(R.color.online_recently))
            }
            2,3 ->  // online
            {
                viewHolder.avatarView.setBorderWidth(context.resources.getDimension(R.dimen.rounded_avatar_border_width))
                viewHolder.avatarView.setBorderColor(context.resources.getColor(R.color.online))
            }
            else -> {}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(R.layout.visits_list_item, parent, false)
        // Replaces the params that inflate produced, so the row spans the parent's width and wraps
        // its content height.
        itemView.layoutParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        )
        val viewHolder = ViewHolder(itemView)
        viewHolder.avatarView.setOnClickListener { view -> onProfileClicked(view) }
        viewHolder.profileLayout.setOnClickListener { view -> onProfileRowClicked(view) }
        viewHolder.chatButton.setOnClickListener { view -> onChatClicked(view) }
        return viewHolder
    }

    override fun getItemCount() = visitors.size

    /**
     * Keeps the caller's list object itself, then redraws all rows. There is no diffing, so any
     * change costs a full rebind.
     */
    public fun setVisitors(visitors: MutableList<Visitor>) {
        this.visitors = visitors
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindVisitor(holder, position)
    }
}
