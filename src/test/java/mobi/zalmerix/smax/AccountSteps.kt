/*
 * Shared steps for tests of a signed-in user's screens: read the server's profile, read a private
 * field by reflection, and open Settings once its view model has loaded.
 */
package mobi.zalmerix.smax

import app.databinding.SettingsActivityBinding
import com.google.gson.JsonObject
import mobi.zalmerix.smax.ui.settings.SettingsActivity
import org.robolectric.Robolectric

/** Steps the tests of a signed-in user's screens share. */

/** The profile as the server shows it to its owner. */
fun serverProfile(id: String): JsonObject = Device(id).call("GET", "").asJsonObject

/** A screen's own member, e.g. its binding. */
@Suppress("UNCHECKED_CAST")
fun <T> Any.member(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

/** Opens Settings as the menu does and waits until it shows the session's profile. */
fun HostTest.openSettings(): Pair<SettingsActivity, SettingsActivityBinding> {
    val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    // The binding is a private field of the activity, read by reflection.
    val binding = settings.member<SettingsActivityBinding>("binding")
    // check throws if the wait gives up, which fails the calling test.
    check(waitFor { binding.viewModel!!.profile != null && binding.viewModel!!.loading.value == false })
    return settings to binding
}

