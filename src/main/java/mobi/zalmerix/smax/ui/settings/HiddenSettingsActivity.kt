/*
 * Provides a hidden debug screen that switches the API backend, edits list-filter preferences and
 * runs test actions. onCreate builds three backend radio options whose URLs are kept as view tags.
 * Checking one copies its URL into the editable URL field, and only the Save button persists it,
 * repoints the injected Retrofit and clears cached nearby profiles. The sort and backend filter
 * fields are loaded from ListFilterByPreferences in onResume and written back in onPause, so edits
 * are kept on leaving the screen without pressing any button. Every other button goes through the
 * single onClick switch on the view id.
 */
package mobi.zalmerix.smax.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import kotlin.random.Random
import kotlinx.coroutines.launch
import message.ChatMessageSticker
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.CreditsConsume
import mobi.zalmerix.smax.entity.ListFilterByPreferences
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseActivity2
import mobi.zalmerix.smax.ui.premium.SubscriptionPromoActivity
import org.koin.android.ext.android.inject
import profile.api.ApiErrorLogger
import retrofit2.Retrofit
import app.safety.DimensionUtils
import app.safety.SafetyVerifier

/**
 * The activity is its own click and checked-change listener, so every button and radio option
 * shares one handler object.
 */
class HiddenSettingsActivity : BaseActivity2(false, "", "", false), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private var radioGroup: RadioGroup? = null
    private var urlEditText: EditText? = null
    private var nbCreditsEditText: EditText? = null

    /**
     * Wraps prefs; it is created in onCreate and read in onResume and onPause, which both assume
     * it is already set.
     */
    private var listFilter: ListFilterByPreferences? = null
    private var sortEditText: EditText? = null
    private var backendEditText: EditText? = null
    private val retrofit: Retrofit by inject()

    /**
     * The id must be unique within the group, and the tag holds the URL that onCheckedChanged
     * reads back.
     */
    private fun addBackendOption(id: Int, item: String) {
        val rp = RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rp.setMargins(0, resources.getDimensionPixelSize(R.dimen.report_checkbox_margin), 0, 0)
        val rb = RadioButton(this)
        rb.id = id
        rb.tag = item
        rb.setTextColor(resources.getColor(R.color.main_text_color))
        rb.text = item
        rb.isChecked = item == App.apiBaseUrl;
        // This second assignment decides the initial check: an option starts checked when it
        // equals the saved custom_api_host, or App.apiBaseUrl when none is saved.
        rb.isChecked = item == prefs.getString("custom_api_host", App.apiBaseUrl);
        rb.setOnCheckedChangeListener(this)
        radioGroup!!.addView(rb, rp)
    }

    override fun onMessageReceived(from: String, messagId: String) {

    }

    /**
     * Only the newly checked button acts; the button losing its check also fires with false and is
     * ignored. Nothing is persisted here.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            urlEditText!!.setText(buttonView.tag as String)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.hidden_settings_activity)

        listFilter = ListFilterByPreferences(prefs)
        sortEditText = findViewById(R.id.edtSort)
        backendEditText = this.findViewById(R.id.edtBackend)


        radioGroup = this.findViewById(R.id.radioGroup)

        nbCreditsEditText = this.findViewById(R.id.edtNbCredits);

        urlEditText = this.findViewById(R.id.edtUrl);
        // Shows the current base URL until a radio option is checked.
        urlEditText!!.setText(App.apiBaseUrl)

        addBackendOption(1, "https://api-v2.dating.example:443/v2/")
        addBackendOption(2, "https://api-pp-trunk.dating.example:443/v2/")
        addBackendOption(3, "https://api-dev-apps.dating.example:443/v2/")

        this.findViewById<View>(R.id.btnResetTutos)!!.setOnClickListener(this)
        this.findViewById<View>(R.id.btnSave)!!.setOnClickListener(this)
        this.findViewById<View>(R.id.btnDecredit)!!.setOnClickListener(this)
        this.findViewById<View>(R.id.btnDeleteAskPrivatePictureAuth)!!
            .setOnClickListener(this)
        this.findViewById<View>(R.id.btnSafetynet)!!.setOnClickListener(this)
        this.findViewById<View>(R.id.txtApiHost)!!.setOnClickListener(this)
        this.findViewById<View>(R.id.btnCreateFakeChats)!!.setOnClickListener(this)

    }

    override fun onChatOpened() {

    }

    override fun onPause() {
        super.onPause()

        sortEditText?.let {
            // Trims every character up to and including space, so input of only blanks becomes
            // empty and is then stored as null, clearing the saved sort.
            var text: String? = it.text.toString().trim { c -> c <= ' ' }
            if (text!!.isEmpty()) {
                text = null
            }
            listFilter!!.sortBy = text
        }

        // Same rule as the sort field: blank input stores null for the backend filter.
        backendEditText?.let {
            var text: String? = it.text.toString().trim { c -> c <= ' ' }
            if (text!!.isEmpty()) {
                text = null
            }
            listFilter!!.backend = text
        }

    }

    override fun onResume() {
        super.onResume()

        // Runs after onCreate, so listFilter and both fields are set; a null preference shows as
        // an empty field.
        sortEditText!!.setText(listFilter!!.sortBy)
        backendEditText!!.setText(listFilter!!.backend)
    }

    /**
     * Builds test chats on a background thread from the cached nearby profiles, then reports the
     * count on the main thread.
     */
    fun startCreateFakeChats() {
        val r = Random(System.currentTimeMillis());

        Thread(Runnable {
            val gson = Gson()
            var nb = 0
            val profilesCursor = messageStorage.getNearProfiles()
            profilesCursor.moveToFirst()
            while (!profilesCursor.isAfterLast) {
                // Each row must hold profile_id and json columns; the json is parsed into a
                // Profile that supplies the chat's peer data.
                val profileId = profilesCursor.getString(profilesCursor.getColumnIndex("profile_id"))
                val json = profilesCursor.getString(profilesCursor.getColumnIndex("json"))
                val profile = gson.fromJson(json, Profile::class.java)!!

                val chat = ChatMessageSticker(profileId, true, profile, false)

                // A random int serves as the stanza id and appears in the text, e.g. "Fake message
                // -1234".
                val stanzaId = r.nextInt().toString()
                chat.stanzaId = stanzaId
                chat.text = "Fake message ${stanzaId}"
                chat.isSent = false;
                chat.timestamp = System.currentTimeMillis()
                messageStorage.insertMessage(chat)
                messageStorage.insertChat(chat)

                nb++

                // every second chat is turned into one with a deleted profile
                if (nb % 2 == 0) {
                    // The branch follows nb rather than the profile count. With three profiles, nb
                    // goes to 1; then to 2, so the branch runs and nb becomes 3; then to 4, so it
                    // runs again and nb becomes 5. From the second profile on, each profile gets
                    // this extra chat.
                    chat.pseudo = app.getString(R.string.profile_deleted)
                    // The same chat object is reused with a new peer id, the first 24 characters
                    // of DimensionUtils.md5 of a random number, so it is stored as a separate
                    // conversation.
                    chat.peerId = DimensionUtils.md5(r.nextInt().toString()).substring(0, 24)
                    messageStorage.insertChat(chat)
                    messageStorage.insertMessage(chat)
                    messageStorage.updateChatPseudo(chat.peerId!!, chat.pseudo!!)
                    nb++
                }

                profilesCursor.moveToNext()
            }

            profilesCursor.close()

            // Toasts must run on the main thread, so the final count is posted through handler.
            handler.post {
                Toast.makeText(
                    app, String.format(
                        "%d chats créés",
                        nb
                    ), Toast.LENGTH_SHORT
                ).show()
            }
        
        }).start()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCreateFakeChats -> {
                startCreateFakeChats()
            }
            R.id.btnDecredit -> {
                // Blank input does nothing; otherwise the trimmed text is parsed with toInt before
                // the request is built.
                val nbCredits = nbCreditsEditText!!.text.toString().trim()
                if (nbCredits.isNotEmpty()) {
                    val consume = CreditsConsume()
                    consume.setCredits(nbCredits.toInt())
                    // The request runs in scope. On success, the returned credit counters replace
                    // those on App.profileSelf and a snackbar is posted. A failed response goes to
                    // ApiErrorLogger, and a thrown exception is only logged.
                    scope.launch {
                        try {
                            val response = api.api.consumeCredits(App.profileSelf!!.id, consume)
                            if (response.isSuccessful) {
                                App.profileSelf!!.creditsCounters = response.body()!!.credits!!
                                handler.post {
                                    BaseActivity.makeSnackbar(this@HiddenSettingsActivity, "$nbCredits crédits retirés", Snackbar.LENGTH_SHORT).show()
                                }
                            } else ApiErrorLogger.handleError(response)
                        } catch (e: Exception) {
                            App.logException(e)
                        }
                    }
                }
            }
            R.id.btnDeleteAskPrivatePictureAuth -> {
                // Deleting the stored private-picture requests resets their quota, as the snackbar
                // reports.
                messageStorage.deleteAskPrivatePictureAuths()
                BaseActivity.makeSnackbar(this, "Quotas réinitalisés", Snackbar.LENGTH_SHORT).show()
            }
            R.id.btnResetTutos -> {
                // Clears stored video calls and removes the one-time hint, dialog and seen-count
                // flags so they appear again, then closes the screen.
                messageStorage.deleteVideoCalls()
                prefs
                    .edit()
                    .remove("zapping_first_next_dialog_shown")
                    .remove("zapping_first_smax_dialog_shown")
                    .remove("inspiration_hint_chat_shown_for")
                    .remove("inspiration_hint_match_shown_for")
                    .remove("nb_ask_complete_profile")
                    .remove("video_call_promo_shown")
                    .remove("video_call_rules_accepted")
                    .remove("video_call_hint_shown")
                    .remove("show_video_call_promo_in_chat")
                    .remove("zapping_first_next_dialog_shown")
                    .remove("zapping_first_smax_dialog_shown")
                    .remove("list_chats_seen_count_" + 2)
                    .remove("list_chats_seen_count_" + 1)
                    .remove("list_chats_seen_count_" + 0)
                    .apply()
                finish()
            }
            R.id.btnSafetynet -> {
                val verifier = SafetyVerifier(App.getDeviceUid(this), this, api, prefs)
                verifier.startDeviceVerification(true)
            }
            R.id.btnSave -> {
                // The host is saved before Retrofit is updated. An unparsable URL is therefore
                // still stored, while the exception from toHttpUrl is caught and logged.
                val host = urlEditText!!.text.toString().trim { it <= ' ' }
                prefs.edit().putString("custom_api_host", host).apply()
                App.apiBaseUrl = host

                try {
                    // définit l'api avec la nouvelle url de base
                    val retrofitF = Retrofit::class.java.getDeclaredField("baseUrl")
                    retrofitF.isAccessible = true
                    retrofitF.set(retrofit, App.apiBaseUrl.toHttpUrl())

                } catch (e: Exception) {
                    App.logException(e)
                }

                (App.blockedContacts as HashSet<String>).clear()
                // Blocked contacts, cached nearby profiles and their paging state belong to the
                // old backend, so they are dropped to force a fresh first page.
                messageStorage.deleteNearProfiles()
                prefs.edit().remove("load_near_has_more").remove("load_near_current_page").apply()
                // Result code 99 tells the launching activity that the backend changed.
                setResult(99)

                finish()
            }
            R.id.txtApiHost -> {
                // Tapping the API host label opens the subscription promo screen.
                val intent = Intent(this, SubscriptionPromoActivity::class.java)
                startActivity(intent)
            }
        }
    }

    companion object
}
