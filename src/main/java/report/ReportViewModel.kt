/*
 * Backs a screen that signals a profile and can file an abuse report about it. setReportedProfile
 * stores the target and fills the title, description and id texts, and onCheckedChanged records
 * the chosen reason from a checked button's tag. sendReport then works on the IO dispatcher: it
 * sends the signaling call first and, only when a reason is set, uploads a Report with the comment
 * and a text dump of recent messages. Progress and outcome reach the view through loading,
 * finishedEvent, toastEvent and exceptionEvent, posted from that coroutine.
 */
package report

import android.widget.CompoundButton
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import message.CallSignaling
import message.ChatMessage
import message.AudioMessage
import message.ImageMessage
import message.GeoMessage
import message.ChatMessageSticker
import message.ChatMessageVideo
import message.ChatMessageVideoCall
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Report
import retrofit2.Response
import app.safety.SingleLiveEvent
import viewmodel.BaseViewModel
import java.util.LinkedHashMap

class ReportViewModel(val app: App) : BaseViewModel(app), CompoundButton.OnCheckedChangeListener {
    /**
     * LinkedHashMap keeps insertion order, so entries come out in the order the init block puts
     * them. The empty key, labelled no_reason_block_only, matches selectedType's starting value.
     */
    val reasons: MutableMap<String?, Int>
    val exceptionEvent = SingleLiveEvent<Exception>()
    val toastEvent = SingleLiveEvent<String>()

    /**
     * Exceptions not caught inside sendReport's coroutine land here, such as a throwing
     * reportAbuse call or a null profileSelf. They are logged, loading is cleared and
     * exceptionEvent is posted, and finishedEvent is not posted.
     */
    private val exceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            App.logException(throwable)
            loading.postValue(false)
            exceptionEvent.postValue(throwable as Exception)
        }
    /**
     * The service is resolved from Koin on the first use of service. SYNCHRONIZED makes concurrent
     * first calls share one resolution.
     */
    private val serviceLazy: Lazy<CallSignaling> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get() }
    private val service: CallSignaling
        get() = serviceLazy.value

    /**
     * This stays empty until setReportedProfile runs, and both sendReport and buildChatHistory
     * read it.
     */
    private var reportedProfileId = ""
    val titleText = MutableLiveData("")
    val descriptionText = MutableLiveData("")
    val profileIdText = MutableLiveData("")
    val loading = MutableLiveData(false)

    val finishedEvent = SingleLiveEvent<Boolean>()
    val commentText = MutableLiveData("")
    /**
     * The empty string means no reason. Only a checked button changes it.
     */
    private var selectedType = ""

    /**
     * Each newline, carriage return and pipe becomes a space, so the content cannot add lines or
     * fields to the history. The result is then cut to 5000 chars. For example, "a|b\nc" becomes
     * "a b c".
     */
    private fun sanitize(inp: String): String {
        var inp = inp
        inp = inp.replace("[\n\r|]".toRegex(), " ")
        if (inp.length > 5000) {
            inp = inp.substring(0, 5000)
        }
        return inp
    }

    // Last ten messages of the conversation, one "sender|timestamp|content" line each
    private fun buildChatHistory(): String {
        val out = StringBuilder()
        val c = repository.getConversation(reportedProfileId, false)
        if (c.moveToFirst()) {
            // The range 0..9 is inclusive, so at most ten rows are read. The loop breaks once
            // moveToNext fails, and an empty cursor skips the loop so the method returns "".
            for (i in 0..9) {
                val m = ChatMessage.fromCursor(c)
                if (m.isSent) {
                    // Sent messages are tagged with the current user's id and received ones with
                    // the peer id. App.profileSelf must be non-null here.
                    out.append(App.profileSelf!!.id).append("|")
                } else {
                    out.append(m.peerId).append("|")
                }
                out.append(m.timestamp).append("|")
                // The type checks run in order and the first match wins, and unlisted types fall
                // back to JSON. Only the sticker text and the JSON go through sanitize; URLs and
                // coordinates are appended as they are.
                if (m is ImageMessage) {
                    out.append(m.url)
                } else if (m is ChatMessageVideo) {
                    out.append("video : " + m.videoUrl)
                } else if (m is ChatMessageVideoCall) {
                    out.append("Appel video : " + m.duration + " , " + m.duration + " secondes")
                } else if (m is AudioMessage) {
                    out.append("audio : " + m.audioUrl)
                } else if (m is ChatMessageVideo) {
                    out.append("video : " + m.imageUrl)
                } else if (m is GeoMessage) {
                    out.append("latitude : ").append(m.latitude)
                        .append(" - ")
                    out.append("longitude : ").append(m.longitude)
                } else if (m is ChatMessageSticker) {
                    out.append(sanitize(m.text))
                } else {
                    out.append(sanitize(m.toJson().toString()))
                }
                out.append("\n")
                if (!c.moveToNext()) {
                    break
                }
            }
        }
        // Closing the cursor here releases it once the rows are read.
        c.close()
        return out.toString()
    }

    /**
     * This uses LiveData.value, so it must run on the main thread, and before sendReport, which
     * reads reportedProfileId.
     */
    fun setReportedProfile(profileId: String, username: String) {
        reportedProfileId = profileId
        titleText.value =
            app.getString(R.string.s_is_bothering_you, username)
        descriptionText.value =
            app.getString(R.string.report_text_1, username)
        profileIdText.value =
            app.getString(R.string.profile_id_s, reportedProfileId)
    }

    fun sendReport() {
        val r = Report()
        // postValue hands the flag to the main thread later, so it works from any thread.
        loading.postValue(true)

        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            //Signal profile
            try {
                // Privileged bots go through sendSignaling and other profiles through
                // sendSignalingAlt. A failure only posts a toast, and the report still continues.
                if (CallSignaling.isPrivilegedBot(reportedProfileId)) {
                    service.sendSignaling(reportedProfileId, affinityRepository)
                } else {
                    service.sendSignalingAlt(reportedProfileId, affinityRepository)
                }
            } catch (e: Exception) {
                toastEvent.postValue(app.getString(R.string.error_server_chat_unreachable))
            }

            // With no reason chosen, the flow stops after signaling and counts as finished without
            // uploading anything.
            if (selectedType == "") {
                loading.postValue(false)
                finishedEvent.postValue(true)
                return@launch
            }

            r.type = (selectedType)
            r.description = commentText.value
            // The history is built here, off the main thread, because it queries the repository.
            r.setChatHistory(buildChatHistory())
            val resp: Response<*> = affinityRepository.api.reportAbuse(
                App.profileSelf!!.id,
                reportedProfileId,
                r
            )
            // isSuccessful is true for HTTP 2xx codes.
            if (resp.isSuccessful) {
                loading.postValue(false)
                finishedEvent.postValue(true)
            } else {
                // On a failed response, loading is cleared and finishedEvent is not posted.
                loading.postValue(false)
                toastEvent.postValue(app.getString(R.string.error_server_incorrect_response))
            }
        }
    }

    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        // Unchecked events are ignored, so the last checked button wins. buttonView must be
        // non-null with a String tag, or this throws.
        if (isChecked) {
            selectedType = buttonView!!.tag as String
        }
    }

    init {
        reasons = LinkedHashMap()
        reasons[""] = R.string.no_reason_block_only
        reasons["behavior"] = R.string.abuse_type_behavior
        reasons["fake"] = R.string.abuse_type_fake
        reasons["photo"] = R.string.abuse_type_photo
        reasons["description"] = R.string.abuse_type_description
        reasons["scam"] = R.string.abuse_type_scam
        reasons["other"] = R.string.abuse_type_other
    }

    companion object {
    }
}
