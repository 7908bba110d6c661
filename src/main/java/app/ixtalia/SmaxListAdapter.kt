/*
 * Shows a list of profiles as rows with avatar, name, age, distance and a date. Clicks on the
 * avatar, the profile area or the chat button pass that row's Profile, kept in the clicked view's
 * tag, to the view model. Selection mode swaps the chat button for a check box. Checked rows live
 * in viewModel.selectedProfiles, keyed by profile id and capped at 50, with a message posted when
 * the cap is hit. Every public mutator calls notifyDataSetChanged so visible rows are rebound.
 */
package app.ixtalia

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile

class SmaxListAdapter(private val context: Context, private val listType: Int, private val viewModel: AffinitiesViewModel) : BaseAdapter(),
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Caches one row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		var rootView: View? = null
		var avatar: RoundedImageView? = null
		var profileLayout: View? = null
		var chatButton: View? = null
		var dateView: TextView? = null
		var usernameView: TextView? = null
		var ageView: TextView? = null
		var distanceView: TextView? = null
		var checkBox: CheckBox? = null
	}

	/**
	 * setProfiles keeps the caller's list itself, so clearProfiles also empties that caller's
	 * list.
	 */
	private var profiles: MutableList<Profile> = ArrayList()

	// 2 shows the selection check boxes instead of the chat button
	private var selectionMode = 1

	init {
		profiles = ArrayList()
		notifyDataSetChanged()
	}

	fun clearProfiles() {
		profiles.clear()
		notifyDataSetChanged()
	}

	override fun getItem(position: Int): Profile {
		return profiles[position]
	}

	override fun getCount(): Int {
		return profiles.size
	}

	/**
	 * The id is just the position, so it does not stay with a profile when the list changes.
	 */
	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		val item = getItem(position)

		val view: View
		if (convertView == null) {
			val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
			view = inflater.inflate(R.layout.affinity_list_item, null)
			val holder = ViewHolder()
			holder.rootView = view
			holder.avatar = view.findViewById<View>(R.id.imgListAvatar) as RoundedImageView
			// Click listeners are attached once per inflated row. They read the Profile from the
			// view tag, which each bind overwrites below, so a recycled row opens its current
			// profile.
			holder.avatar!!.setOnClickListener { viewModel.openProfile(it.tag as Profile) }

			holder.profileLayout = view.findViewById<View>(R.id.llProfile)
			holder.profileLayout?.setOnClickListener { viewModel.openProfile(it.tag as Profile) }

			holder.dateView = view.findViewById<View>(R.id.txtDate) as TextView
			holder.usernameView = view.findViewById<View>(R.id.txtListUsername) as TextView
			holder.ageView = view.findViewById<View>(R.id.txtListAge) as TextView
			holder.distanceView = view.findViewById<View>(R.id.txtListDistance) as TextView
			holder.chatButton = view.findViewById<View>(R.id.btnChatList)
			holder.chatButton?.setOnClickListener { viewModel.openChat(it.tag as Profile) }

			holder.checkBox = view.findViewById<View>(R.id.chkAffinity) as CheckBox
			view.tag = holder
		} else {
			view = convertView
		}
		val viewHolder = view.tag as ViewHolder
		viewHolder.avatar!!.tag = item
		viewHolder.profileLayout!!.tag = item
		viewHolder.chatButton!!.tag = item

		// Status 0 removes the border, 1 uses the recently-online color, and 2 or 3 use the online
		// color.
		when (item.onlineStatus) {
			0 -> viewHolder.avatar!!.borderWidth = 0.toFloat()
			1 -> {
				viewHolder.avatar!!.setBorderWidth(R.dimen.rounded_avatar_border_width)
				viewHolder.avatar!!.borderColor = context.resources.getColor(R.color.online_recently)
			}
			2, 3 -> {
				viewHolder.avatar!!.setBorderWidth(R.dimen.rounded_avatar_border_width)
				viewHolder.avatar!!.borderColor = context.resources.getColor(R.color.online)
			}
		}

		viewHolder.checkBox!!.tag = item
		// The listener is detached while the saved state is restored, so rebinding a recycled row
		// does not fire onCheckedChanged and change the selection map.
		viewHolder.checkBox!!.setOnCheckedChangeListener(null)
		viewHolder.checkBox!!.isChecked = viewModel.selectedProfiles.containsKey(item.id)
		viewHolder.checkBox!!.setOnCheckedChangeListener(this)
		if (selectionMode == 2) {
			viewHolder.checkBox!!.visibility = View.VISIBLE
			viewHolder.chatButton!!.visibility = View.GONE
		} else {
			viewHolder.checkBox!!.visibility = View.GONE
			viewHolder.chatButton!!.visibility = View.VISIBLE
		}

		// For example, "d MMM" formats the day and abbreviated month in the device locale.
		val dateFormat = SimpleDateFormat("d MMM", context.resources.configuration.locale)
		// list type 0 shows the match date, any other the like date
		val date = if (listType == 0) item.matchTs else item.likeTs

		viewHolder.dateView!!.text = dateFormat.format(date)
		item.displaySmallAvatar(viewHolder.avatar!!)
		viewHolder.usernameView!!.text = item.username
		viewHolder.distanceView!!.text = Profile.formatDistance(context.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE), item.distance)
		viewHolder.ageView!!.text = String.format(context.getString(R.string.d_years), item.age)
		return view
	}

	fun selectAll(selected: Boolean) {
		if (selected) {
			for (profile in profiles) {
				// Earlier selections count toward the cap. With 45 already selected and 10 new
				// rows, 5 are added, then the message is posted and the loop stops.
				if (viewModel.selectedProfiles.size == 50) {
					viewModel.messages.postValue(String.format(context.getString(R.string.max_deletable_likes_reached), 
																						 50))
					break
				}
				viewModel.selectedProfiles[profile.id] = profile
			}
		} else {
			viewModel.selectedProfiles.clear()
		}
		// Rebinds rows so that the check boxes match the map.
		notifyDataSetChanged()
	}

	fun setSelectionMode(mode: Int) {
		// Changing mode always drops the current selection.
		viewModel.selectedProfiles.clear()
		selectionMode = mode
		notifyDataSetChanged()
	}

	fun setProfiles(profiles: MutableList<Profile>) {
		this.profiles = profiles
		notifyDataSetChanged()
	}

	override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
		val p = buttonView.tag as Profile
		if (isChecked) {
			if (viewModel.selectedProfiles.size < 50) {
				viewModel.selectedProfiles[p.id] = p
			} else {
				viewModel.messages.postValue(String.format(context.getString(R.string.max_deletable_likes_reached), 
																					 50))
				// Unchecking here calls this method again with false, which removes an id that was
				// never added.
				buttonView.isChecked = false
			}
		} else {
			viewModel.selectedProfiles.remove(p.id)
		}
	}
}
