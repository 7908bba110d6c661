/*
 * RecyclerView adapter that shows one MediaStore row per item from the cursor it holds. Binding
 * moves the cursor to the row, reads its id, MIME type and orientation, and builds a video or
 * image content URI from them. Video rows show the video icon and a MediaStore mini thumbnail;
 * image rows load the content URI through Glide. Tapping a row passes the URI, the video flag and
 * the orientation to the fragment's showCapturedMedia. swapCursor replaces the cursor and rebinds
 * every row.
 */
package capture

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.capture.CaptureActivity

class CaptureGalleryAdapter(
    private val activity: CaptureActivity,
    private val fragment: CaptureFragment,
    private var c: Cursor?
) : RecyclerView.Adapter<CaptureGalleryAdapter.GalleryViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val v = LayoutInflater.from(activity).inflate(R.layout.capture_gallery_item, parent, false)
        return GalleryViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: GalleryViewHolder, position: Int) {
        // With no cursor the bind does nothing, and getItemCount already reports 0 in that case.
        val c = this.c ?: return
        c.moveToPosition(position)

        val idIndex = c.getColumnIndex(MediaStore.Files.FileColumns._ID)
        val medId: Long = c.getLong(idIndex)

        val mimeTypeColumn = c.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)
        // The !! throws for a row with a null MIME type.
        val mimeType = c.getString(mimeTypeColumn)!!
        val orientationColumn = c.getColumnIndex("orientation")
        val orientation = c.getInt(orientationColumn)

        var isVideo = false
        var contentUri: Uri
        when {
            mimeType.startsWith("video/") -> {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                isVideo = true
                // Visibility is set on both branches because a recycled holder may still show the
                // icon from a previous row.
                viewHolder.videoIcon.apply {
                    visibility = View.VISIBLE
                }
            }

            else -> {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                viewHolder.videoIcon.apply {
                    visibility = View.GONE
                }
            }
        }

        // Appends the row id to the table URI, so id 42 gives the video or image URI ending in
        // /42.
        contentUri = ContentUris.withAppendedId(contentUri, medId)
        // The listener captures this bind's URI, flag and orientation, so rebinding a recycled
        // holder replaces them.
        viewHolder.layout.setOnClickListener {
            fragment.showCapturedMedia(contentUri, isVideo, orientation)
        }

        if (mimeType.startsWith("video/")) {
            // lastPathSegment is the id just appended, so this parses medId back; getThumbnail
            // runs synchronously on the binding thread.
            val thumbnail = MediaStore.Video.Thumbnails.getThumbnail(fragment.context!!.contentResolver, contentUri.lastPathSegment!!.toLong(), MediaStore.Video.Thumbnails.MINI_KIND, null)
            Glide.with(fragment.context!!).load(thumbnail).into(viewHolder.thumbnail)
        } else {
            Glide.with(fragment.context!!).load(contentUri).into(viewHolder.thumbnail)
        }
    }

    fun swapCursor(acursor: Cursor) {
        c = acursor
        // Every row is rebound, since the new cursor may differ in both count and order.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return c?.count ?: 0
    }

    inner class GalleryViewHolder(val layout: View) : RecyclerView.ViewHolder(layout) {
        val thumbnail: ImageView
        val videoIcon: View

        init {
            thumbnail = layout.findViewById<View>(R.id.img) as ImageView
            // The !! throws at holder creation if the item layout lacks the videoPicto view.
            videoIcon = layout.findViewById<View>(R.id.videoPicto)!!
        }
    }
}
