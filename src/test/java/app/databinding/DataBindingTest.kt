/*
 * Inflates the home layout's binding by hand, attaches a HomeViewModel and checks that a value set
 * on its countText reaches the bound text view.
 */
package app.databinding

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.home.HomeViewModel
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.HostTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** A data-bound layout inflates through DataBindingUtil into its binding and shows its view model's values. */
class DataBindingTest : HostTest() {

    @Test
    fun theHomeHeaderShowsItsViewModelsCount() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val binding = DataBindingUtil.inflate<HomeFragmentBinding>(
            LayoutInflater.from(activity), R.layout.home_fragment, null, false
        )
        val viewModel = HomeViewModel(app)
        binding.viewModel = viewModel
        // Without a lifecycle owner, the binding doesn't observe LiveData, so the later value
        // would never show.
        binding.lifecycleOwner = activity
        viewModel.countText.value = "99+"
        // Applies the pending bindings now, so the assertion sees the new text.
        binding.executePendingBindings()
        assertEquals("99+", binding.textView2.text.toString())
    }
}
