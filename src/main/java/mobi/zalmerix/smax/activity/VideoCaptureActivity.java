/*
 * Hosts video recording in a single content frame. The camera capture fragment is always placed
 * first. When a recorded file is known, the preview fragment for it follows. The file path is
 * stored under "file" in the saved state, so after recreation the activity goes straight back to
 * the preview. Fragment switches are skipped once stateSaved is set.
 */
package mobi.zalmerix.Smax.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.fragment.CameraCaptureFragment;
import mobi.zalmerix.Smax.fragment.VideoPreviewFragment;

public class VideoCaptureActivity extends BaseActivity2 {

    private File videoFile;

    public VideoCaptureActivity() {
        super(true, "chat", "video_capture", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.log("onCreate", savedInstanceState == null ? "null" : savedInstanceState.toString());
        setContentView(R.layout.video_capture_activity);

        if (!hasCameraFeature()) {
            BaseActivity.makeSnackbar(this, R.string.camera_unavailable, -1).e();
            finish();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } catch (Exception e) { }

        // Restores the path written by onSaveInstanceState, so the preview below is shown again
        // after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("file")) {
            App.log("onRestoreInstanceState", "file=" + savedInstanceState.getString("file"));
            videoFile = new File(savedInstanceState.getString("file"));
        }

        // Capture goes in first; when a file exists, the preview is shown straight after in the
        // same frame.
        showFragment(new CameraCaptureFragment(), false);
        if (videoFile != null) {
            showFragment(VideoPreviewFragment.newInstance(videoFile.getPath()), false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoFile != null) {
            outState.putString("file", videoFile.getPath());
            App.log("onSaveInstanceState", videoFile == null ? "null" : videoFile.getPath());
        }
    }

    /**
     * Returns without doing anything while stateSaved is set. The back-stack name is the canonical
     * class name, with a hash code appended when frag.l() is non-null. That name is used only when
     * addToBackStack is true.
     */
    public void showFragment(Fragment frag, boolean addToBackStack) {
        if (stateSaved) {
            return;
        }
        String tag = frag.getClass().getCanonicalName();
        if (frag.l() != null) {
            tag += String.valueOf(frag.l().hashCode());
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so both forward changes and
        // back navigation fade.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.b(R.id.content_frame, frag, "main");
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.c();
    }

    private boolean hasCameraFeature() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDialogResult(String tag, String result) {

    }

    @Override
    public void onDialogDismissed() {

    }

    /**
     * The file set here is what onSaveInstanceState persists and onCreate restores into a preview.
     */
    public void setVideoFile(File file) {
        videoFile = file;
    }
}
