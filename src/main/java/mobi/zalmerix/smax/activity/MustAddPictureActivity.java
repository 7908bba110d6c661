/*
 * Lets the user supply a picture from the camera or the gallery and uploads it, closing the screen
 * once the upload succeeds. The two buttons start a pick flow, and onActivityResult then routes
 * each result by request code. The shared field captureUri carries the image location between the
 * pick, the copy into a file and the upload. AvatarUploadTask runs in the background and reports
 * back through an EventBus event, which dismisses the progress dialog and either finishes the
 * activity or shows the error.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.FileNotFoundException;
import java.io.IOException;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.tasks.AvatarUploadTask;
import mobi.zalmerix.Smax.ui.ProgressDialogFragment;
import mobi.zalmerix.Smax.util.DisplayUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MustAddPictureActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Created by uploadPicture and dismissed when the upload event arrives; it stays null until
     * the first upload starts.
     */
    private ProgressDialogFragment progressDialog;

    public MustAddPictureActivity() {
        super(true, "mon_profil", "photo_modere", false);
    }

    @Override
    public void onRefresh() {
        // nothing
    }

    @Override
    public void onFragmentResult(String requestKey, String result) {
        // nothing
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view other than the two buttons fall through and do nothing.
        switch (view.getId()) {
            case R.id.btnAddFromCamera:
                pickFromCamera();
                break;
            case R.id.btnAddFromGallery:
                pickFromGallery();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.must_add_picture_activity);

        findViewById(R.id.btnAddFromCamera).setOnClickListener(this);
        findViewById(R.id.btnAddFromGallery).setOnClickListener(this);

        // A camera or gallery round trip can recreate this activity; restoring the saved Uri
        // keeps captureUri pointing at the target file the result handlers write to or read from.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("image_capture_uri")) {
                captureUri = Uri.parse(savedInstanceState.getString("image_capture_uri"));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (captureUri != null) {
            // The full Uri string is saved, so the restored Uri keeps its scheme and authority.
            outState.putString("image_capture_uri", captureUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Any result other than OK, such as a cancelled pick, returns here and leaves captureUri
        // as it was.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 203:
                // Request 203 takes the Uri out of the crop result through CropImage, makes it the
                // new captureUri, and starts the upload at once.
                captureUri = CropImage.a(result).a();
                uploadPicture();
                break;
            case 20:
                // Request 20 never reads the result Intent, because the image is expected to be at
                // captureUri already.
                onImageReady(captureUri);
                break;
            case 30:
                if (result.getData() != null) {
                    try {
                        // Request 30 streams the picked content through the ContentResolver into
                        // the local file at captureUri's path, so onImageReady gets the same kind
                        // of Uri as request 20. If either exception is thrown, it is only printed,
                        // and onImageReady is not called.
                        DisplayUtils.copyToFile(getContentResolver().openInputStream(result.getData()), captureUri.getPath());
                        onImageReady(captureUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no data returned, captureUri is cleared so that onSaveInstanceState
                    // does not save a stale target.
                    captureUri = null;
                }
                break;
        }
    }

    @Override
    public void launchForResult(Intent data, int requestCode) {
        // Started flows report back to onActivityResult above with the request code given here.
        startActivityForResult(data, requestCode);
    }

    public void uploadPicture() {
        progressDialog = ProgressDialogFragment.newInstance(getString(R.string.send_picture_progress), false);
        showDialog(progressDialog, "progress");
        // The upload runs off the main thread with the current captureUri; its outcome arrives
        // later in onMessageEvent.
        new AvatarUploadTask(getApplicationContext(), session).execute(captureUri);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AvatarUploadTask.AvatarUploadEvent event) {
        // The event is delivered on the main thread, so the dialog can be dismissed and the
        // activity finished here. The null check covers an event that arrives when this instance
        // never started an upload.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (event.success) {
            finish();
        } else {
            showError(event.errorMessage);
        }
    }
}
