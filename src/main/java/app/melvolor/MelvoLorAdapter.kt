/*
 * Shows one row per Profile with a checkbox, a username and a small avatar. The checkbox state is
 * read from and written back to the view model's shared selectedIds list, so a recycled row shows
 * the selection of the profile it now holds. Taps on the username or the avatar go to
 * viewModel.openProfile. setProfiles swaps in a new list and triggers a redraw.
 */
package app.melvolor

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.entity.Profile

class MelvoLorAdapter(private val context: Context, private val viewModel: MelvoLorViewModel) : BaseAdapter(), CompoundButton.OnCheckedChangeListener {
    private var profiles: ArrayList<Profile> = ArrayList()

    override fun getCount(): Int {
        return this.profiles.size
    }

    override fun getItem(position: Int): Profile {
        return this.profiles[position]
    }

    override fun getItemId(position: Int): Long {
        // The item id is the hash of the string id widened to Long, so it stays the same for a
        // given profile across list changes.
        return profiles[position].id.hashCode().toLong()
    }

    fun setProfiles(profiles: ArrayList<Profile>) {
        this.profiles = profiles
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Inflate the view
        val view: LinearLayout = convertView as LinearLayout? ?: View.inflate(context, R.layout.authorized_users_item, null) as LinearLayout

        val profile = getItem(position)

        view.tag = profile.id
        val chkRemoveLinkedUser = view.findViewById<CheckBox>(R.id.chkRemoveLinkedUser)!!
        // The profile id set here is what onCheckedChanged reads back to know which id to add or
        // remove.
        chkRemoveLinkedUser.tag = profile.id
        // The listener is detached before isChecked is set so that restoring a recycled row's
        // state does not fire onCheckedChanged and change selectedIds. It is attached again after
        // the state is set.
        chkRemoveLinkedUser.setOnCheckedChangeListener(null)
        chkRemoveLinkedUser.isChecked = viewModel.selectedIds.contains(profile.id)
        chkRemoveLinkedUser.setOnCheckedChangeListener(this)

        val txtUsername = view.findViewById<TextView>(R.id.txtLinkedUsername)!!
        txtUsername.text = profile.username
        // Storing the whole Profile in the tag means a click opens the profile the row holds at
        // click time, not the one it held when the listener was first created.
        txtUsername.tag = profile
        txtUsername.setOnClickListener { viewModel.openProfile(it.tag as Profile) }

        val imgThumb = view.findViewById<ImageView>(R.id.imgLinkedUserAvatar)!!
        imgThumb.tag = profile
        imgThumb.setOnClickListener { viewModel.openProfile(it.tag as Profile) }
        profile.displaySmallAvatar(imgThumb)

        return view
    }

    override fun onCheckedChanged(v: CompoundButton, isChecked: Boolean) {
        // The tag is always the String id set in getView.
        val profileId = v.tag as String
        if (isChecked) viewModel.selectedIds.add(profileId)
        else viewModel.selectedIds.remove(profileId)
    }
}
