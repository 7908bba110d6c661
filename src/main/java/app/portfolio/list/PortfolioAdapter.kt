/*
 * Shows portfolio items full-screen in a RecyclerView, playing each video through a per-holder
 * ExoPlayer that reads media via a cache-backed data source. Each video bind registers its holder
 * in holders under its adapter position, and setting currentPosition walks that map to pause every
 * other holder and restart the one at the new position. Players are created lazily and start on
 * their own once prepared; the ready callback pauses any that are off currentPosition or while the
 * view model reports paused. The owner must call release() to free every player created.
 */
package app.portfolio.list

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.EditPortfolioFullscreenItemBinding
import app.safety.CacheDataSourceFactory
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.PortfolioItem
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel

class PortfolioAdapter(
    private val context: Context,
    private val viewModel: EditPortfolioViewModel,
    private val videoCache: SimpleCache
) : RecyclerView.Adapter<PortfolioAdapter.VideoViewHolder>() {

    private var medias = mutableListOf<PortfolioItem>()
    /**
     * Position-to-holder map for holders whose last bind was a video; bind keeps each holder under
     * at most one key and drops a position when a non-video item is bound there.
     */
    val holders = hashMapOf<Int, VideoViewHolder>()
    /**
     * Every holder made here, so release() also reaches the players of holders no longer in
     * holders.
     */
    private val createdHolders = ArrayList<VideoViewHolder>()

    override fun getItemCount(): Int {
        return medias.size
    }

    /**
     * Assigning this drives playback directly: for example, setting 2 restarts the holder stored
     * under key 2 and pauses every other stored holder.
     */
    var currentPosition = 0
        set(value) {
            field = value
            updatePlayback(value)
        }

    /**
     * Only holders present in holders are touched, so a position with no entry leaves nothing
     * playing. The target is paused before seeking to 0 and playing, so it restarts from the
     * beginning.
     */
    fun updatePlayback(pos: Int) {
        for (entry in holders) {
            if (entry.key == pos) {
                entry.value.pausePlayer()
                entry.value.restartPlayer()
            } else {
                entry.value.pausePlayer()
            }
        }
    }

    private fun getItem(position: Int): PortfolioItem {
        return medias[position]
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val media = getItem(position)
        holder.bind(media, position)
    }

    class VideoViewHolder(
        private val binding: EditPortfolioFullscreenItemBinding,
        private val viewModel: EditPortfolioViewModel,
        private val adapter: PortfolioAdapter
    ) : RecyclerView.ViewHolder(binding.root), Player.Listener {

        private var player: ExoPlayer? = null

        /**
         * Created once per holder and reused across binds; registering the holder as listener
         * routes state changes back to onPlaybackStateChanged.
         */
        private fun initPlayer() {
            player = ExoPlayer.Builder(adapter.context).build().also {
                binding.videoPlayer.player = it
                it.repeatMode = Player.REPEAT_MODE_ALL
                it.playWhenReady = true
                it.addListener(this)
            }
        }

        fun pausePlayer() {
            player?.pause()
        }

        fun restartPlayer() {
            player?.seekTo(0)
            player?.play()
        }

        fun release() {
            player?.release()
        }

        fun bind(media: PortfolioItem, position: Int) {
            binding.item = media
            binding.removeImage.tag = media
            binding.moveImage.tag = media

            // Only items without an id get their remove-button visibility decided here, shown just
            // when the view model reports non-video items.
            if (media.id == null) {
                if (viewModel.hasNonVideoItems()) {
                    binding.removeImage.visibility = View.VISIBLE
                } else {
                    binding.removeImage.visibility = View.GONE
                }
            }

            if (media.isPublic) {
                binding.moveImage.setImageResource(R.drawable.imgpublic)
            } else {
                binding.moveImage.setImageResource(R.drawable.imgprivate)
            }
            if (media.isVideo()) {
                binding.videoPlayer.visibility = View.VISIBLE
                Glide.with(binding.editImage.context)
                        .load(media.thumbUrl)
                        .into(binding.editImage)

                // the same video already playing in this holder is left as it is
                if (player == null || !player!!.isPlaying || binding.videoPlayer.tag == null || binding.videoPlayer.tag != media.urls.mVideoUrl) {
                    binding.videoPlayer.tag = media.urls.mVideoUrl
                    binding.loadingProgress.visibility = View.VISIBLE
                    if (player == null) {
                        initPlayer()
                    }

                    val vidUri = Uri.parse(media.urls.mVideoUrl)
                    val dataSourceFactory =
                        CacheDataSourceFactory(adapter.context, 10485760L, null, adapter.videoCache)
                    val vidSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(vidUri))

                    App.log("PortfolioAdapter", "prepare video ${media.urls.mVideoUrl}")
                    // Replacing the source and preparing reloads the clip; with playWhenReady set
                    // it starts by itself once ready, and onPlaybackStateChanged decides whether
                    // it keeps playing.
                    player!!.setMediaSource(vidSource)
                    player!!.prepare()
                }

                // Removing this holder from any earlier key first keeps a recycled holder from
                // being paused or restarted for a position it no longer shows.
                adapter.holders.values.remove(this)
                adapter.holders[position] = this

                // A holder bound at the current position is told to play at once rather than
                // relying only on playWhenReady.
                if (position == adapter.currentPosition) {
                    player!!.play()
                }
            } else {
                binding.videoPlayer.visibility = View.GONE
                // Whichever holder was registered for this position, possibly this one from an
                // earlier video bind, is paused and unregistered so later currentPosition changes
                // no longer reach it.
                adapter.holders[position]?.pausePlayer()
                adapter.holders.remove(position)
            }

            binding.viewModel = viewModel
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // playWhenReady starts every prepared video. Once it is ready, it is paused again if
            // it is off the current position, or whenever isPaused is true.
            if (playbackState == ExoPlayer.STATE_READY) {
                binding.loadingProgress.visibility = View.GONE
                if (viewModel.isPaused || position != adapter.currentPosition) {
                    pausePlayer()
                }
            }
        }
    }
    
    /**
     * Keeps the caller's list object itself, then rebinds every row.
     */
    fun setMedias(medias: MutableList<PortfolioItem>) {
        this.medias = medias
        notifyDataSetChanged()
    }

    /**
     * Releases the player of every holder made here.
     */
    fun release() {
        createdHolders.forEach { it.release() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val inflater = LayoutInflater.from(context)
        val binding = EditPortfolioFullscreenItemBinding.inflate(inflater, parent, false)
        return VideoViewHolder(binding, viewModel, this).also { createdHolders.add(it) }
    }

}
