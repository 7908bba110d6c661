/*
 * create only builds a CursorLoader; the query itself runs when a loader manager starts it, and
 * each call returns a new loader, so the object keeps no state.
 */
package gallery

import android.content.Context
import android.provider.MediaStore
import androidx.loader.content.CursorLoader

/**
 * Loads the device's pictures, and its videos too when allowed, newest first. Each row holds the
 * _id, mime type and orientation the capture gallery strip reads.
 */
object GalleryLoader {
    fun create(context: Context, withVideos: Boolean): CursorLoader {
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            "orientation"
        )
        // Built from constants only, so no selection arguments are passed; withVideos widens it to
        // images OR videos.
        var selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        if (withVideos) {
            selection += " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        }
        // Queries the external volume's files table, which holds more than images and videos,
        // hence the media-type filter.
        return CursorLoader(
            context,
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            null,
            MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
        )
    }
}
