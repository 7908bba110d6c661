/*
 * Drives MdService through a real binding, with fused location replaced by a proxy the test
 * controls. FusedLocation keeps the callbacks the app registers, and moveTo feeds them a fix.
 * serverPlace reads the profile back to see whether a position was uploaded. The chat test unbinds
 * and rebinds the service to check that a quick rebind keeps the chat up and the last unbind takes
 * it down. The @After step clears the static fix and callbacks so they don't carry into the next
 * test.
 */
package mobi.zalmerix.smax

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.os.IBinder
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonParser
import java.lang.reflect.Proxy
import message.CallSignaling
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The background service, while screens are bound to it, sends the device's new positions
 * to the server and keeps the chat presence; it goes offline once no screen is bound.
 */
@Config(shadows = [PresenceTest.FusedLocation::class], instrumentedPackages = ["com.google.android.gms.location"])
class PresenceTest : HostTest() {

    /** The device's fused location (Play services): its last fix, and the updates the app asked for. */
    @Implements(LocationServices::class)
    class FusedLocation {
        companion object {
            /**
             * Static, so every proxy handed out shares the same last fix and callback list.
             */
            var last: Location? = null
            val callbacks = ArrayList<LocationCallback>()

            @JvmStatic
            @Implementation
            fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
                Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader,
                    arrayOf(FusedLocationProviderClient::class.java)) { _, method, args ->
                    when (method.name) {
                        "getLastLocation" -> Tasks.forResult(last)
                        "requestLocationUpdates" -> Tasks.forResult(null).also { callbacks.add(args!!.filterIsInstance<LocationCallback>().single()) }
                        "removeLocationUpdates" -> Tasks.forResult(null).also { callbacks.remove(args!![0]) }
                        "toString" -> "fused location"
                        else -> throw UnsupportedOperationException(method.name)
                    }
                } as FusedLocationProviderClient

            /** The device moves: the app's location updates get the new fix. */
            fun moveTo(latitude: Double, longitude: Double) {
                val fix = Location("fused").apply { this.latitude = latitude; this.longitude = longitude }
                // Iterates over a copy, so a callback that adds or removes updates while it runs
                // doesn't break the loop.
                callbacks.toList().forEach { it.onLocationResult(LocationResult.create(listOf(fix))) }
            }
        }
    }

    @After
    fun forgetLocation() {
        FusedLocation.last = null
        FusedLocation.callbacks.clear()
    }

    /** The service as the screens get it when they bind to it. */
    private fun boundService(): MdService {
        var service: MdService? = null
        app.bindService(Intent(app, MdService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                // Called on the main looper, so the waitFor below must idle it before the
                // reference is set.
                service = (binder as MdService.LocalBinder).getService()
            }
            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        assertTrue(waitFor { service != null })
        return service!!
    }

    /** Launch opens the session of a profile living in Paris. */
    private fun openSession(): String {
        val id = signIn("Alice", "f")
        // The intent is ignored: only the session Launch opens is needed.
        nextScreen(Robolectric.buildActivity(Launch::class.java).setup().get())
        return id
    }

    private fun serverPlace(id: String): Pair<Double, Double> {
        // Reads the profile as its own device and returns the latitude and longitude of its
        // location object.
        val body = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "profiles/$id")
            .header("Authorization", Credentials.basic(server.deviceOf(id), "")).build()).execute().use { it.body!!.string() }
        val location = JsonParser.parseString(body).asJsonObject["location"].asJsonObject
        return location["latitude"].asDouble to location["longitude"].asDouble
    }

    @Test
    fun aNewPositionGoesToTheServerAtMostOnceInTwoMinutes() {
        val id = openSession()
        boundService()

        FusedLocation.moveTo(45.76, 4.83)
        // The first fix must reach the server; the loop polls until the stored place matches
        // exactly.
        assertTrue(waitFor { serverPlace(id) == (45.76 to 4.83) })
        assertEquals(45.76, App.location!!.latitude, 0.0)

        // A second fix within two minutes is kept on the device only.
        FusedLocation.moveTo(43.30, 5.37)
        assertEquals(43.30, App.location!!.latitude, 0.0)
        // 1.5 s is well inside two minutes. The server still holding the first place shows that
        // the second fix stayed on the device.
        Thread.sleep(1500)
        assertEquals(45.76 to 4.83, serverPlace(id))
    }

    @Test
    fun theChatStaysOnlineBetweenScreensAndGoesOfflineWhenNoneIsBound() {
        openSession()
        val service = boundService()
        val chat: CallSignaling = KoinJavaComponent.get(CallSignaling::class.java)
        chat.connect(App.profileSelf!!.chatCredentials!!)
        val intent = Intent(app, MdService::class.java)

        // One screen leaves and the next binds within the delay.
        service.onUnbind(intent)
        service.onRebind(intent)
        Thread.sleep(3000)
        assertTrue(chat.isConnected)

        service.onUnbind(intent)
        // After the last unbind, the chat must drop within waitFor's time, the token must be
        // marked consumed and App must report offline.
        assertTrue(waitFor { !chat.isConnected })
        assertTrue(App.profileSelf!!.chatCredentials!!.isTokenConsumed)
        assertFalse(App.isOnline)
    }
}
