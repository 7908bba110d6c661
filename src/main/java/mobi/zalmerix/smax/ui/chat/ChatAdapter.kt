/*
 * Binds chat messages from a database cursor into list rows, choosing one of eight row layouts by
 * whether a message was sent or received and by its kind. newView parses the message under the
 * cursor, inflates the matching layout, fills a holder with its child views, binds it and stores
 * the holder as the row's tag; bindView reuses that holder when a row is recycled. Both paths go
 * through bindSentMessage or bindReceivedMessage, then bindCommonFields dispatches on the message
 * class, and updateDateHeader decides on the day label by peeking at the previous cursor row. Taps
 * are posted as EventBus events rather than handled here, and one shared MediaPlayer plus
 * currentAudioUrl record which audio message is loaded across all rows.
 */
package mobi.zalmerix.smax.ui.chat

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.safety.DimensionUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus
import database.MessageStorage
import org.koin.java.KoinJavaComponent
import profile.api.AppConfig
import message.AudioMessage
import message.ChatMessage
import message.ChatMessageSticker
import message.ChatMessageVideo
import message.ChatMessageVideoCall
import message.FeeligoMessage
import message.GeoMessage
import message.ImageMessage
import message.PrivateAccessMessage
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ProfileBase
import org.json.JSONException
import androidx.cursoradapter.widget.CursorAdapter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.roundToLong

/**
 * The cursor is handed to CursorAdapter with automatic requery turned off, and viewModel is used
 * here for loading photo messages.
 */
class ChatAdapter(app: App, withProfile: ProfileBase, cursor: Cursor?, private val viewModel: ChatViewModel)
    : CursorAdapter(app.applicationContext, cursor, false) {

    /**
     * Set from the constructor and replaced by setPartnerProfile; it supplies the avatar of
     * received rows, the username in missed-call texts, and the id used by profile events and by
     * setDisplayPictures.
     */
    private var partnerProfile: ProfileBase

    /**
     * The application context rather than an activity; it supplies strings, colours, the locale,
     * the day-label inflater and the MediaPlayer data source, and each use unwraps it with !!.
     */
    private val context: Context? = app.applicationContext
    /**
     * While false, photos in received messages show a warning image instead of loading; a tap on
     * that warning sets it to true and rebinds the list.
     */
    var picturesUnlocked: Boolean = false
    /**
     * A single player shared by all audio rows; onAudioClicked replaces it whenever a different
     * audio message is started, and holders read it to drive their seek bars.
     */
    var mediaPlayer: MediaPlayer? = null
        private set
    /**
     * URL of the audio currently loaded into mediaPlayer; each audio row compares its own URL with
     * this value to know whether the player belongs to it, so a null value means no row owns the
     * player.
     */
    private var currentAudioUrl: String? = null
    /**
     * rowId of the sent message that gets the read-status line beneath it; the default of -1
     * matches no row unless a message has rowId -1.
     */
    var lastSentMessageId: Long = -1

    companion object {}

    init {
        partnerProfile = withProfile
    }

    /**
     * Builds a button-like TextView labelled with the string resource i1, padded 15dp horizontally
     * and 10dp vertically, with a 10dp start margin; tapping it posts a StringEvent carrying tag,
     * such as a PrivateAccessMessage event constant or "view".
     */
    private fun createActionButton(context: Context, i1: Int, tag: String): TextView {
        val view = TextView(context, null)

        view.setText(i1)
        val c1 = DimensionUtils.dpToPx(context, 10)
        val c2 = DimensionUtils.dpToPx(context, 10)
        val c3 = DimensionUtils.dpToPx(context, 15)

        // -1 as an ARGB colour int is 0xFFFFFFFF, opaque white.
        view.setTextColor(-1)
        // Clears any text transformation so the label shows exactly as written in the string
        // resource.
        view.transformationMethod = null
        view.setPadding(c3, c2, c3, c2)
        view.setBackgroundColor(context.resources.getColor(R.color.main_text_color))


        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        params.gravity = Gravity.CENTER_HORIZONTAL
        params.setMargins(c1, 0, 0, 0)

        view.layoutParams = params
        view.tag = tag
        view.gravity = Gravity.CENTER
        view.setOnClickListener(View.OnClickListener() { postTagEvent(it) })

        return view
    }

    /**
     * The tag is cast to String, so this handler depends on createActionButton having set a String
     * tag on the view.
     */
    private fun postTagEvent(view: View) {
        val tag = StringEvent()
        tag.tag = view.tag as String
        EventBus.getDefault().post(tag)
    }

    /**
     * Reads partnerProfile at tap time, so after setPartnerProfile the event carries the new
     * profile.
     */
    private fun onCallAgainClicked(adapter: ChatAdapter, view: View) {
        val event = ProfileEvent()
        event.profile = adapter.partnerProfile
        EventBus.getDefault().post(event)
    }

    /**
     * Requires App.profileSelf to be set; a null value throws NullPointerException here.
     */
    private fun onOwnProfileClicked(view: View) {
        val event = UserEvent()
        event.id = App.profileSelf!!.id
        event.username = App.profileSelf!!.username
        EventBus.getDefault().post(event)
    }

    /**
     * Posts the same ProfileEvent as onCallAgainClicked, so subscribers receive identical events
     * from sent and received call rows.
     */
    private fun onIncomingCallAgainClicked(adapter: ChatAdapter, view: View) {
        val event = ProfileEvent()
        event.profile = adapter.partnerProfile
        EventBus.getDefault().post(event)
    }

    /**
     * Avatar taps on received rows post the partner's id and username.
     */
    private fun onProfileClicked(adapter: ChatAdapter, view: View) {
        val event = UserEvent()
        event.id = adapter.partnerProfile.id
        event.username = adapter.partnerProfile.username
        EventBus.getDefault().post(event)
    }

    /**
     * Plain mutable payloads posted on the default EventBus; subscribers receive them by class, so
     * each class is its own channel.
     */
    class IntentEvent {
        var intent: Intent? = null
    }
    class StringEvent {
        var tag: String? = null
    }
    class UserEvent {
        var id: String? = null
        var username: String? = null
    }
    class ProfileEvent {
        var profile: ProfileBase? = null
    }

    /**
     * Shows a day label above the first row and above any row whose calendar day differs from the
     * previous row's; otherwise the label view is removed. Example: previous message on day 365 of
     * one year and this one on day 1 of the next differ in both fields, so a label is shown.
     */
    private fun updateDateHeader(row: LinearLayout, cursor: Cursor, message: ChatMessage) {
        val dateMessage = GregorianCalendar()
        dateMessage.timeInMillis = message.timestamp
        val view = row.findViewById<TextView>(R.id.txtChatMessageDay)

        // To read the previous message the cursor is stepped back one row; the moveToNext at the
        // end returns it to the current row so the caller's later reads see the right message.
        if (!cursor.isFirst) {
            cursor.moveToPrevious()

            val prevMessage: ChatMessage
            try {
                prevMessage = ChatMessage.fromCursor(cursor)
            } catch (e: JSONException) {
                App.logException(e)
                return
            }

            val prevDate = GregorianCalendar()
            prevDate.timeInMillis = prevMessage.timestamp

            // Same day as the previous message, do not show date label
            if (dateMessage.get(Calendar.DAY_OF_YEAR) == prevDate.get(Calendar.DAY_OF_YEAR)
                    && dateMessage.get(Calendar.YEAR) == prevDate.get(Calendar.YEAR)) {

                // Once removed, the label is no longer found in this row, so if the recycled row
                // later needs a label setDayLabel inflates a fresh one and inserts it at index 0.
                row.removeView(view)
            } else {
                setDayLabel(row, view, dateMessage)
            }

            cursor.moveToNext()
        } else {
            setDayLabel(row, view, dateMessage)
        }
    }

    /**
     * Picks the label text from the distance to now: "today" for the same day, the capitalised
     * weekday name for the same week of the same year, and a full date otherwise; a null view
     * means the row lost its label, so one is inflated and put back on top.
     */
    private fun setDayLabel(row: LinearLayout, view: TextView?, date: GregorianCalendar) {
        var textView = view
        if (textView == null) {
            textView = LayoutInflater.from(context).inflate(R.layout.chat_message_day, null) as TextView
            row.addView(textView, 0)
        }

        val now = Calendar.getInstance()
        val text: String

        // Same day?
        if (date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
                && date.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {

            text = context!!.getString(R.string.today)

            // Same week?
        } else if (date.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)
                && date.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {

            val locale = context!!.resources.configuration.locale
            text = SimpleDateFormat("EEEE", locale).format(date.getTime())
                    .substring(0, 1).uppercase(Locale.getDefault()) +
                    SimpleDateFormat("EEEE", locale).format(date.getTime()).substring(1)

        } else {
            val locale = context!!.resources.configuration.locale
            // Day of month, full month name and four-digit year, in the device's configured
            // locale.
            text = SimpleDateFormat("d MMMM yyyy", locale).format(date.getTime())
        }

        textView.text = text
    }

    /**
     * Sets a placeholder avatar by gender "m" or "f", or a transparent one for any other value,
     * before displaySmallAvatar runs, so a recycled row does not keep the previous message's
     * picture in view.
     */
    private fun bindReceivedMessage(holder: ViewHolder, message: ChatMessage, cursor: Cursor) {
        if (partnerProfile.gender == "m") {
            holder.avatarView!!.setImageResource(R.drawable.avatar_m)
        } else if (partnerProfile.gender == "f") {
            holder.avatarView!!.setImageResource(R.drawable.avatar_f)
        }else {
            holder.avatarView!!.setImageResource(R.drawable.transparent)
        }

        partnerProfile.displaySmallAvatar(holder.avatarView!!)

        bindCommonFields(holder, message, cursor)
    }

    /**
     * Uses the user's own profile for the avatar, then sets the delivery indicator and, for the
     * last sent message, the read-status text before binding the body.
     */
    private fun bindSentMessage(holder: ViewHolder, message: ChatMessage, cursor: Cursor) {
        if (App.profileSelf!!.gender == "m") {
            holder.avatarView!!.setImageResource(R.drawable.avatar_m)
        } else if (App.profileSelf!!.gender == "f") {
            holder.avatarView!!.setImageResource(R.drawable.avatar_f)
        }else {
            holder.avatarView!!.setImageResource(R.drawable.transparent)
        }

        App.profileSelf!!.displaySmallAvatar(holder.avatarView!!)

        // Display status icon
        when (message.status) {
            0 -> {
                holder.sendingView!!.visibility = View.INVISIBLE
                holder.statusImage!!.setImageResource(R.drawable.doublecochegris)
                holder.statusImage!!.visibility = View.VISIBLE
            }
            1 -> {
                holder.sendingView!!.visibility = View.INVISIBLE
                holder.statusImage!!.setImageResource(R.drawable.doublecochev2)
                holder.statusImage!!.visibility = View.VISIBLE
            }
            3 -> {
                holder.sendingView!!.visibility = View.INVISIBLE
                holder.statusImage!!.setImageResource(R.drawable.echec)
                holder.statusImage!!.visibility = View.VISIBLE
            }
            4 -> {
                holder.sendingView!!.visibility = View.INVISIBLE
                holder.statusImage!!.setImageResource(R.drawable.doublecoche)
                holder.statusImage!!.visibility = View.VISIBLE
            }
            -1, 2 -> {
                holder.sendingView!!.visibility = View.VISIBLE
                holder.statusImage!!.visibility = View.INVISIBLE
            }
        }

        // Show read status info on the last sent message
        if (message.rowId == this.lastSentMessageId) {
            val statusText: String
            if (message.status == 1) {
                statusText = context!!.getString(R.string.message_not_read_yet)
            } else if (message.status == 4) {
                // With a known read time the text gives the hour and minute when it was read
                // today, otherwise the day and month; Calendar.MONTH counts from 0, hence the +1,
                // so a read in March prints month 3. A displayedTs of 0 falls back to the generic
                // "read" text.
                if (message.displayedTs > 0) {
                    val today = GregorianCalendar()
                    val readDate = GregorianCalendar()
                    readDate.timeInMillis = message.displayedTs
                    if (today.get(Calendar.DAY_OF_YEAR) == readDate.get(Calendar.DAY_OF_YEAR)
                            && today.get(Calendar.YEAR) == readDate.get(Calendar.YEAR)) {

                        // Today
                        statusText = context!!.getString(R.string.read_at_hour, readDate.get(Calendar.HOUR_OF_DAY), readDate.get(Calendar.MINUTE))
                    } else {
                        statusText = context!!.getString(R.string.read_on_date, readDate.get(Calendar.DAY_OF_MONTH),
                                readDate.get(Calendar.MONTH) + 1)
                    }
                } else {
                    statusText = context!!.getString(R.string.message_read)
                }
            } else {
                statusText = ""
            }
            // statusText is empty for statuses other than 1 and 4, and that case shows the "not
            // received yet" text instead of a blank line.
            if (statusText.length > 0) {
                holder.statusText!!.text = statusText
            } else {
                holder.statusText!!.text = context!!.getString(R.string.message_not_received_yet)
            }
            holder.statusText!!.visibility = View.VISIBLE
        } else {
            holder.statusText!!.visibility = View.INVISIBLE
        }

        this.bindCommonFields(holder, message, cursor)
    }

    /**
     * Audio rows act on the shared player only when currentAudioUrl equals this message's URL;
     * otherwise the row shows the stored duration in the idle colour and waits for a tap on play.
     */
    private fun bindAudioMessage(message: AudioMessage, holder: AudioMessageViewHolder) {
        holder.seekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Removing the 200ms updater while the user drags stops it from pulling the thumb back
            // to the player position.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Stop progress updates
                if (currentAudioUrl != null && currentAudioUrl == message.audioUrl) {
                    holder.stopProgressUpdates()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

            // Programmatic changes made by the updater arrive with fromUser false and are ignored;
            // a user drag seeks the player to the thumb position in milliseconds, since max was
            // set to the player's duration, and onPlaybackStarted reposts the updater.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser || currentAudioUrl == null || currentAudioUrl != message.audioUrl) {
                    return
                }

                mediaPlayer!!.seekTo(seekBar.progress)
                holder.onPlaybackStarted()
            }
        })

        // Clears any long-click listener left on the row root.
        holder.rootView!!.setOnLongClickListener(null)

        holder.bind(message.audioUrl, message.duration, this)

        holder.loadingView!!.visibility = View.GONE

        // MediaPlayer.isPlaying throws IllegalStateException when the player is not initialised or
        // has been released; the catch leaves the row as it is.
        try {
            if (currentAudioUrl != null && currentAudioUrl == message.audioUrl) {
                if (mediaPlayer!!.isPlaying) {
                    holder.onPlaybackStarted()
                }
            } else {
                holder.durationView!!.text = DimensionUtils.formatDuration(message.duration)
                holder.durationView!!.setTextColor(context!!.resources.getColor(R.color.alt_text_color))
            }
        } catch (e: IllegalStateException) {
        }

        // Play taps go to onAudioClicked, which either toggles the current player or loads this
        // message's audio into a new one.
        holder.playButton!!.setOnClickListener(View.OnClickListener { onAudioClicked(this, message, holder, it) })
        holder.playButton!!.visibility = View.VISIBLE
        holder.loadingView!!.visibility = View.INVISIBLE
    }

    /**
     * Location messages show a static map image; a tap posts an IntentEvent with an ACTION_VIEW
     * intent for the message's geo URI.
     */
    private fun bindLocationMessage(message: GeoMessage, holder: MessageViewHolder) {
        holder.loadingView!!.visibility = View.INVISIBLE
        holder.imageView!!.setImageResource(R.drawable.gmaps)
        holder.imageView!!.visibility = View.VISIBLE
        holder.playButton!!.visibility = View.GONE

        holder.imageView!!.setOnClickListener(View.OnClickListener { onLocationClicked(message, it) })
    }

    /**
     * Photos fill the image view; a received photo stays behind the warning image until
     * picturesUnlocked is true, while sent photos load at once through viewModel.loadImage with
     * the image hidden and the loading view passed along.
     */
    private fun bindPhotoMessage(message: ImageMessage, holder: MessageViewHolder) {
        holder.loadingView!!.visibility = View.INVISIBLE
        holder.playButton!!.visibility = View.GONE
        holder.imageView!!.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        holder.imageView!!.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Returning false leaves the long press unconsumed.
        holder.imageView!!.setOnLongClickListener { onPhotoLongClicked(it) }

        if (picturesUnlocked || message.isSent) {
            holder.imageView!!.visibility = View.INVISIBLE
            this.viewModel.loadImage(message, holder.imageView!!, holder.loadingView!!)
        } else {
            // Pictures locked and message received
            holder.imageView!!.setImageResource(R.drawable.chat_pictures_warning)
            holder.imageView!!.visibility = View.VISIBLE
            holder.imageView!!.setOnClickListener(View.OnClickListener { onPhotoWarningClicked(this, it) })
        }
    }

    /**
     * Resets the typeface because PrivateAccessMessage rows share these layouts and view types and
     * set italic, which a recycled row would otherwise keep.
     */
    private fun bindTextMessage(message: ChatMessageSticker, holder: MessageViewHolder) {
        holder.textView!!.setTypeface(null, Typeface.NORMAL)
        holder.textView!!.text = message.text
    }

    /**
     * Three states follow videoStatus: "ok" loads a thumbnail and enables playback on tap,
     * "failed" shows the img404 placeholder, and any other value shows the loading view.
     */
    private fun bindVideoMessage(message: ChatMessageVideo, holder: MessageViewHolder) {
        holder.loadingView!!.visibility = View.INVISIBLE
        holder.imageView!!.visibility = View.INVISIBLE
        holder.playButton!!.visibility = View.GONE

        App.log("ChatMessageVideo", message.toJson().toString())

        if (message.videoStatus == "ok") {
            holder.imageView!!.setOnClickListener(View.OnClickListener { onVideoClicked(message, it) })

            val imageUrl: String?
            if (App.profileSelf!!.gender != "f" || message.seen || message.isSent) {
                imageUrl = message.imageUrl
            } else {
                // Women get the blurred image of videos they have not seen yet
                imageUrl = message.blurUrl
            }

            holder.playButton!!.visibility = View.VISIBLE
            holder.loadingView!!.visibility = View.INVISIBLE
            // The play button becomes visible before the image arrives, and ImageLoadCallback
            // reveals the image on success or swaps in img404 on error.
            Picasso.get().load(imageUrl)
                    .into(holder.imageView, ImageLoadCallback(holder))

        } else if (message.videoStatus == "failed") {
            holder.imageView!!.setOnClickListener(View.OnClickListener { onVideoFailedClicked(it) })
            holder.loadingView!!.visibility = View.INVISIBLE
            holder.imageView!!.setImageResource(R.drawable.img404)
            holder.imageView!!.visibility = View.VISIBLE
        } else {
            holder.imageView!!.setOnClickListener(View.OnClickListener { onVideoEmptyClicked(it) })
            holder.loadingView!!.visibility = View.VISIBLE
            holder.imageView!!.visibility = View.INVISIBLE

            // The event is posted again each time such a row is bound, so subscribers may receive
            // the same message several times while it is pending.
            if(message.status == 1 || message.status == 4 || message.status == 0) {
                EventBus.getDefault().post(VideoMessageEvent(message))
            }
        }
    }

    class VideoMessageEvent(val message: ChatMessageVideo)
    class PremiumClickEvent
    class VideoMessageClickEvent(val message: ChatMessageVideo)

    /**
     * Any event other than "end" is shown as a missed call; an ended call shows its length, and a
     * missed call names the partner with wording that depends on who placed the call.
     */
    private fun bindVideoCallMessage(message: ChatMessageVideoCall, holder: VideoCallViewHolder) {
        if (message.event == "end") {
            holder.primaryInfo!!.setText(R.string.video_call_ended)
            holder.secondaryInfo!!.text = context!!.getString(R.string.video_call_length,
                    DimensionUtils.formatDuration(message.duration.toLong(), false))
        } else {
            // Missed call
            holder.primaryInfo!!.setText(R.string.video_call_missed)
            if (message.isSent) {
                holder.secondaryInfo!!.text = context!!.getString(R.string.check_s_availability_before_calling_again, partnerProfile.username)
            } else {
                holder.secondaryInfo!!.text = context!!.getString(R.string.dont_hesisate_to_call_again_s, partnerProfile.username)
            }
        }
    }

    /**
     * Dispatches on the message class; each cast relies on newView having built the matching
     * holder type, and on getItemViewType keeping recycled rows within the same kind. A message
     * matching no branch gets only its time set.
     */
    private fun bindCommonFields(holder: ViewHolder, message: ChatMessage, cursor: Cursor) {
        if (message is ChatMessageSticker) {
            this.bindTextMessage(message, holder as MessageViewHolder)
        } else if (message is ImageMessage) {
            this.bindPhotoMessage(message, holder as MessageViewHolder)
        } else if (message is ChatMessageVideo) {
            this.bindVideoMessage(message, holder as MessageViewHolder)
        } else if (message is AudioMessage) {
            this.bindAudioMessage(message, holder as AudioMessageViewHolder)
        } else if (message is GeoMessage) {
            this.bindLocationMessage(message, holder as MessageViewHolder)
        } else if (message is PrivateAccessMessage) {
            this.bindPrivateAccessMessage(message, holder as MessageViewHolder)
        } else if(message is ChatMessageVideoCall) {
            this.bindVideoCallMessage(message, holder as VideoCallViewHolder)
        }

        val messageDate = Date(message.timestamp).time
        // English locales get a 12-hour clock, others 24-hour, both formatted with Locale.US so
        // the AM/PM marker stays in English. Example: 14:05 becomes "02:05 PM" or "14:05".
        val pattern = if (context!!.resources.configuration.locale.language == "en") "hh:mm a" else "HH:mm"

        holder.dateView!!.text = SimpleDateFormat(pattern, Locale.US).format(messageDate)
    }

    /**
     * A tap on the loaded message toggles pause and resume; a tap on another message stops and
     * releases the old player, creates a new one for this URL and prepares it asynchronously, and
     * playback starts in onAudioPrepared.
     */
    private fun onAudioClicked(adapter: ChatAdapter, message: AudioMessage, holder: AudioMessageViewHolder, view: View) {
        val alreadyPlaying = currentAudioUrl != null && currentAudioUrl == message.audioUrl

        if (alreadyPlaying) {
            if (adapter.mediaPlayer!!.isPlaying) {
                adapter.mediaPlayer!!.pause()
                holder.playButton!!.setImageResource(R.drawable.audio_play)
                holder.stopProgressUpdates()
            } else {
                adapter.mediaPlayer!!.start()
                holder.onPlaybackStarted()
            }
        } else {
            holder.loadingView!!.visibility = View.VISIBLE

            if (adapter.mediaPlayer != null) {
                try {
                    adapter.mediaPlayer!!.stop()
                    adapter.mediaPlayer!!.release()
                } catch (e: Exception) {
                    App.logException(e)
                }

            }

            // Setting the new URL before preparing makes the previous row's updater see a mismatch
            // on its next tick and reset itself through onPlaybackCompleted.
            adapter.currentAudioUrl = message.audioUrl
            adapter.mediaPlayer = MediaPlayer()
            // Rebinding gives the holder this adapter, whose mediaPlayer is now the new player the
            // holder will read.
            holder.bind(message.audioUrl, message.duration, adapter)
            adapter.mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)

            try {
                adapter.mediaPlayer!!.setDataSource(adapter.context!!, Uri.parse(message.audioUrl))
                adapter.mediaPlayer!!.setOnPreparedListener { player -> onAudioPrepared(holder, player) }
                adapter.mediaPlayer!!.setOnCompletionListener { player -> onAudioCompleted(holder, player) }
                // prepareAsync returns immediately and the loading view stays visible until the
                // prepared listener starts playback.
                adapter.mediaPlayer!!.prepareAsync()
            } catch (e: IOException) {
                App.logException(e)
            }
        }
    }

    private fun onAudioPrepared(holder: AudioMessageViewHolder, mp: MediaPlayer) {
        mp.start()
        holder.onPlaybackStarted()
    }

    /**
     * The player and currentAudioUrl are kept after completion, so the next tap on play takes the
     * already-loaded branch and start() plays again from the beginning.
     */
    private fun onAudioCompleted(holder: AudioMessageViewHolder, player: MediaPlayer) {
        holder.onPlaybackCompleted()
    }

    private fun onLocationClicked(message: GeoMessage, view: View) {
        val event = IntentEvent()
        event.intent = Intent(Intent.ACTION_VIEW, Uri.parse(message.toGeoUri()))
        EventBus.getDefault().post(event)
    }

    private fun onPhotoLongClicked(view: View): Boolean {
        return false
    }

    /**
     * Unlocks pictures and runs ProfileRefreshThread.start directly on the calling thread, which
     * records the choice in storage and rebinds the list.
     */
    private fun onPhotoWarningClicked(adapter: ChatAdapter, view: View) {
        adapter.picturesUnlocked = true
        val refresh = ProfileRefreshThread(adapter)
        refresh.start()
    }


    private fun onVideoClicked(message: ChatMessageVideo, view: View) {
        EventBus.getDefault().post(VideoMessageClickEvent(message))
    }

    private fun onVideoFailedClicked(view: View) {

    }

    private fun onVideoEmptyClicked(view: View) {

    }


    /**
     * Private-access messages show an italic text for ask, grant or revoke, plus action buttons:
     * sent grant offers revoke, sent revoke offers grant, a received ask offers both, a received
     * grant offers "view", and other combinations offer none.
     */
    private fun bindPrivateAccessMessage(message: PrivateAccessMessage, holder: MessageViewHolder) {
        holder.textView!!.setTypeface(null, Typeface.ITALIC)
        if (message.event == PrivateAccessMessage.EVENT_ASK) {
            holder.textView!!.text = context!!.getString(R.string.chat_message_ask_private_picture_access)
        } else if (message.event == PrivateAccessMessage.EVENT_GRANT) {
            holder.textView!!.text = context!!.getString(R.string.chat_message_grant_private_picture_access)
        } else if (message.event == PrivateAccessMessage.EVENT_REVOKE) {
            holder.textView!!.text = context!!.getString(R.string.chat_message_revoke_private_picture_access)
        }

        if (message.isSent) {
            if (message.event == PrivateAccessMessage.EVENT_GRANT) {
                // Buttons are appended to the container, which bindView empties before each
                // binding so recycled rows do not pile up buttons.
                holder.buttonContainer!!.addView(createActionButton(holder.buttonContainer!!.context, R.string.revoke, PrivateAccessMessage.EVENT_REVOKE))
            } else if (message.event == PrivateAccessMessage.EVENT_REVOKE) {
                holder.buttonContainer!!.addView(createActionButton(holder.buttonContainer!!.context, R.string.grant, PrivateAccessMessage.EVENT_GRANT))
            }
        } else {
            if (message.event == PrivateAccessMessage.EVENT_ASK) {
                holder.buttonContainer!!.addView(createActionButton(holder.buttonContainer!!.context, R.string.grant, PrivateAccessMessage.EVENT_GRANT))
                holder.buttonContainer!!.addView(createActionButton(holder.buttonContainer!!.context, R.string.revoke, PrivateAccessMessage.EVENT_REVOKE))
            } else if (message.event == PrivateAccessMessage.EVENT_GRANT) {
                holder.buttonContainer!!.addView(createActionButton(holder.buttonContainer!!.context, R.string.view, "view"))
            }
        }
    }

    /**
     * Moves the shared cursor to position and parses that row, so the cursor is left there;
     * returns null when the row's JSON cannot be parsed.
     */
    override fun getItem(position: Int): ChatMessage? {
        cursor.moveToPosition(position)

        try {
            return ChatMessage.fromCursor(cursor)
        } catch (e: JSONException) {
            App.logException(e)
        }

        return null
    }

    /**
     * currentAudioUrl is cleared only when stop and release both return without throwing; errors
     * are swallowed.
     */
    fun releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer!!.stop()
                mediaPlayer!!.release()

                currentAudioUrl = null
            } catch (e: Exception) {
                // Ignore
            }

        }
    }

    /**
     * Both dependencies are resolved from Koin when the adapter is built; messageStorage is used
     * by ProfileRefreshThread.
     */
    protected val messageStorage: MessageStorage = KoinJavaComponent.get(MessageStorage::class.java)

    private val appConfig: AppConfig = KoinJavaComponent.get(AppConfig::class.java)

    /**
     * Recycled rows are rebound through the holder that newView stored in the tag; a row whose
     * JSON fails to parse returns early and keeps its previous content.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val message: ChatMessage
        try {
            message = ChatMessage.fromCursor(cursor)
        } catch (e: JSONException) {
            App.logException(e)
            return
        }

        val holder = view.getTag() as ViewHolder

        // Empties the action-button container first because bindPrivateAccessMessage only adds
        // buttons.
        if (holder is MessageViewHolder) {
            if (holder.buttonContainer != null) {
                holder.buttonContainer!!.removeAllViews()
            }
        }

        if (message.isSent) {
            this.bindSentMessage(holder, message, cursor)
        } else {
            this.bindReceivedMessage(holder, message, cursor)
        }

        this.updateDateHeader(view as LinearLayout, cursor, message)
    }

    /**
     * Matches the types 0 to 7 produced by getItemViewType; ListView recycles a row only into a
     * position of the same type, which keeps the holder casts valid.
     */
    override fun getViewTypeCount(): Int {
        return 8
    }

    /**
     * Even types mark sent rows and odd types received rows, split into text-like, other media,
     * audio and video call; e.g. a received audio message gives 5 and a sent photo gives 2. On a
     * parse error -1 is returned, which ListView treats as a type it does not recycle.
     */
    override fun getItemViewType(position: Int): Int {
        cursor.moveToPosition(position)
        val message: ChatMessage
        try {
            message = ChatMessage.fromCursor(cursor)
        } catch (e: JSONException) {
            App.logException(e)
            return -1
        }

        // Sent messages use even types, received messages odd types
        val type: Int
        if (message.isSent) {
            if (message is AudioMessage) {
                type = 4
            } else if (message is ChatMessageVideoCall) {
                type = 6
            } else {
                type = if (message is ChatMessageSticker || message is PrivateAccessMessage) {
                    0
                } else {
                    2
                }
            }
        } else {
            if (message is AudioMessage) {
                type = 5
            } else if (message is ChatMessageVideoCall) {
                type = 7
            } else {
                type = if (message is ChatMessageSticker || message is PrivateAccessMessage) {
                    1
                } else {
                    3
                }
            }
        }

        return type
    }

    /**
     * CursorAdapter positions its cursor on the row before calling this, so getCursor() reads the
     * new row's message, and an unparsable row falls back to an empty sticker and a text layout.
     * CursorAdapter calls bindView right after newView, so a new row is bound here and again
     * there.
     */
    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        var message: ChatMessage
        try {
            message = ChatMessage.fromCursor(getCursor())
        } catch (e: JSONException) {
            App.logException(e)
            message = ChatMessageSticker("", null)
        }


        val row: LinearLayout
        val holder: ViewHolder
        val inflater = LayoutInflater.from(context)

        // Sent rows also look up the status icon, sending indicator and status text, which only
        // the sent binding uses.
        if (message.isSent) {
            if(message is ChatMessageVideoCall) {
                row = inflater.inflate(R.layout.chat_message_video_call_sent, parent, false) as LinearLayout

                val callHolder = VideoCallViewHolder()
                holder = callHolder
                holder.primaryInfo = row.findViewById(R.id.txtPrimaryInfo)
                holder.secondaryInfo = row.findViewById(R.id.txtSecondaryInfo)

                holder.callAgainButton = row.findViewById(R.id.btnCallAgain)
                holder.callAgainButton!!.setOnClickListener { onCallAgainClicked(this, it) }
            } else if (message is AudioMessage) {
                holder = AudioMessageViewHolder()
                row = inflater.inflate(R.layout.chat_message_audio_sent, parent, false) as LinearLayout
                holder.durationView = row.findViewById(R.id.txtDuration)
                holder.seekBar = row.findViewById(R.id.audioSeekbar)
                holder.playButton = row.findViewById(R.id.btnPlay)
            } else {
                holder = MessageViewHolder()
                row = if (message is ChatMessageSticker || message is PrivateAccessMessage || message is FeeligoMessage) {
                    inflater.inflate(R.layout.chat_message_sent, parent, false) as LinearLayout
                } else {
                    inflater.inflate(R.layout.chat_message_img_sent, parent, false) as LinearLayout
                }

                holder.buttonContainer = row.findViewById(R.id.llBtnContainer)
                holder.imageView = row.findViewById(R.id.imgChatMessage)
                holder.playButton = row.findViewById(R.id.btnPlay)
                holder.textView = row.findViewById(R.id.txtChatMessage)
            }

            holder.rootView = row
            holder.loadingView = row.findViewById(R.id.imgChatLoading)
            holder.dateView = row.findViewById<View>(R.id.txtChatMessageDate) as TextView
            holder.avatarView = row.findViewById<View>(R.id.imgChatAvatar) as ImageView
            holder.statusImage = row.findViewById(R.id.vChatMessageStatus)
            holder.sendingView = row.findViewById(R.id.vChatMessageSending)
            holder.statusText = row.findViewById(R.id.txtDisplayInfo)
            // Avatar taps on sent rows open the user's own profile.
            holder.avatarView!!.setOnClickListener { onOwnProfileClicked(it) }

            bindSentMessage(holder, message, cursor)
        } else {
            if(message is ChatMessageVideoCall) {
                row = inflater.inflate(R.layout.chat_message_video_call_received, parent, false) as LinearLayout

                val callHolder = VideoCallViewHolder()
                holder = callHolder
                holder.primaryInfo = row.findViewById(R.id.txtPrimaryInfo)
                holder.secondaryInfo = row.findViewById(R.id.txtSecondaryInfo)

                holder.callAgainButton = row.findViewById(R.id.btnCallAgain)
                holder.callAgainButton!!.setOnClickListener { onIncomingCallAgainClicked(this, it) }
            } else  if (message is AudioMessage) {
                holder = AudioMessageViewHolder()
                row = inflater.inflate(R.layout.chat_message_audio_received, parent, false) as LinearLayout
                holder.durationView = row.findViewById(R.id.txtDuration)
                holder.seekBar = row.findViewById(R.id.audioSeekbar)
                holder.playButton = row.findViewById(R.id.btnPlay)
            } else {
                holder = MessageViewHolder()
                row = if (message is ChatMessageSticker || message is PrivateAccessMessage || message is FeeligoMessage) {
                    inflater.inflate(R.layout.chat_message_received, parent, false) as LinearLayout
                } else {
                    inflater.inflate(R.layout.chat_message_img_received, parent, false) as LinearLayout
                }

                holder.buttonContainer = row.findViewById(R.id.llBtnContainer)
                holder.imageView = row.findViewById(R.id.imgChatMessage)
                holder.playButton = row.findViewById(R.id.btnPlay)
                holder.textView = row.findViewById(R.id.txtChatMessage)
            }

            holder.rootView = row
            holder.dateView = row.findViewById<View>(R.id.txtChatMessageDate) as TextView
            holder.loadingView = row.findViewById(R.id.imgChatLoading)
            holder.avatarView = row.findViewById<View>(R.id.imgChatAvatar) as ImageView
            holder.avatarView!!.setOnClickListener { onProfileClicked(this, it) }

            bindReceivedMessage(holder, message, cursor)
        }

        this.updateDateHeader(row, cursor, message)

        // bindView reads this tag back to reuse the child views without new lookups.
        row.tag = holder

        return row
    }

    /**
     * Rebinding visible rows makes the new avatar and username appear at once.
     */
    fun setPartnerProfile(profile: ProfileBase) {
        partnerProfile = profile
        notifyDataSetChanged()
    }

    /**
     * Overrides start so the work runs on the caller's thread and Thread.run is never used; it
     * records in messageStorage that the partner's pictures may be shown, then rebinds the list so
     * the unlocked photos load.
     */
    private class ProfileRefreshThread(private val adapter: ChatAdapter) : Thread() {

        @Synchronized
        override fun start() {
            // Only refreshes the pictures locally, no thread is actually started
            if (adapter.context != null) {
                adapter.messageStorage.setDisplayPictures(adapter.partnerProfile.id)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Child views shared by all row kinds; they are nullable because each layout fills a different
     * subset, and received rows leave the status fields null.
     */
    private abstract class ViewHolder {
        var rootView: View? = null
        var loadingView: View? = null
        var dateView: TextView? = null
        var statusText: TextView? = null
        var sendingView: View? = null
        var statusImage: ImageView? = null
        var avatarView: ImageView? = null
    }


    /**
     * Holder for text, private-access, photo, video and location rows; text layouts and image
     * layouts each fill the fields they contain.
     */
    private class MessageViewHolder : ViewHolder() {
        var imageView: ImageView? = null
        var playButton: View? = null
        var textView: TextView? = null
        var buttonContainer: LinearLayout? = null
    }

    /**
     * Holder for video-call rows, whose call-again button gets its click listener in newView.
     */
    private class VideoCallViewHolder : ViewHolder() {
        var primaryInfo: TextView? = null
        var secondaryInfo: TextView? = null
        var callAgainButton: View? = null
    }

    /**
     * Holder for audio rows; it keeps the adapter so it can read the shared player and
     * currentAudioUrl, and its own URL to tell whether that player is playing this message.
     */
    private class AudioMessageViewHolder : ViewHolder() {
        var durationView: TextView? = null
        var seekBar: SeekBar? = null
        var adapter: ChatAdapter? = null
            private set
        var playButton: AppCompatImageView? = null
        var audioUrl: String? = null
            private set
        private var duration: Long = 0

        /**
         * Called on each bind and again when playback starts, since a recycled holder may now show
         * a different message.
         */
        fun bind(audioUrl: String?, duration: Long, adapter: ChatAdapter?) {
            this.adapter = adapter
            this.audioUrl = audioUrl
            this.duration = duration
        }

        /**
         * Sets the icon from the player's real state, so a paused player shows play, sets the seek
         * bar range to the track length in milliseconds and starts the polling updater.
         */
        fun onPlaybackStarted() {
            try {
                playButton!!.setImageResource(
                        if (adapter!!.mediaPlayer!!.isPlaying) R.drawable.audio_pause
                        else R.drawable.audio_play)
                durationView!!.setTextColor(durationView!!.context.resources.getColor(R.color.chat_message_audio_duration_color))
            } catch (e: IllegalStateException) {
            }

            loadingView!!.visibility = View.GONE
            seekBar!!.max = adapter!!.mediaPlayer!!.duration
            seekBar!!.post(progressUpdater)
        }


        /**
         * Resets the row to idle: progress 0, full stored duration in the idle colour, play icon
         * and no further polling.
         */
        fun onPlaybackCompleted() {
            seekBar!!.progress = 0
            durationView!!.text = DimensionUtils.formatDuration(duration)
            durationView!!.setTextColor(durationView!!.context.resources.getColor(R.color.alt_text_color))
            playButton!!.setImageResource(R.drawable.audio_play)
            seekBar!!.removeCallbacks(progressUpdater)
        }

        /**
         * Update media position in the SeekBar of the currently played Audio.
         */
        private val progressUpdater: Runnable = Runnable {
            try {
                if (adapter!!.currentAudioUrl == audioUrl) {
                    val pos = adapter!!.mediaPlayer!!.currentPosition
                    seekBar!!.progress = pos.toInt()
                    durationView!!.text = DimensionUtils.formatDuration(((pos.toDouble() / 1000f).roundToLong()))

                    // Reposting only while the position is within the track length; pausing and
                    // completion stop the loop by removing the callback.
                    if (adapter!!.mediaPlayer!!.currentPosition <= adapter!!.mediaPlayer!!.duration) {
                        seekBar!!.postDelayed(progressUpdater, 200)
                    }
                } else {
                    // Audio message is not the current one anymore
                    onPlaybackCompleted()
                }
            } catch (t: Throwable) {
            }
        }

        fun stopProgressUpdates() {
            seekBar!!.removeCallbacks(progressUpdater)
        }

    }

    /**
     * Picasso callback for video thumbnails that reveals the loaded image, or shows img404 on
     * error, and hides the loading view in both cases.
     */
    private class ImageLoadCallback internal constructor(private val holder: MessageViewHolder) : Callback {

        override fun onSuccess() {
            holder.imageView!!.visibility = View.VISIBLE
            holder.loadingView!!.visibility = View.INVISIBLE
        }

        override fun onError(e: Exception) {
            holder.loadingView!!.visibility = View.INVISIBLE
            holder.imageView!!.setImageResource(R.drawable.img404)
            holder.imageView!!.visibility = View.VISIBLE
        }
    }
}
