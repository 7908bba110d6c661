package app.home

import android.content.Context
import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import androidx.cursoradapter.widget.CursorAdapter
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ProfileBase

class NearProfilesAdapter(private val context: Context, c: Cursor?, DisplayMode: Int) : CursorAdapter(context, c, false) {

    var displayMode = DisplayMode
    private val gson = Gson()
    private var itemWidth = 0

    class ViewHolder {
        var avatar: ImageView? = null
        var onlineView: View? = null
        var certifiedView: View? = null
        var likeView: ImageView? = null
        var usernameView: TextView? = null
        var unreadView: View? = null
    }

    private fun bindProfile(view: View, cursor: Cursor) {
        val viewHolder = view.tag as ViewHolder

        val profile = profileFromCursor(cursor)
        viewHolder.usernameView!!.text = profile.username

        if (profile.unreadMsg > 0) {
            viewHolder.unreadView!!.visibility = View.VISIBLE
        } else {
            viewHolder.unreadView!!.visibility = View.GONE
        }

        when (profile.onlineStatus) {
            0 -> {
                viewHolder.onlineView!!.visibility = View.GONE
            }
            1 -> {
                viewHolder.onlineView!!.visibility = View.VISIBLE
                viewHolder.onlineView!!.setBackgroundResource(R.drawable.online_recently)
            }
            2, 3 -> {
                viewHolder.onlineView!!.visibility = View.VISIBLE
                viewHolder.onlineView!!.setBackgroundResource(R.drawable.online)
            }
        }

        if (profile.isCertified) {
            viewHolder.certifiedView!!.visibility = View.VISIBLE
        }  else {
            viewHolder.certifiedView!!.visibility = View.GONE
        }

        if (profile.isMatch) {
            viewHolder.likeView!!.visibility = View.VISIBLE
            viewHolder.likeView!!.setImageResource(R.drawable.doublecoeur_grille)
        } else if (profile.isLiked) {
            viewHolder.likeView!!.visibility = View.VISIBLE
            viewHolder.likeView!!.setImageResource(R.drawable.coeur_grille)
        } else {
            viewHolder.likeView!!.visibility = View.GONE
        }

        if (profile.hasAvatar()) {
            Picasso.get()
                .load(profile.avatar!!.thumbUrl)
                .fit()
                .into(viewHolder.avatar)
        } else {
            if (profile.gender == "f") {
                Picasso.get()
                    .load(R.drawable.avatar_f)
                    .into(viewHolder.avatar)
            } else if (profile.gender == "m") {
                Picasso.get()
                    .load(R.drawable.avatar_m)
                    .into(viewHolder.avatar)
            } else {
                Picasso.get()
                    .load(R.drawable.transparent)
                    .into(viewHolder.avatar)
            }
        }
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        bindProfile(view, cursor)
    }

    override fun getCount(): Int {
        return cursor?.count ?: 0
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val v = View.inflate(context, R.layout.near_profiles_item, null)
        val viewHolder = ViewHolder()

        viewHolder.avatar = v.findViewById<View>(R.id.imgListUserItem) as ImageView
        viewHolder.onlineView = v.findViewById(R.id.vOnline)
        viewHolder.certifiedView = v.findViewById(R.id.vCertified)
        viewHolder.likeView = v.findViewById<View>(R.id.vLike) as ImageView
        viewHolder.usernameView = v.findViewById<View>(R.id.txtPseudo) as TextView
        viewHolder.unreadView = v.findViewById(R.id.unreadMessageFrame)

        v.layoutParams = AbsListView.LayoutParams(itemWidth, itemWidth)
        v.tag = viewHolder

        bindProfile(v, cursor)
        return v
    }

    override fun getItem(position: Int): ProfileBase {
        cursor.moveToPosition(position)
        return profileFromCursor(cursor)
    }

    // Uses the cached profile when present, otherwise parses the row's JSON and caches it
    fun profileFromCursor (c: Cursor): ProfileBase {
        var ret: ProfileBase
        val profileIdKey = c.getString(c.getColumnIndex("profile_id"))
        val json = c.getString(c.getColumnIndex("json"))
        val app = App

        if (app.hasProfile(profileIdKey)) {
            ret = app.getProfile(profileIdKey)!!
        } else {
            ret = gson.fromJson(json, Profile::class.java)
            app.putProfile(ret)
        }

        ret.unreadMsg = c.getInt(c.getColumnIndex("unread_count"))

        return ret
    }

    fun setItemWidth (width: Int) {
        itemWidth = width
        notifyDataSetChanged()
    }

}
