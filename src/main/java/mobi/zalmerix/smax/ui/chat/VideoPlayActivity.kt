/*
 * Plays a chat video. It reads a URI and title from its intent extras, downloads the video into a
 * cache file in a coroutine, and only then hands the file to the VideoView. onPrepared starts
 * playback and sets the play/pause icon, and the info listener shows the progress bar while
 * buffering. A download IOException or a playback error shows a snackbar and closes the screen.
 * createIntent builds the intent with the same extra keys that onCreate reads.
 */
package mobi.zalmerix.smax.ui.chat

import com.google.android.material.snackbar.Snackbar
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.databinding.VideoPlayBinding
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity

class VideoPlayActivity : BaseActivity(true, "chat", "video_view"), MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private lateinit var binding: VideoPlayBinding
    private var videoUri: String? = null
    private var videoTitle: String? = null
    /**
     * One fixed cache file is used for every video; it is deleted before each download and again
     * after a playback error.
     */
    private var videoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoPlayBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        setContentView(binding.root)

        val intent = intent
        videoUri = intent.getStringExtra("uri")
        videoTitle = intent.getStringExtra("title")

        binding.videoView.setOnErrorListener(this)
        binding.videoView.setOnPreparedListener(this)
        binding.videoView.setOnCompletionListener(this)
        // Returning true marks buffering and render events as handled; every other info code falls
        // through to false.
        binding.videoView.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    binding.progressBar.visibility = View.VISIBLE
                    return@setOnInfoListener true
                }
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    binding.progressBar.visibility = View.GONE
                    return@setOnInfoListener true

                }
            }
            false
        }
        prepareVideo()
    }

    private fun prepareVideo() {
        scope.launch {
            // The same file name every time, so a new download replaces the previous video instead
            // of piling up files.
            videoFile = File(cacheDir, "message_video.mp4")

            try {
                if (videoFile!!.exists()) videoFile!!.delete()

                // Throws if the activity was started without a "uri" extra.
                api.downloadToFile(videoUri!!, videoFile!!, applicationContext)

                // Prepare the video player on post
                handler.post {
                    binding.videoView.setVideoURI(Uri.fromFile(videoFile))
                    binding.playPauseButton.setOnClickListener {
                        // stopPlayback drops the player, so resuming reloads the file with
                        // setVideoURI, which prepares it again and starts playback through
                        // onPrepared.
                        if (binding.videoView.isPlaying) {
                            binding.videoView.stopPlayback()
                        } else {
                            binding.videoView.setVideoURI(Uri.fromFile(videoFile))
                        }
                        // Right after a reload isPlaying is still false, so this shows the play
                        // icon; onPrepared sets the icon again once playback starts.
                        updatePlayIcon()
                    }
                }
            } catch (e: IOException) {
                App.logException(e)
                makeSnackbar(this@VideoPlayActivity, R.string.error_loading_video, Snackbar.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun onPrepared(mp: MediaPlayer) {
        binding.progressBar.visibility = View.GONE
        binding.videoView.start()
        updatePlayIcon()
    }

    override fun onCompletion(mp: MediaPlayer) {
        binding.playPauseButton.setImageResource(R.drawable.video_play)
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        binding.progressBar.visibility = View.GONE
        makeSnackbar(this, R.string.error_playing_video, Snackbar.LENGTH_SHORT).show()
        // Removes the downloaded file so a failed video is not left in the cache.
        if (videoFile!!.exists()) videoFile!!.delete()
        finish()
        return false
    }

    override fun onStart() {
        super.onStart()
        try {
            val decorView = window.decorView
            // Hides the status bar while the screen is visible; onStop clears the flag, and
            // failures in either call are ignored.
            val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
            decorView.systemUiVisibility = uiOptions
        } catch (ignored: Exception) {
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            val decorView = window.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_VISIBLE
            decorView.systemUiVisibility = uiOptions
        } catch (ignored: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops playback; pressing the button afterwards reloads the file from
        // the start.
        if (binding.videoView.isPlaying) binding.videoView.stopPlayback()
    }

    private fun updatePlayIcon() {
        if (binding.videoView.isPlaying) binding.playPauseButton.setImageResource(R.drawable.video_pause)
        else binding.playPauseButton.setImageResource(R.drawable.video_play)
    }

    companion object IntentFactory {
        /**
         * @param context - Context
         * @param uri     - String, the uri of the video file
         * @param title   - String, the title of the video
         * @return Intent, to start the activity
         */
        fun createIntent(context: Context?, uri: String?, title: String?): Intent {
            val intent = Intent(context, VideoPlayActivity::class.java)
            val extras = Bundle()
            extras.putString("uri", uri)
            extras.putString("title", title)
            intent.putExtras(extras)

            App.log("VideoPlayActivity", uri!!)
            return intent
        }
    }
}
