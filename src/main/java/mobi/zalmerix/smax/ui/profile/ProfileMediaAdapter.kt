/*
 * Pages through a profile's avatar, its media and, without private access, a prompt asking for it,
 * playing only the video on the current page. Each holder owns one ExoPlayer, built for its first
 * video and reused across binds. A bind that shows a playable video registers its holder in
 * videoHolders by position. setCurrentPosition, resume and pause steer those players through
 * playVideoAt and pausePlayer, and a holder whose video becomes ready checks the adapter's paused
 * flag and current position to pause itself. release must be called to free every player, and
 * setProfile rebinds all slots.
 */
package mobi.zalmerix.smax.ui.profile

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import app.safety.CacheDataSourceFactory
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile

/**
 * Adapter slots: 0 is the avatar, 1..n read getAllMedias()[position - 1], and without private
 * access one last slot shows the access prompt.
 */
class ProfileMediaAdapter(
    private val context: Context,
    private val portfolioItemListener: Listener,
    private var profile: Profile,
    private val videoCache: SimpleCache
) : RecyclerView.Adapter<ProfileMediaAdapter.PortfolioViewHolder>() {

    /**
     * Keyed by adapter position; holds only holders bound to a playable video, so playVideoAt and
     * pauseVideos reach just those.
     */
    private val videoHolders = HashMap<Int, PortfolioViewHolder>()

    /**
     * Every holder made here, so release() also reaches the players of holders no longer in
     * videoHolders.
     */
    private val holders = ArrayList<PortfolioViewHolder>()

    /**
     * Starts true so videos that finish preparing before resumeVideos pause themselves.
     */
    private var paused = true

    /**
     * Adapter position of the page on screen; it stays 0, the avatar, until setCurrentPosition is
     * called, so no video is current at first.
     */
    private var currentPosition = 0

    fun getCurrentPosition(): Int = currentPosition

    override fun getItemCount(): Int {
        // One extra slot for the avatar, another for the private pictures prompt
        if (profile.accessPrivatePictures())
            // Example: with access and 4 medias in getAllMedias there are 5 slots, the avatar then
            // the 4 medias, with no prompt slot.
            return profile.getAllMedias().size + 1

        // May be null, which counts as having no private media.
        val counts = profile.porfolioCounts
        // Example: no access, 3 public medias, 1 private photo and 1 private video gives 3 + 2 = 5
        // slots: avatar, 3 public, prompt.
        return if (counts != null && counts.photo.`private` + counts.video.`private` > 0) {
            profile.publicMedias.size + 2
        } else {
            // Example: no access, 3 public medias and no private ones gives 4 slots, the avatar
            // and 3 public.
            profile.publicMedias.size + 1
        }
    }

    /**
     * Must be called on every page change: it records the page used by later binds and readiness
     * checks, and at once plays or pauses the registered videos.
     */
    fun setCurrentPosition(position: Int) {
        currentPosition = position
        playVideoAt(position)
    }

    /**
     * The holder at position restarts from 0 and every other one pauses; position 0 is never in
     * the map, so there all videos pause.
     */
    fun playVideoAt(position: Int) {
        App.log(TAG, "manageVideosPlaying $position size=${videoHolders.size}")
        for (entryViewHolder in videoHolders.entries) {
            if (entryViewHolder.key == position) {
                // Example: with holders at 2 and 5 and position 5, the one at 5 restarts and the
                // one at 2 pauses.
                entryViewHolder.value.replay()
            } else {
                entryViewHolder.value.pausePlayer()
            }
        }
    }

    /**
     * Keeps a reference to the adapter to read its context, video cache, paused flag and current
     * position.
     */
    class PortfolioViewHolder(
        private val adapter: ProfileMediaAdapter,
        view: View, private val listener: Listener
    ) :
        RecyclerView.ViewHolder(view), Player.Listener {
        val progressBar: View = view.findViewById<View>(R.id.prg)!!
        val thumbnail: ImageView = view.findViewById<View>(R.id.img) as ImageView
        val playerView: PlayerView = view.findViewById<PlayerView>(R.id.exoplayerView)!!
        val askForAccessText: TextView = view.findViewById<View>(R.id.txtAskForAccess) as TextView
        val doYouWantText: TextView = view.findViewById<View>(R.id.txtDoYouWantPrivatePicture) as TextView
        val askForAccessButton: Button = view.findViewById<View>(R.id.btnAskForAccess) as Button
        val privateAccessLayout: View = view.findViewById<View>(R.id.llPrivatePicturesAccess)!!

        /**
         * Null until prepareVideo first runs; afterwards the same player serves every bind of this
         * holder until release.
         */
        private var player: ExoPlayer? = null

        init {
            privateAccessLayout.visibility = View.GONE
            askForAccessButton.setOnClickListener { onAskButtonClick(this, it) }
        }

        /**
         * Created lazily on the first prepareVideo; the holder registers itself so
         * onPlaybackStateChanged reaches it.
         */
        private fun initPlayer() {
            // One player per holder, built from the adapter's context.
            val exoPlayer = ExoPlayer.Builder(adapter.context).build()
            player = exoPlayer
            playerView.player = exoPlayer
            // REPEAT_MODE_ALL loops the item, and playWhenReady true makes every prepare start
            // playing, which is why onPlaybackStateChanged pauses a video that is not current.
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL)
            exoPlayer.setPlayWhenReady(true)
            exoPlayer.addListener(this)
        }

        private fun onAskButtonClick(
            portfolioViewHolder: PortfolioViewHolder,
            view: View
        ) {
            // The tag is set to the profile on every bind, so a click always carries the current
            // profile.
            this.listener.onAskForAccess(view.tag as Profile)
        }

        fun pausePlayer() {
            player?.pause()
        }

        /**
         * Spinner shown and player hidden until playback is ready; the player is reused across
         * binds and only its media source is replaced.
         */
        fun prepareVideo(uri: Uri) {
            // The player stays hidden while the new source loads; onPlaybackStateChanged swaps the
            // views back at STATE_READY.
            progressBar.visibility= View.VISIBLE
            playerView.visibility=View.INVISIBLE
            if (player == null) {
                initPlayer()
            }
            // The size argument works out to 10 * 1024 * 1024 = 10,485,760.
            val mediaSource =
                ProgressiveMediaSource.Factory(CacheDataSourceFactory(adapter.context, (10.times(1024 * 1024)).toLong(), null, adapter.videoCache))
                    .createMediaSource(MediaItem.fromUri(uri))
            App.log(TAG, "prepare video $uri")
            // setMediaSource replaces whatever item the player held from an earlier bind, and
            // prepare begins loading it.
            player!!.setMediaSource(mediaSource)
            player!!.prepare()
        }

        /**
         * Does nothing until prepareVideo has created a player.
         */
        fun replay() {
            // Seeking to 0 restarts the clip whenever its page becomes current instead of resuming
            // where it paused.
            player?.seekTo(0)
            player?.play()
        }


        /**
         * Once the player reports STATE_READY, the thumbnail and spinner give way to the video.
         */
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                thumbnail.visibility = View.GONE
                progressBar.visibility = View.GONE
                playerView.visibility=View.VISIBLE
                App.log(
                    TAG, "onVideoPrepared position=${position} , mCurrentPosition=${adapter.getCurrentPosition()}" +
                            " mFragmentPaused=${adapter.paused}"
                )
                // Preparing finishes later than the bind, so by then the fragment may be paused or
                // another page current; the video must not keep playing then.
                if (adapter.paused || adapter.getCurrentPosition() != bindingAdapterPosition) {
                    App.log(TAG, "onPlaybackStateChanged pause")
                    pausePlayer()
                }
            }
        }

        /**
         * Called only from the adapter's release, for every holder the adapter created.
         */
        fun release() {
            player?.stop()
            player?.release()
        }
    }

    /**
     * Releases the player of every holder made here.
     */
    fun release() {
        // Clearing both collections leaves nothing for playVideoAt or pause to reach after
        // release.
        holders.forEach { it.release() }
        holders.clear()
        videoHolders.clear()
    }


    /**
     * Receives the profile taken from the access button's tag, whether the button reads as asking
     * for access or as beginning a chat.
     */
    interface Listener {
        fun onAskForAccess(profile: Profile)
    }

    override fun onBindViewHolder(holder: PortfolioViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * Resets the thumbnail first, then clears this holder's earlier video registration, then fills
     * the slot chosen by position.
     */
    fun bindItem(vh: PortfolioViewHolder, position: Int) {
        // Landscape shows the whole image; portrait crops it to fill the view.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            vh.thumbnail.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            vh.thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Made visible on each bind, since a ready video or the prompt slot hides it.
        vh.thumbnail.visibility = View.VISIBLE
        // Holders are recycled and setProfile can swap the profile, so the tag is reset on every
        // bind.
        vh.askForAccessButton.tag = profile
        // A rebound holder leaves the keys of its earlier bind, so only its new position reaches it.
        if (videoHolders.values.removeAll { it === vh }) {
            // Pausing here stops a video from the earlier bind that would otherwise keep playing
            // under the new content.
            vh.pausePlayer()
        }

        if (position == 0) {
            with(vh) {
                // The avatar slot never plays video and never shows the prompt.
                playerView.visibility = View.GONE
                privateAccessLayout.visibility = View.GONE

                // Without an avatar, gender "m" or "f" picks a default drawable and anything else
                // shows transparent.
                if (profile.hasAvatar()) {
                    val avatar = profile.avatar
                    val avatarUrl = avatar?.url
                    progressBar.visibility = View.VISIBLE
                    // Either callback hides the spinner, so a failed avatar load still clears it.
                    Picasso.get().load(avatarUrl)
                        .into(thumbnail, object : Callback {
                            override fun onSuccess() {
                                progressBar.visibility = View.INVISIBLE
                            }

                            override fun onError(e: Exception) {
                                progressBar.visibility = View.INVISIBLE
                            }
                        })
                } else {
                    if (profile.gender == "m") {
                        thumbnail.setImageResource(R.drawable.avatar_m_big)
                    } else if (profile.gender == "f") {
                        thumbnail.setImageResource(R.drawable.avatar_f_big)
                    } else {
                        thumbnail.setImageResource(R.drawable.transparent)
                    }
                    progressBar.visibility = View.INVISIBLE
                }
            }


        } else {
            // Without access, any position past the public medias gives null and shows the access
            // prompt.
            val photo =
                if (position - 1 >= profile.publicMedias.size && !profile.accessPrivatePictures()) {
                    //Ne retourner que les images publiques à ceux qui n'ont pas accès aux
                    // images privées
                    null
                } else
                    profile.getAllMedias()[position - 1]

            // True only when there is a media whose type is exactly "video".
            val isVideo = photo != null && "video" == photo.type

            if (photo == null) {
                //display ask for private picture
                if (videoHolders.containsKey(position)) {
                    // Another holder may still be registered for this position from an earlier
                    // bind; it is paused and unregistered so playVideoAt no longer reaches it.
                    val holder = videoHolders[(position)]
                    holder!!.pausePlayer()
                    videoHolders.remove(position)
                }

                with(vh) {
                    playerView.visibility = View.GONE
                    progressBar.visibility = View.INVISIBLE
                    thumbnail.visibility = View.INVISIBLE
                    // Language code of the configuration's primary locale; only "fr" changes the
                    // texts below.
                    val language = context.resources.configuration.locale.language
                    val gender: String
                    // For French, doYouWantText is left as it is; other languages get "her" or
                    // "his" formatted into it.
                    if (language != "fr") {
                        // Any gender other than "f" reads as "his".
                        gender = if (profile.gender == "f") {
                            "her"
                        } else {
                            "his"
                        }
                        doYouWantText.text = String.format(
                            context.getString(R.string.do_you_want_private_pictures),
                            gender
                        )
                    }
                    //Labels depend on whether access can be asked for
                    //else they invite to begin chat
                    if (profile.canAskForPrivatePictures) {
                        // When access can be asked for, both labels are fixed strings and no name
                        // is formatted in.
                        askForAccessText.setText(R.string.ask_for_access)

                        askForAccessButton.setText(R.string.ask_access)
                    } else {
                        var gender = "his"
                        var text: String
                        // French uses a string formatted with the username only; other languages
                        // also take the possessive.
                        if (language != "fr") {
                            gender = if (profile.gender == "f") {
                                "her"
                            } else {
                                "his"
                            }
                            // The English string takes the username first and the possessive
                            // second, for example the username and "her".
                            text = context.getString(R.string.chat_before_asking_private_pictures_en)
                            text = String.format(text, profile.username, gender)

                        } else {

                            text = context.getString(R.string.chat_before_asking_private_pictures)
                            text = String.format(text, profile.username)
                        }
                        askForAccessText.setText(text)
                        askForAccessButton.setText(R.string.begin_chat)
                    }
                    // Visible only for the prompt slot; every other bind hides this layout.
                    privateAccessLayout.visibility = View.VISIBLE
                }


            } else {
                with(vh) {
                    privateAccessLayout.visibility = View.GONE
                    // The spinner stays up until Picasso finishes for images, or until the player
                    // reports ready for videos.
                    progressBar.visibility = View.VISIBLE


                    // A video needs both type "video" and isVideoAvailable(); anything else is
                    // shown as a still image from urls.url.
                    if (isVideo && photo?.isVideoAvailable() == true) {
                        progressBar.visibility = View.VISIBLE
                        // The thumbnail shows until the player reaches STATE_READY and hides it.
                        thumbnail.visibility = View.VISIBLE
                        Picasso.get()
                            .load(photo?.thumbUrl)
                            .into(thumbnail)

                        // The video plays from urls.mVideoUrl, while the thumbnail loaded above
                        // comes from thumbUrl.
                        val uri = Uri.parse(photo?.urls?.mVideoUrl)
                        vh.prepareVideo(uri)
                        // Registered by position so later page changes can play or pause it; a
                        // video on the current page starts at once, and onPlaybackStateChanged
                        // still pauses it if the adapter is paused.
                        videoHolders[position] = vh
                        // Only the current page replays now; other pages wait for
                        // setCurrentPosition.
                        if (position == currentPosition) {
                            vh.replay()
                        }
                    } else {
                        // Non-video media and videos that are not available both come here and
                        // show urls.url as a still.
                        val url = photo?.urls?.url
                        // With no url, no image is requested.
                        if (url != null && url.isNotEmpty()) {
                            // The player view stays hidden for a still image.
                            playerView.visibility = View.GONE
                            thumbnail.visibility = View.VISIBLE
                            Picasso.get()
                                .load(photo.urls.url)
                                .into(thumbnail, object : Callback {
                                    override fun onSuccess() {
                                        progressBar.visibility = View.INVISIBLE
                                    }

                                    override fun onError(e: Exception) {
                                        progressBar.visibility = View.INVISIBLE
                                    }
                                })
                        }
                    }

                }


            }

        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PortfolioViewHolder {
        // A single layout serves all slots; bindItem shows or hides its parts.
        val v = LayoutInflater.from(context).inflate(R.layout.profile_media, parent, false)
        return PortfolioViewHolder(this, v, portfolioItemListener).also { holders.add(it) }
    }

    /**
     * Position 0 is the avatar and never a video, so nothing is played there.
     */
    fun resume() {
        // Cleared first, so videos that become ready after this call keep playing if they are
        // current.
        paused = false
        if (currentPosition > 0) {
            playVideoAt(currentPosition)
        }
    }

    fun pause() {
        // Also makes videos that finish preparing later pause themselves.
        paused = true
        // Holders with no registered video are left as they are.
        for (entry in videoHolders.entries) {
            entry.value.pausePlayer()
        }
    }

    companion object {
        private const val TAG = "PortfolioAdapter"
    }

    /**
     * Item count depends on the profile's access and private counts, so every slot is rebound.
     */
    fun setProfile(profile: Profile) {
        this.profile = profile
        // The current position and the video registrations are kept; rebinding registers videos
        // again under their new slots.
        notifyDataSetChanged()
    }
}
