/*
 * Base class for the app's Robolectric tests. It starts one ApiServer for the run, points App at
 * it before each class, and reports Play services as available. Before each test it grants
 * permissions, makes media decodable, creates the Picasso provider and registers MdService's
 * binder. After each test it disconnects the chat clients it made, ends every live screen,
 * destroys the service, stops Koin and clears App's statics and the default EventBus. Its helpers
 * sign devices in, build other profiles' API and chat clients, and poll the main looper until a
 * condition holds.
 */
package mobi.zalmerix.smax

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.squareup.picasso.PicassoProvider
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.GsonBuilder
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import message.CallSignaling
import mobi.zalmerix.smax.entity.ProfileSelf
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import profile.api.AppConfig
import profile.api.ProfileApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.server.ApiServer

/**
 * The host's part for the app's tests: the API stand-in on this machine, a device with Play
 * services, and the permissions the app asks for granted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostTest.PlayServices::class], instrumentedPackages = ["com.google.android.gms.common"])
abstract class HostTest {

    /**
     * Every GoogleApiAvailability check reports success, so code guarded by a Play services check
     * runs. The package is listed under instrumentedPackages so this shadow applies.
     */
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

    /** The device decodes the app's sounds (a second of audio each). */
    @Before
    fun playSounds() {
        // Every data source reports 1000 ms of duration with no preparation delay, so the app's
        // MediaPlayer calls succeed.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    private var mdService: ServiceController<MdService>? = null

    /**
     * The system's part for the app's components: the content providers of its manifest are
     * created at start, and a screen that binds MdService gets its binder, as on a device.
     */
    @Before
    fun hostTheComponents() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The service is created once here. Any bindService for MdService during the test gets
        // this same instance's binder.
        val service = Robolectric.buildService(MdService::class.java).create().also { mdService = it }.get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MdService::class.java), service.onBind(Intent(app, MdService::class.java))
        )
    }

    private val phones = ArrayList<CallSignaling>()

    @After
    fun stopApp() {
        // Clients, screens and the service end before stopKoin, while the objects they were built
        // with are still registered.
        phones.forEach { it.disconnect() }
        endScreens()
        mdService?.destroy()
        stopKoin()
        App.profileSelf = null
        App.blockedContacts.clear()
        App.isUnlocked = false
        // The next test is a new process: its EventBus holds no subscriber or delivery of this one.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The test's screens end with it, as they do with the app's process; left running, they would
     * go on reconnecting the chat and answering events during the next test.
     */
    private fun endScreens() {
        val screens = ActivityLifecycleMonitorRegistry.getInstance()
        val host = InstrumentationRegistry.getInstrumentation()
        // Stages run from most to least advanced, and each activity gets only the callbacks it
        // still owes. A resumed one is paused, stopped and destroyed; a paused or started one is
        // stopped and destroyed; a stopped or created one is only destroyed.
        for (stage in listOf(Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED)) {
            // The set is copied because the callbacks move activities between stages during the
            // loop.
            for (screen in screens.getActivitiesInStage(stage).toList()) {
                if (stage == Stage.RESUMED) host.callActivityOnPause(screen)
                if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) host.callActivityOnStop(screen)
                host.callActivityOnDestroy(screen)
            }
        }
    }

    /** Makes this device the one of a profile the server holds, as after a registration. */
    fun signIn(pseudo: String, gender: String = "m"): String {
        // Every signed-in profile gets the same birth date and place; tests that need another
        // place move it afterward.
        val id = server.seedProfile(pseudo, gender, "1990-05-01", 48.85, 2.35)
        app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString("device_uid", server.deviceOf(id).removeSuffix("/android")).commit()
        return id
    }

    /** The app's API as the device of profile [id] sends it (another user's phone). */
    fun apiOf(id: String): ProfileApi = Retrofit.Builder().baseUrl(server.baseUrl())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd").create()))
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", Credentials.basic(server.deviceOf(id), "")).build())
        }.build())
        .build().create(ProfileApi::class.java)

    /** The chat client of profile [id]'s own phone, signed in to the chat host. */
    fun chatOf(id: String): CallSignaling {
        // Blocks on the session request and throws NullPointerException if the body or its chat
        // credentials are missing.
        val credentials = runBlocking { apiOf(id).getSession().body()!!.chatCredentials!! }
        return CallSignaling(app, GlobalContext.get().get()).also {
            it.connect(credentials)
            phones.add(it)
        }
    }

    /** A small JPEG file, as the camera or the crop screen leaves one. */
    fun pictureFile(): File = File.createTempFile("picture", ".jpg", app.cacheDir).also {
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }

    /** Gives profile [id] an avatar, as the register step's photo does. */
    fun giveAvatar(id: String) {
        runBlocking { apiOf(id).updateProfilePhoto(id, pictureFile().asRequestBody("image/jpeg".toMediaType())) }
    }

    /** The session this device opens at the start (Launch): App.profileSelf as the server holds it. */
    fun loadSession(): ProfileSelf {
        // Uses the app's own API from Koin rather than apiOf, so the request goes out with this
        // device's credentials.
        App.profileSelf = runBlocking { GlobalContext.get().get<AppConfig>().api.getSession().body()!! }
        return App.profileSelf!!
    }

    /** Runs the main looper until [done] holds; the app's requests run on other threads. */
    fun waitFor(done: () -> Boolean): Boolean {
        // Polls for up to 20 s. Each pass advances the main looper by 50 ms, checks done, then
        // sleeps 20 ms so background threads can post their results. It returns false on timeout
        // instead of failing, so callers must check the result.
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The data binding of [activity]'s content. */
    fun <T : ViewDataBinding> bindingOf(activity: Activity): T =
        DataBindingUtil.getBinding(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))!!

    /** The dialog [activity] shows under [tag], once it shows. */
    fun shownDialog(activity: FragmentActivity, tag: String): Dialog? {
        var dialog: Dialog? = null
        waitFor {
            // This cast throws if the tag names a fragment that is not a DialogFragment; confirm
            // uses a safe cast instead.
            dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog
            dialog?.isShowing == true
        }
        return dialog
    }

    /** The next screen [activity] starts, once it does. */
    fun nextScreen(activity: Activity): Intent? {
        var next: Intent? = null
        // Takes the first started intent of any class, removing it from the shadow's queue.
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        return next
    }

    companion object {
        /**
         * Port 0 picks a free port. The server starts once, when the companion loads, and serves
         * every test class of the run.
         */
        val server: ApiServer = ApiServer.start(0)

        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            App.apiBaseUrl = server.baseUrl()
        }
    }
}
