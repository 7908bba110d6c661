package mobi.zalmerix.smax

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.GsonBuilder
import com.squareup.picasso.PicassoProvider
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

    /**
     * The content providers of the manifest are created as Android creates them (Robolectric skips
     * them here: the application's process name is left unset).
     */
    @Before
    fun startProviders() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "mobi.zalmerix.Smax.com.squareup.picasso")
    }

    /** The device decodes the app's sounds (a second of audio each). */
    @Before
    fun playSounds() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /** The app's own service answers the screens that bind it, as Android would start and bind it. */
    @Before
    fun serveMdService() {
        val intent = Intent(app, MdService::class.java)
        val service = Robolectric.buildService(MdService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, MdService::class.java), service.onBind(intent)
        )
    }

    private val phones = ArrayList<CallSignaling>()

    @After
    fun stopApp() {
        phones.forEach { it.disconnect() }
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

    /** The app's API as the device of profile [id] sends it (another user's phone). */
    fun apiOf(id: String): ProfileApi = Retrofit.Builder().baseUrl(server.baseUrl())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd").create()))
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", Credentials.basic(server.deviceOf(id), "")).build())
        }.build())
        .build().create(ProfileApi::class.java)

    /** The chat client of profile [id]'s own phone, signed in to the chat host. */
    fun chatOf(id: String): CallSignaling {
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
    fun openSession(): ProfileSelf {
        App.profileSelf = runBlocking { GlobalContext.get().get<AppConfig>().api.getSession().body()!! }
        return App.profileSelf!!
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

    /** The data binding of [activity]'s content. */
    fun <T : ViewDataBinding> bindingOf(activity: Activity): T =
        DataBindingUtil.getBinding(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))!!

    /** The dialog [activity] shows under [tag], once it shows. */
    fun shownDialog(activity: FragmentActivity, tag: String): Dialog? {
        var dialog: Dialog? = null
        waitFor {
            dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog
            dialog?.isShowing == true
        }
        return dialog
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
