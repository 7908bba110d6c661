package mobi.zalmerix.smax

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.ApiServer

/**
 * The host's part for the app's tests: the API stand-in on this machine, a device with Play
 * services, and the permissions the app asks for granted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostTest.PlayServices::class], instrumentedPackages = ["com.google.android.gms.common"])
abstract class HostTest {

    @Implements(GoogleApiAvailability::class)
    class PlayServices {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun grantPermissions() {
        shadowOf(app).grantPermissions(
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /** The device plays the app's sounds (Robolectric's player knows no media until told). */
    @Before
    fun playMedia() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }

    /** Android starts the content providers of the manifest with the app (Picasso's context). */
    @Before
    fun startProviders() {
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /** Android hands the screens that bind the app's service (MdService) its binder. */
    @Before
    fun serveBindings() {
        val intent = Intent(app, MdService::class.java)
        val service = Robolectric.buildService(MdService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
    }

    @After
    fun stopApp() {
        stopKoin()
        App.profileSelf = null
    }

    /** Makes this device the one of a profile the server holds, as after a registration. */
    fun signIn(pseudo: String, gender: String = "m"): String {
        val id = server.seedProfile(pseudo, gender, "1990-05-01", 48.85, 2.35)
        app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString("device_uid", server.deviceOf(id).removeSuffix("/android")).commit()
        return id
    }

    /** Runs the main looper until [done] holds; the app's requests run on other threads. */
    fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The next screen [activity] starts, once it does. */
    fun nextScreen(activity: Activity): Intent? {
        var next: Intent? = null
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        return next
    }

    companion object {
        val server: ApiServer = ApiServer.start(0)

        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            App.apiBaseUrl = server.baseUrl()
        }
    }
}
