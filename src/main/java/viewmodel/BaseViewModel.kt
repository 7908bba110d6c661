/*
 * Gives subclasses lazily injected storage, configuration and preferences, static helpers that
 * bind an image URL and a text style onto views, and a LiveData combine extension.
 */
package viewmodel

import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import profile.api.AppConfig
import com.bumptech.glide.Glide
import database.MessageStorage
import mobi.zalmerix.smax.App
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class BaseViewModel(application: App) :
    AndroidViewModel(application),
    KoinComponent {

    /**
     * Resolved from Koin on first access, not at construction.
     */
    val repository: MessageStorage by inject()
    val affinityRepository: AppConfig by inject()
    val prefs: SharedPreferences by inject()

    companion object {
        @JvmStatic
        fun bindImage(view: ImageView, imageUrl: String?) {
            // Skips null, empty or literal "null" URLs, leaving the view's current image as it is.
            if (!imageUrl.isNullOrEmpty() && imageUrl != "null") {
                Glide.with(view.context).load(Uri.parse(imageUrl))
                    .into(view)
            }
        }

        @JvmStatic
        fun bindTextStyle(v: TextView, style: String) {
            // Only the exact value "bold" sets bold; any other style falls back to normal.
            if (style == "bold") {
                v.setTypeface(null, Typeface.BOLD)
            } else {
                v.setTypeface(null, Typeface.NORMAL)
            }
        }
    }

    // Recomputes block from both sources' current values whenever either one changes.
    fun LiveData<Any>.combine(
        liveData: LiveData<Any>,
        block: (Any?, Any?) -> Any
    ): LiveData<Any> {
        val result = MediatorLiveData<Any>()
        // Both handlers read each source's current value, so block gets null for a source that has
        // not emitted yet.
        result.addSource(this) {
            result.value = block(value, liveData.value)
        }
        result.addSource(liveData) {
            result.value = block(value, liveData.value)
        }
        return result
    }
}
