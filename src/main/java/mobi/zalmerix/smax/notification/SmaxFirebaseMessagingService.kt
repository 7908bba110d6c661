/*
 * Routes incoming FCM data messages by app visibility. While the process is in the foreground, it
 * parses the "custom" JSON, posts EventBus events and updates the cached self profile for some
 * message types. Otherwise the whole message goes to the WonderPush FCM handler. Process lifecycle
 * callbacks drive the foreground flag; the service registers them in onCreate and removes them in
 * onDestroy.
 */
package mobi.zalmerix.smax.notification

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.greenrobot.eventbus.EventBus

import profile.api.AppConfig

import app.home.HomeFragment

import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ProfileSelf

import org.json.JSONObject

import video.VideoTranscodingEvent

class SmaxFirebaseMessagingService : FirebaseMessagingService(), LifecycleObserver {
    /**
     * Only the lifecycle callbacks write this flag, and it starts false, so any message arriving
     * before ON_START is seen goes to WonderPush.
     */
    private var inForeground = false

    /**
     * Outcome of a "certification" message; a flag stays false unless its field explicitly
     * matches.
     */
    class CertificationEvent {
        var certified: Boolean = false
        var wgVerified: Boolean = false
        var invalidAvatar: Boolean = false
    }

    /**
     * Posted for "request_video_call"; fields start empty, and all but the large icon come from
     * "custom", while the icon comes from the "_wp" alert object.
     */
    class VideoCallRequestEvent {
        private var fromId = ""
        private var fromPseudo = ""
        private var fromDeviceType = ""
        private var largeIcon = ""

        fun getLargeIcon(): String {
            return largeIcon
        }

        fun getFromDeviceType(): String {
            return fromDeviceType
        }

        fun getFromId(): String {
            return fromId
        }

        fun getFromPseudo(): String {
            return fromPseudo
        }

        fun setLargeIcon(value: String) {
            largeIcon = value
        }

        fun setFromDeviceType(value: String) {
            fromDeviceType = value
        }

        fun setFromId(value: String) {
            fromId = value
        }

        fun setFromPseudo(value: String) {
            fromPseudo = value
        }
    }

    companion object {
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val extra = remoteMessage.data
        App.log("SmaxFirebaseMessagingService", extra.toString())
        if (inForeground) {
            App.log("SmaxFirebaseMessagingService", "service running : in-app display")
            try {
                // This is parsed before the "custom" check, so a message without a "_wp" string
                // fails the cast, lands in the catch below and posts nothing.
                val jayParseData = JSONObject(extra["_wp"] as String)
                if (extra.containsKey("custom")) {
                    val jayData = JSONObject(extra["custom"] as String)
                    when (jayData.getString("type")) {
                        "video_transcoding_status" -> EventBus.getDefault().post(VideoTranscodingEvent())
                        "request_video_call" -> {
                            val event = VideoCallRequestEvent()
                            event.setFromId(jayData.getString("from_id"))
                            event.setFromPseudo(jayData.getString("from_pseudo"))
                            event.setFromDeviceType(jayData.getString("from_device_type"))
                            event.setLargeIcon(jayParseData.getJSONObject("alert").getString("largeIcon"))
                            EventBus.getDefault().post(event)
                        }
                        "matches" -> {
                            // The count arrives as a string, so a non-numeric "cn" throws and
                            // skips the UpdateEvent; with no ProfileSelf cached, the count is
                            // dropped but the update still posts.
                            if (App.profileSelf is ProfileSelf) (App.profileSelf as ProfileSelf).newMatchesCount = jayData.getString("cn").toInt()
                            EventBus.getDefault().post(HomeFragment.UpdateEvent())
                        }

                        "certification" -> {
                            val event = CertificationEvent()
                            // Only the exact string "accepted" certifies: for example, "pending"
                            // gives false, which also turns off acceptVideoCalls below.
                            event.certified = jayData.getString("ct") == "accepted"
                            event.wgVerified = jayData.getString("wg") == "1"
                            event.invalidAvatar = if (jayData.has("invalid_avatar")) jayData.getBoolean("invalid_avatar") else false
                            if (App.profileSelf != null) {
                                (App.profileSelf as ProfileSelf).isCertified = event.certified
                                if (!event.certified) (App.profileSelf as ProfileSelf).acceptVideoCalls = false
                                // Cleared after any certification answer while a profile is
                                // cached, whether accepted or not.
                                AppConfig.needCertification = false
                            }
                            EventBus.getDefault().post(event)
                        }
                    }
                }
            } catch (e: Exception) {
                // A missing key or malformed JSON is only logged, and no event is posted for that
                // message.
                App.logException(e)
            }
        } else {
            App.log("SmaxFirebaseMessagingService", "service not running : passing message to Wonderpush")
            com.wonderpush.sdk.push.fcm.FirebaseMessagingService.onMessageReceived(this, remoteMessage)
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        App.log("SmaxFirebaseMessagingService", "App in background")
        inForeground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        App.log("SmaxFirebaseMessagingService", "App in foreground")
        inForeground = true
    }

    override fun onCreate() {
        super.onCreate()
        // On registration, the observer is brought up to the current process state, so an
        // already-started app calls onAppForegrounded at once.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removed so the process lifecycle keeps no reference to a destroyed service.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }
}
