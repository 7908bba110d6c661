/*
 * Runs app session startup and reports the outcome on the EventBus. initSession fetches the remote
 * config in an IO coroutine, copies its limits and flags into preferences and App fields, then
 * fetches the own profile and installs it as App.profileSelf. The private fields gather the
 * outcome as the steps run, and postSessionState copies them into a RefreshEvent. On the paths
 * that post, each run ends in one postSessionState call, with failures mapped to flags and a
 * message.
 */
package mobi.zalmerix.smax

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.wonderpush.sdk.WonderPush
import database.MessageStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.entity.Config
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import mobi.zalmerix.Smax.api.ProfileModeratedException
import profile.api.ApiErrorLogger
import mobi.zalmerix.Smax.api.DeviceBannedException
import profile.api.AppConfig
import profile.api.ServerException
import profile.api.UnauthorizedException
import app.safety.DimensionUtils

class RefreshTask(
  val context: Context,
  val api: AppConfig,
  val storage: MessageStorage,
  val prefs: SharedPreferences,
  private val handler: Handler
) {

  /**
   * Written only by initSession and read by postSessionState; initSession does not clear them
   * first, so an event can carry values left from an earlier run.
   */
  private var initialized = false
  private var message: String? = null
  private var banned = false
  private var updateRequired = false
  private var newFreeCredits = false

  /**
   * Starts the session initialization (config, then own profile)
   */
  fun initSession(ioScope: CoroutineScope) {

    if ("release".equals("alpha", ignoreCase = true) && prefs.contains("custom_api_host")) {
      App.apiBaseUrl = prefs.getString("custom_api_host", "")!!
    }

    App.log("InitSession", "start")

    // A missing field in the !! chains below throws a NullPointerException, which the final catch
    // turns into the unreachable-server message.
    ioScope.launch {
      var config: Config? = null
      try {
        val lang = context.getString(R.string.lang_iso639_value)
        val response = api.api.getConfig("android", lang)
        if (response.isSuccessful) {
          config = response.body()
          App.log("InitSession", config?.toString() ?: "null")
          prefs.edit().putInt(
            "ask_private_picture_max_retry",
            config!!.capping!!.auth!!.portfolio!!.photo!!.retry
          ).putLong(
            "ask_private_picture_delay_between_each",
            (config.capping!!.auth!!.portfolio!!.photo!!.delay * 3600000).toLong()
          ).apply()
          App.contest = config.contest
          App.clientMessage = config.clientMessage
          App.enabled = config.externalAds!!.isEnabled

          // If compareVersions is negative against the minimum supported version, the session is
          // never fetched: updateRequired is set and a failed state is posted.
          if (DimensionUtils.compareVersions("86.6", config.version!!.minSupportedVersion) < 0) {
            updateRequired = true
            postSessionState(false)
            return@launch
          }
          // Being below only the current version just shows a notification; startup continues.
          if (DimensionUtils.compareVersions("86.6", config.version!!.currentVersion) < 0) {
            showUpdateNotification()
          }
        } else {
          ApiErrorLogger.handleError(response)
        }
        val sessionResponse = api.api.getSession()
        // A failed config request leaves config null, so this branch fails even if the session
        // request succeeded.
        if (sessionResponse.isSuccessful && config != null) {
          App.log("InitSession", sessionResponse.toString())
          val session = sessionResponse.body()!!
          App.clientMessage = session.clientMessage
          initialized = true
          newFreeCredits = session.newFreeCreditsComputation
          App.standardAdDelay = config.capping!!.ad!!
          App.profileSelf = session
          // blockedContacts is shared App state and is mutated here from the coroutine, so access goes
          // through its lock.
          synchronized(App.blockedContacts) {
            App.blockedContacts.addAll(storage.blockedIds)
          }
          try {
            val tags = JSONObject()
            tags.put("string_language", lang)
            tags.put("string_gender", App.profileSelf!!.gender)
            WonderPush.putProperties(tags)
          } catch (e: Exception) {
            App.logException(e)
          }
          // For gender "f", inactive chats are deleted, and the hint preference is true only when
          // at least one was removed.
          if (App.profileSelf!!.gender == "f") {
            val count = storage.deleteInactiveChats()
            App.log("InitSession", String.format("deleted %d inactive chats", count))
            prefs.edit().putBoolean("show_deleted_inactive_chats_hint", count > 0).apply()
          }
          postSessionState(true)
        } else {
          ApiErrorLogger.handleError(sessionResponse)
          postSessionState(false)
        }
      } catch (e: ProfileModeratedException) {
        message = context.getString(R.string.profile_moderated)
        initialized = false
        postSessionState(true)
      } catch (e: DeviceBannedException) {
        message = context.getString(R.string.device_banned)
        initialized = false
        banned = true
        postSessionState(false)
      } catch (e: UnauthorizedException) {
        initialized = false
        postSessionState(true)
      } catch (e: ServerException) {
        message = e.serverMessage
        postSessionState(false)
      } catch (e: Exception) {
        message = context.getString(R.string.error_server_api_unreachable)
        postSessionState(false)
      }
    }
  }

  /**
   * Posts the current refresh state to the eventbus.
   * If `success`, and if new free credits were computed, will display the free credits toast.
   * @param success was the refresh successful ?
   */
  fun postSessionState(success: Boolean) {
    // postSessionState runs on the IO coroutine here, so the toast is posted through the handler;
    // only the profile's flag is cleared, not newFreeCredits.
    if (success && newFreeCredits) {
      handler.post { showFreeCreditsToast() }
      App.profileSelf!!.newFreeCreditsComputation = false
    }
    val event = RefreshEvent()
    event.success = success
    event.message = message
    event.isInitialized = initialized
    event.isBanned = banned
    event.isUpdateRequired = updateRequired
    EventBus.getDefault().post(event)
  }

  private fun showUpdateNotification() {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(context.getString(R.string.smax_self_url))
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the store link.
    val pendingIntent = PendingIntent.getActivity(
      context,
      0,
      intent,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    val notification = NotificationCompat.Builder(context, "app_update")
      .setSmallIcon(R.drawable.status_bar)
      .setContentTitle(context.getString(R.string.app_name))
      .setContentText(context.getString(R.string.update_available))
      .setPriority(NotificationCompat.PRIORITY_DEFAULT)
      .setContentIntent(pendingIntent)
      .setAutoCancel(true)
      .build()
    // Fixed id 0 makes a repeated update notice replace the earlier one.
    NotificationManagerCompat.from(context).notify(0, notification)
  }

  private fun showFreeCreditsToast() {
    // Fills the free credit count from the current profile into the string resource.
    val message = String.format(
      context.getString(R.string.new_d_free_credits),
      App.profileSelf!!.creditsCounters!!.free
    )
    Toast.makeText(context, message, Toast.LENGTH_SHORT)
    .show()
  }


  /**
   * Filled by postSessionState; EventBus subscribers read it to decide how startup went.
   */
  class RefreshEvent {
    var success = false
    var isInitialized = false
    var message: String? = null
    var isBanned = false
    var isUpdateRequired = false
  }

  companion object
}
