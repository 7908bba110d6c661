/*
 * Shows a list of profile ids as rows, each with a checkbox, a username and an avatar. getItem
 * returns the cached profile, or a placeholder carrying the loading text. Uncached ids are
 * gathered in a queue that is handed to the view model for fetching. Checkbox state lives in the
 * view model's selectedPids, which onCheckedChanged updates and getView reads back. Taps on a name
 * or avatar go to openProfile.
 */
package app.ui.blacklist

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Collections
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ProfileBase
import profile.api.AppConfig

class BlacklistAdapter(
    private val app: App,
    private val viewModel: ProfileListViewModel,
    private val api: AppConfig
) :
    BaseAdapter(),
    CompoundButton.OnCheckedChangeListener {
    companion object {
    }

    private val loadingText = app.getString(R.string.loading)
    /**
     * Queue of ids waiting to be fetched, not checked rows. It is the same list instance returned
     * by getSelectedIds and passed to fetchProfiles.
     */
    private val selectedIds =
        Collections.synchronizedList(mutableListOf<String>())

    private var items = arrayListOf<String>()

    /**
     * A fetch is requested only when an add makes the queue size exactly five. For uncached ids a
     * to e, rendering a to d only queues them, and e triggers the fetch. A cached id is dropped
     * from the queue the next time it is rendered.
     */
    override fun getItem(position: Int): ProfileBase {
        val id = items[position]
        var profile = ProfileBase(id, loadingText)

        // Profiles that are not cached yet are queued and fetched in batches of five
        if (App.hasProfile(id)) {
            selectedIds.remove(id)
            // The non-null assertion relies on hasProfile having just returned true for this id.
            profile = App.getProfile(id)!!
        } else if (!selectedIds.contains(id)) {
            selectedIds.add(id)
            if (selectedIds.size == 5) {
                viewModel.fetchProfiles(api, selectedIds)
            }
        }

        return profile
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    fun getSelectedIds(): MutableList<String> {
        return selectedIds
    }

    /**
     * Stores the caller's list itself, without copying it.
     */
    fun setItems(items: ArrayList<String>) {
        this.items = items
    }

    override fun getCount(): Int {
        return this.items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row: LinearLayout = if (convertView == null) {
            View.inflate(app, R.layout.blacklist_item, null) as LinearLayout
        } else convertView as LinearLayout
        val profile = getItem(position)
        // The ids in the tags let the one shared listener tell which row's checkbox changed.
        row.tag = profile.id
        val chkBox = row.findViewById<CheckBox>(R.id.chkRemoveLinkedUser)!!
        chkBox.tag = profile.id
        // The listener is detached while a recycled row is set to its new state. Otherwise setting
        // isChecked would fire onCheckedChanged and change selectedPids for this id.
        chkBox.setOnCheckedChangeListener(null)
        val isChecked = viewModel.selectedPids.contains(profile.id)
        chkBox.isChecked = isChecked
        chkBox.setOnCheckedChangeListener(this)
        val txtUsername: TextView = row.findViewById(R.id.txtLinkedUsername)!!
        txtUsername.text = profile.username
        // The click lambdas read the profile from the view tag, so a recycled row opens the
        // profile it currently shows.
        txtUsername.tag = profile
        txtUsername.setOnClickListener { v: View ->
            viewModel.
            openProfile(v.tag as ProfileBase)
        }

        val userAvatar: ImageView = row.findViewById(R.id.imgLinkedUserAvatar)!!
        userAvatar.tag = profile
        userAvatar.setOnClickListener { v: View ->
            viewModel.
            openProfile(v.tag as ProfileBase)
        }
        profile.displaySmallAvatar(userAvatar)
        return row
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The id is the one getView put in the checkbox tag.
        val pid = buttonView.tag as String
        if (isChecked) {
            viewModel.selectedPids.add(pid)
        } else {
            viewModel.selectedPids.remove(pid)
        }
    }
}
