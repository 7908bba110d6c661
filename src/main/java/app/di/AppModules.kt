/*
 * Builds the Koin module that supplies the app's shared singletons: the application, executors,
 * preferences, message storage, call signaling, an HTTP stack, configuration objects and a video
 * cache. Each single is created lazily on first request and then reused, and get() resolves other
 * singles by type, so declaration order does not matter; the cache below uses the database
 * provider declared after it. The OkHttpClient signs requests to the API host and turns response
 * headers into AppConfig flags and EventBus events, and Retrofit is built on that client, so its
 * calls pass through the interceptor.
 */
@file:JvmName("AppModules")

package app.di

import android.content.Context
import app.safety.AppExecutors
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.gson.GsonBuilder
import database.MessageStorage
import java.io.File
import java.util.concurrent.TimeUnit
import message.CallSignaling
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.BillingViewModel
import mobi.zalmerix.smax.entity.ListFilterByPreferences
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import profile.api.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val module: Module = module {
    // Registered as App, so the (get() as App) lookup for the cache directory resolves to this
    // instance.
    single { androidApplication() as App }

    single { AppExecutors() }

    single {
        androidContext().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE)
    }

    // The storage is opened once, when first resolved, so later consumers receive an already open
    // instance.
    single {
        MessageStorage(get()).apply {
            if (!this.isOpen)
                this.open()
        }
    }


    single { CallSignaling(get(), get()) }

    single {
        OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            // Signs API requests and reads the chat and moderation flags from the response headers
            .addInterceptor(Interceptor chain@{ chain: Interceptor.Chain ->
                val request: okhttp3.Request = chain.request()
                // Requests to any other host pass through unsigned, and their headers never touch
                // AppConfig or post events.
                if (request.url.host != this.getProperty<String>("api_host"))
                    return@chain chain.proceed(request)

                val builder = request.newBuilder()
                builder.addHeader("User-Agent", this.getProperty<String>("user_agent"))


                // Credentials.basic encodes the suffixed uid as the user name and the hashed uid
                // as the password into one Basic Authorization header.
                val deviceUid = App.getDeviceUid(androidContext()) + "/android"
                val hashedDeviceUid = App.getHashedDeviceUid(androidContext())
                builder.addHeader("Authorization", Credentials.basic(deviceUid, hashedDeviceUid))


                var r: Response? = null
                try {
                    r = chain.proceed(builder.build())
                    // When this header is absent, chatAllowed is set to true; when present, it is true
                    // only for exactly "1".
                    if (r.headers["Smaxv2-Api-ChatAllowed"] != null) {
                        AppConfig.chatAllowed = (
                            r.headers["Smaxv2-Api-ChatAllowed"] == "1"
                        )
                    } else {
                        AppConfig.chatAllowed = true
                    }

                    // Unlike the chat flag, a missing header leaves needCertification as it was.
                    if (r.headers["Smaxv2-Api-ModerationNeedCertification"] != null) {
                        AppConfig.needCertification = (
                            r.headers["Smaxv2-Api-ModerationNeedCertification"] == "1"
                        )
                    }

                    // The safe call with == true handles both a missing and an empty header, so
                    // the !! below cannot fail.
                    if (r.headers["Smaxv2-Api-ModerationProfileFields"]?.isNotEmpty() == true) {

                        val smaxModerationHeaderValue =
                            r.headers["Smaxv2-Api-ModerationProfileFields"]

                        App.log(
                            "moderationHeaderValue",
                            smaxModerationHeaderValue ?: ""
                        )

                        // Matching is a case-insensitive substring test, so one header value can
                        // post several events, and a value containing portfoliophotopriv also
                        // satisfies the portfoliophoto check.
                        if (smaxModerationHeaderValue!!.contains(
                                "avatar",
                                true
                            )
                        ) EventBus.getDefault().post(AppConfig.AvatarModerated())

                        if (smaxModerationHeaderValue.contains(
                                "portfoliophoto",
                                true
                            )
                        ) EventBus.getDefault().post(AppConfig.PortfolioPictureModerated())

                        if (smaxModerationHeaderValue.contains(
                                "portfoliovideo",
                                true
                            )
                        ) EventBus.getDefault().post(AppConfig.Forbidden())

                        if (smaxModerationHeaderValue.contains(
                                "description",
                                true
                            )
                        ) EventBus.getDefault().post(AppConfig.StatusCodes())

                        if (smaxModerationHeaderValue.contains(
                                "portfoliophotopriv",
                                true
                            )
                        ) EventBus.getDefault().post(AppConfig.PortfolioPictureForcedPrivate())

                        if (smaxModerationHeaderValue.contains(
                                "portfoliovideopriv",
                                true
                            )
                        ) EventBus.getDefault().post(AppConfig.Maintenance())


                    }
                    // On success the server's response is returned unchanged after its headers
                    // have been read.
                    return@chain r


                } catch (e: Exception) {
                    // Any Exception from proceeding or from reading headers is turned into a
                    // synthetic response with code 999 instead of being thrown, so callers must
                    // check the code. The response refers to the original request without the
                    // added headers, and its body is the exception text wrapped in braces.
                    r = Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .code(999)
                        .message(e.message.toString())
                        .body(
                            ResponseBody.create(null, "{$e}")
                        )
                        .build()

                    return@chain r
                }
            })
            .build()
    }
    single {
        // The converter reads and writes only fields marked with the Expose annotation, and parses
        // dates as year, month and day.
        Retrofit.Builder()
            .baseUrl(getProperty<String>("api_base_url"))
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                        .setDateFormat("yyyy-MM-dd")
                        .create()
                )
            )
            .client(get())
            .build()
    }

    single { AppConfig(get()) }
    single { ListFilterByPreferences(get()) }
    single {
        BillingViewModel(get())
    }
    // The cache lives in a video folder under the app cache directory; the evictor limits it to
    // 200 * 1024 * 1024 = 209,715,200 bytes, removing least recently used entries first. The
    // product fits in an Int before conversion to Long.
    single {
        SimpleCache(
            File((get() as App).cacheDir, "video"),
            LeastRecentlyUsedCacheEvictor((200 * 1024 * 1024).toLong()),
            get() as StandaloneDatabaseProvider
        )
    }
    single {
        StandaloneDatabaseProvider(get())
    }

}
