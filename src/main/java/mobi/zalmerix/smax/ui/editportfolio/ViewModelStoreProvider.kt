/*
 * Gives ViewModelLazy the activity's own ViewModelStore, so the view model lasts as long as that
 * store does.
 */
package mobi.zalmerix.smax.ui.editportfolio

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
