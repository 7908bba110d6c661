/*
 * Lists the files in the app's external pictures directory as a three-column grid of square
 * thumbnails, newest first, and passes a tap on to the hosting VideoCaptureActivity. onCreateView
 * reads and filters the directory once and gives the list to the inner adapter, which loads each
 * thumbnail with Glide and wires its click back to onItemClick. The host's videoAllowed flag
 * decides whether .mp4 files are listed, and its showPicturePreview flag decides whether a tapped
 * picture opens a preview fragment or goes straight to processCapturedUri; videos always take the
 * second path.
 */
package af

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import capture.CapturePreviewFragment
import com.bumptech.glide.Glide
import java.io.File
import mobi.zalmerix.smax.ui.VideoCaptureActivity

/**
 * The app's own album: the pictures (and videos, when the host allows them) kept in its pictures
 * directory by earlier captures. A tap previews the item or hands it straight back to the host.
 */
class PrivateGalleryFragment : Fragment() {

    /**
     * Cast on every read, so the fragment only works inside a VideoCaptureActivity; in any other
     * activity the first read throws ClassCastException.
     */
    private val host get() = requireActivity() as VideoCaptureActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // A null directory or listing gives an empty grid; zero-length files never show, and .mp4
        // files show only when the host allows video.
        val files = (dir?.listFiles() ?: arrayOf())
            .filter { it.length() > 0L && (host.videoAllowed || !isVideo(it)) }
            .sortedByDescending { it.lastModified() }
        val list = RecyclerView(requireContext())
        list.layoutManager = GridLayoutManager(requireContext(), COLUMNS)
        list.adapter = AlbumAdapter(files)
        return list
    }

    private fun onItemClick(file: File) {
        val uri = Uri.fromFile(file)
        if (!isVideo(file) && host.showPicturePreview) {
            host.showFragment(CapturePreviewFragment.newInstance(uri, false, 0), true)
        } else {
            host.processCapturedUri(uri, isVideo(file), false)
        }
    }

    /**
     * Decided by the case-sensitive .mp4 suffix alone, so a file named clip.MP4 is treated as a
     * picture.
     */
    private fun isVideo(file: File) = file.name.endsWith(".mp4")

    private inner class AlbumAdapter(private val files: List<File>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Cells are squares a third of the screen width wide, e.g. a 1080 px screen gives 360
            // px cells.
            val size = parent.resources.displayMetrics.widthPixels / COLUMNS
            val image = ImageView(parent.context)
            image.layoutParams = ViewGroup.LayoutParams(size, size)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val file = files[position]
            Glide.with(holder.itemView).load(file).into(holder.itemView as ImageView)
            holder.itemView.setOnClickListener { onItemClick(file) }
        }

        override fun getItemCount() = files.size
    }

    companion object {
        private const val COLUMNS = 3
    }
}
