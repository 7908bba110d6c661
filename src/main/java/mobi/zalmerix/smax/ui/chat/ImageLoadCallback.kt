/*
 * Picasso callback that hides the loading view whenever a load ends, but makes the image view
 * visible only on success.
 */
package mobi.zalmerix.smax.ui.chat

import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Callback

class ImageLoadCallback(private val imageView: ImageView, private val loadingView: View) : Callback {
    override fun onSuccess() {
        imageView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
    }

    override fun onError(e: Exception) {
        loadingView.visibility = View.GONE
    }
}
