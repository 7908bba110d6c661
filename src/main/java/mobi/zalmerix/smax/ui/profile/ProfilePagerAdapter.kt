/*
 * Supplies a ViewPager2 with one ProfileFragment per row of a Cursor. Each row becomes a
 * ProfileBase through parseProfile, which prefers the App-wide profile cache and otherwise parses
 * the row's json column and caches the result. createFragment then serialises that profile back to
 * JSON for the fragment. No pages exist until swapCursor hands over a non-null cursor.
 */
package mobi.zalmerix.smax.ui.profile

import android.database.Cursor
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.gson.Gson
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ProfileBase

class ProfilePagerAdapter(private val activity: FragmentActivity) :
    FragmentStateAdapter(activity) {

    private val gson = Gson()

    private var cursor: Cursor? = null

    override fun createFragment(position: Int): Fragment {

        // Moves the cursor that getProfileAt also repositions, so each call reads the row it just
        // selected.
        cursor!!.moveToPosition(position)
        return ProfileFragment.newProfileInstance(
            App.gson!!.toJson(parseProfile(cursor!!)),
            "profile",
            0, false
        )
    }


    override fun getItemCount(): Int {
        if (cursor != null) {
            return cursor!!.count
        }

        return 0
    }

    fun getProfileAt(position: Int): ProfileBase? {

        // The cursor must already be set; a closed one yields null instead of reading.
        if (cursor!!.isClosed) {
            return null
        }
        cursor!!.moveToPosition(position)
        return parseProfile(cursor!!)
    }

    fun parseProfile (cur: Cursor): ProfileBase{
        val id = cur.getString(cur.getColumnIndex("profile_id"))
        val json = cur.getString(cur.getColumnIndex("json"))

        val prof:ProfileBase

        // A cached profile wins, so the row's json is ignored for ids already cached.
        if (App.hasProfile(id)){
            prof = App.getProfile(id)!!
        }else{
            prof = gson.fromJson(json, Profile::class.java)
            App.putProfile(prof)
        }
        return prof
    }

    fun swapCursor(cursor: Cursor?) {
        this.cursor = cursor
        if (cursor != null) {
            notifyDataSetChanged()
        }
    }
}
