/*
 * Plays a video given by URI and lets the user save it to public storage. createIntent packs the
 * URI and title. onCreate wires the player listeners and starts VideoLoadTask. Its main-thread
 * event points the VideoView at the downloaded local file and enables the play button. Each
 * setVideoURI leads to onPrepared, which starts playback and sets the icon. Saving copies the
 * local file into a public folder named after the app and registers it in MediaStore. Fullscreen
 * is set in onStart and cleared in onStop.
 */
package mobi.zalmerix.Smax.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.tasks.VideoLoadTask;
import mobi.zalmerix.Smax.util.DisplayUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

    private VideoView videoView;
    private ImageView playPauseButton;
    private View progressView;
    private String videoUri;
    private File videoFile;
    private String videoTitle;

    public static Intent createIntent(Context context, String uri, String title) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        Bundle b = new Bundle();
        b.putString("uri", uri);
        b.putString("title", title);
        intent.putExtras(b);
        App.log("VideoPlayActivity", uri);
        return intent;
    }

    public VideoPlayActivity() {
        super(true, "chat", "video_view");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoUri = getIntent().getStringExtra("uri");
        videoTitle = getIntent().getStringExtra("title");

        setContentView(R.layout.video_play_activity);
        progressView = findViewById(R.id.prg);
        findViewById(R.id.btnSave).setOnClickListener(this);
        playPauseButton = (ImageView)findViewById(R.id.btnPlayPause);
        videoView = (VideoView) findViewById(R.id.video);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Info events exist from API 17. Buffering start shows the spinner, and buffering end
            // or first rendered frame hides it. Returning true marks the event as handled.
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener(){
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            progressView.setVisibility(View.VISIBLE);
                            return true;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            progressView.setVisibility(View.GONE);
                            return true;
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            progressView.setVisibility(View.GONE);
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }

        new VideoLoadTask(getApplicationContext(), apiClient, videoUri).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoLoadTask.VideoLoadEvent event) {
        // The play button gets its listener only once the local file exists, so clicks before
        // loading do nothing.
        if (event.success) {
            videoFile = event.file;
            videoView.setVideoURI(Uri.fromFile(videoFile));
            playPauseButton.setOnClickListener(this);
        } else {
            BaseActivity.makeSnackbar(this, R.string.error_loading_video, -1).e();
            finish();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } catch (Exception e) { }
    }

    @Override
    public void onStop(){
        super.onStop();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } catch (Exception e) { }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // This runs after every setVideoURI, from the initial load and from the play button, so
        // playback always begins from the start.
        progressView.setVisibility(View.GONE);
        videoView.start();
        updatePlayPauseIcon();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playPauseButton.setImageResource(R.drawable.video_play);
    }

    /**
     * Removes the local copy and closes the screen. Returning false tells MediaPlayer the error
     * was not handled, which also leads to the completion callback.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        progressView.setVisibility(View.GONE);
        BaseActivity.makeSnackbar(this, R.string.error_playing_video, -1).e();
        if (videoFile.exists()) {
            videoFile.delete();
        }
        finish();
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopPlayback releases the player rather than pausing it, so coming back does not resume
        // where it stopped.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    private void updatePlayPauseIcon() {
        if (videoView.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.video_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.video_play);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlayPause:
                // "Pause" also releases the player, and "play" reloads the URI so onPrepared
                // restarts from zero. In both branches isPlaying is false right after the call, so
                // the icon shows play until onPrepared switches it to pause.
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                } else {
                    videoView.setVideoURI(Uri.fromFile(videoFile));
                }
                updatePlayPauseIcon();
                break;
            case R.id.btnSave:
                // Playback is stopped before the copy starts, even if the file has not loaded, in
                // which case nothing is saved.
                videoView.stopPlayback();
                updatePlayPauseIcon();
                if (videoFile == null) {
                    return;
                }

                new AsyncTask() {

                    private File savedFile;

                    @Override
                    protected void onPreExecute() {
                        progressView.setVisibility(View.VISIBLE);
                        // Missing storage only raises a warning here; the copy is still attempted
                        // in the background.
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            BaseActivity.makeSnackbar(VideoPlayActivity.this, R.string.capture_error_sd_card_unavailable, -1).e();
                        }
                    }

                    @Override
                    protected Boolean doInBackground(Object[] params) {
                        try {
                            // The public directory's type argument is the app name, and mkdir
                            // creates only that one level. The target name is the hash of the
                            // source URI plus ".mp4", so saving the same video twice writes the
                            // same file. An IOException during the copy yields false.
                            File targetDir = Environment.getExternalStoragePublicDirectory(getString(R.string.app_name));
                            if (targetDir == null) {
                                return false;
                            }
                            if (!targetDir.exists()) {
                                targetDir.mkdir();
                            }
                            savedFile = new File(targetDir, DisplayUtils.hash(videoUri) + ".mp4");

                            DisplayUtils.copyFile(videoFile.getPath(), savedFile.getPath());
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // MediaStore expects DATE_ADDED in seconds, so milliseconds are divided by
                        // 1000: 90,500 ms becomes 90. The DATA column points the entry at the
                        // copied file.
                        boolean success = (boolean)o;
                        if (success) {
                            progressView.setVisibility(View.GONE);
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Video.Media.TITLE, videoTitle);
                            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            values.put(MediaStore.Video.Media.DATA, savedFile.getPath());
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                            BaseActivity.makeSnackbar(VideoPlayActivity.this, R.string.video_saved, -1).e();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    @Override
    public void onIntentResult(Intent data, int resultCode) {

    }
}
