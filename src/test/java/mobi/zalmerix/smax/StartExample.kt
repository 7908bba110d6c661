/*
 * Does only the host setup: grants permissions and starts an ApiServer on the fixed port the app's
 * api_base_url setting names. It then runs Launch and prints the class of the first screen Launch
 * starts, or Launch's own class if none starts within 30 s. Unlike HostTest, it neither sets
 * App.apiBaseUrl nor binds MdService.
 */
package mobi.zalmerix.smax

import android.Manifest
import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.ApiServer

/**
 * The start (README): does the host's part and no more: a device with Play services and the
 * permissions granted; the API stand-in on 127.0.0.1:8080, where the app's setting api_base_url
 * points; prosody already running. Starts Launch, lets it run and prints which screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostTest.PlayServices::class], instrumentedPackages = ["com.google.android.gms.common"])
class StartExample {

    @Test
    fun start() {
        // A fixed port instead of 0, because the app reaches the server only through its
        // configured URL.
        val server = ApiServer.start(8080)
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val launch = Robolectric.buildActivity(Launch::class.java).setup().get()
            var shown = launch.javaClass.name
            val end = System.currentTimeMillis() + 30000
            // Each pass advances the main looper by 100 ms without sleeping; the loop ends at the
            // first started activity or after 30 s.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                val next = shadowOf(launch).nextStartedActivity
                if (next != null) {
                    shown = next.component!!.className
                    break
                }
            }
            println("Screen shown: $shown")
        } finally {
            // Stops the server even when a step throws, freeing the port for the next run.
            server.stop()
        }
    }
}
