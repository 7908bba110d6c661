/*
 * Drives sign-up through two step fragments while building the profile held in App.selfProfile:
 * its location, its picture and its upload. onStart either requests location updates or, when the
 * network provider is off, runs a location settings check; each fix is written to App.lastLocation
 * and to the profile. Activity results either crop imageCaptureUri directly or first copy returned
 * content into it, and while a picture URI exists onResumeFragments moves to step two.
 * startRegistration waits for a usable fix before running RegisterUserTask, whose
 * RegisterUserEvent leads to an error dialog or to MenuActivity. The profile JSON, picture path
 * and crop flag survive recreation through the saved-instance bundle.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.dialog.MessageDialog;
import mobi.zalmerix.Smax.dialog.ProgressDialogFragment;
import mobi.zalmerix.Smax.fragment.RegisterStepOneFragment;
import mobi.zalmerix.Smax.fragment.RegisterStepTwoFragment;
import mobi.zalmerix.Smax.entity.ProfileSelf;
import mobi.zalmerix.Smax.tasks.RegisterTask;
import mobi.zalmerix.Smax.tasks.RegisterUserTask;
import mobi.zalmerix.Smax.util.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends BaseActivity {

	public RegisterActivity() {
		super(false, "", "");
	}

	private ProgressDialogFragment progressDialog;
	private ProgressDialogFragment locationProgressDialog;
	private FusedLocationProviderClient fusedLocationClient;
	private LocationCallback startLocationCallback;
	private Runnable locationTimeout;

	@Override
	protected void onStart() {
		super.onStart();
		LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// With the network provider off no updates are requested here, so startLocationCallback
		// stays null and onStop has nothing to remove.
		if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			checkLocationSettings(createLocationRequest());
		} else {
			startLocationCallback = new LocationCallback() {
				@Override
				public void onLocationResult(LocationResult locationResult) {
					super.onLocationResult(locationResult);
					if (locationResult == null) {
						return;
					}
					App.log("RegisterActivity", "onLocationResult");
					// getLastLocation gives the newest fix in the batch; keeping it in
					// App.lastLocation lets onCreate of a later instance put it on the profile.
					App.lastLocation = locationResult.getLastLocation();
					App.selfProfile.setLocation(App.lastLocation);
				}
			};
			requestLocationUpdates(startLocationCallback);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (startLocationCallback != null) {
			// Clearing the field lets the next onStart register a fresh callback instead of
			// reusing a removed one.
			fusedLocationClient.removeLocationUpdates(startLocationCallback);
			startLocationCallback = null;
		}
	}

	private void requestLocationUpdates(LocationCallback locationCallback) {
		// Any exception, such as a SecurityException when location permission is missing, is
		// printed and swallowed, so callers carry on as if updates had started.
		try {
			fusedLocationClient.requestLocationUpdates(createLocationRequest(), locationCallback, null);
		} catch (Exception e) {e.printStackTrace();}
	}
	private LocationRequest createLocationRequest() {
		// A new request is built on every call; the same builder feeds both update requests and
		// settings checks.
		LocationRequest mLocationRequest = new LocationRequest();
		mLocationRequest.a(102);
		mLocationRequest.c(60000L);
		mLocationRequest.b(1);
		return mLocationRequest;
	}

	/**
	 * Dots are numbered from 1, so actualPosition 1 fills the first dot and empties the second; a
	 * value such as 0 or 3 leaves both empty.
	 */
	public void updateDots(int actualPosition) {
		int i = 1;
		for (View v : dots) {
			if (actualPosition == i) {
				v.setBackgroundResource(R.drawable.circle_filled);
			} else {
				v.setBackgroundResource(R.drawable.circle_empty);
			}
			i++;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		// Created here because onStart, which always follows onCreate, uses this client straight
		// away.
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(RegisterActivity.this);
		App.setCurrentActivity(this);
		// The profile is restored before the location step below, so a known fix lands on the
		// restored object; App.selfProfile must be non-null by that step whenever App.lastLocation
		// is set.
		if (savedInstanceState != null && savedInstanceState.containsKey("profile")) {
			String jsonProfile = savedInstanceState.getString("profile");
			App.selfProfile = App.getGson().fromJson(jsonProfile, ProfileSelf.class);
		}

		if (App.lastLocation != null) {
			App.selfProfile.setLocation(App.lastLocation);
		}

		dots.add(findViewById(R.id.dot1));
		dots.add(findViewById(R.id.dot2));
		// Step one goes in without a back-stack entry on every creation; when a picture URI is
		// restored just below, onResumeFragments replaces it with step two.
		showFragment(new RegisterStepOneFragment(), false);

		if (savedInstanceState != null && savedInstanceState.containsKey("image_capture_uri")) {
			imageCaptureUri = Uri.parse(savedInstanceState.getString("image_capture_uri"));
			// crop_done is saved only together with a picture URI, so without one cropDone keeps
			// its default of false.
			cropDone = savedInstanceState.getBoolean("crop_done", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("profile", App.getGson().toJson(App.selfProfile));
		if (imageCaptureUri != null) {
			// Only the path is stored; Uri.parse rebuilds a URI from it on restore.
			outState.putString("image_capture_uri", imageCaptureUri.getPath());
			outState.putBoolean("crop_done", cropDone);
		}
		super.onSaveInstanceState(outState);
	}

	public void showFragment(Fragment fragment, boolean getInTogether) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		transaction.b(R.id.content_frame, fragment, "main");
		// With getInTogether true, back returns to the previous step; the entry is named after the
		// fragment's class.
		if (getInTogether) {
			transaction.addToBackStack(fragment.getClass().getCanonicalName());
		}

		transaction.c();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (App.selfProfile == null) {
			handleMissingProfile();
		} else if (App.selfProfile.getId() != null) {
			finish();
		}

	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (imageCaptureUri != null) {
			// Il y a une photo de profil
			// on recupere le fragment courant
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// Requiring a fragment that is not step two means a restore on top of step two does
			// not stack a second copy.
			if (fragment != null && !(fragment instanceof RegisterStepTwoFragment)) {
				// Ce n'est pas la step 2 on charge la step2
				showFragment(new RegisterStepTwoFragment(), true);
			}
		}
	}

	/**
	 * Set only by a successful crop result and reset by every other result; exposed through
	 * isCropDone and saved with the picture path.
	 */
	private boolean cropDone = false;// Gere le cas ou on tourne l'ecran après le
	// crop

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		App.log("RegisterStep2Fragment", "onActivityResult " + requestCode + "/" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than OK, such as a cancelled screen, drops both the picture URI and the
		// crop flag.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 20:
				cropDone = false;
				startCrop(imageCaptureUri);
				break;
			case 30:
				cropDone = false;
				// The returned content is copied into the file behind imageCaptureUri before
				// cropping, so that URI must already name a writable path; an IO failure is only
				// printed and leaves the URI set but uncropped.
				if (data.getData() != null) {
					InputStream inputStream;
					try {
						inputStream = getContentResolver().openInputStream(data.getData());
						DisplayUtils.copyToFile(inputStream, imageCaptureUri.getPath());
						startCrop(imageCaptureUri);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					imageCaptureUri = null;
				}
				break;
			case 203:
				cropDone = true;
				final CropImage.ActivityResult result = CropImage.getActivityResult(data);
				// imageCaptureUri is replaced by a value taken from the crop result, and cropDone
				// marks the picture as final.
				imageCaptureUri = result.a();
				break;
			}
		} else {
			cropDone = false;
			imageCaptureUri = null;
		}
	}

	@Override
	public void startActivityForResult2(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(RegisterUserTask.RegisterUserEvent event) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// The timeout in startRegistration posts an event with success false and no message, so it
		// arrives here and shows the generic validation text.
		if (!event.success) {
			showError(event.message);
		} else {
			analytics.setUserProperty("profile_gender", App.selfProfile.getGender());
			// On success a RegisterTask runs in the background while MenuActivity opens with
			// CLEAR_TOP.
			new RegisterTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Intent menuIntent = new Intent(this, MenuActivity.class);
			menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(menuIntent, 8);
		}
	}

	private void showError(String errorMsg) {
		String msg = (errorMsg == null) ? getString(R.string.validation_error) : errorMsg;
		// Show a message
		MessageDialog errorPseudoDialog = MessageDialog.newInstance(msg, getString(R.string.btn_ok), "", null, null, "", null, true);
		showDialogFragment(errorPseudoDialog, "error");
	}

	public void startRegistration() {
		// A fix at exactly latitude 0 and longitude 0 is treated the same as no fix at all.
		if (App.selfProfile.getLocation() == null
				|| (App.selfProfile.getLocation().getLatitude() == 0.0 && App.selfProfile.getLocation().getLongitude() == 0.0)) {
			requestLocationUpdates(new LocationCallback() {
				@Override
				public void onLocationResult(LocationResult locationResult) {
					if (locationResult == null) {
						return;
					}
					App.log("RegisterActivity", "onLocationResult");
					Location location = locationResult.getLastLocation();
					App.lastLocation = location;
					App.selfProfile.setLocation(location);
					// The callback runs later on this thread's looper, after the dialog below is
					// assigned, so a fix cancels the timeout, closes the dialog and calls
					// startRegistration again, which now takes the upload branch.
					if (locationProgressDialog != null) {
						mainHandler.removeCallbacks(locationTimeout);
						locationProgressDialog.dismiss();
						startRegistration();
					}
				}
			});

			// progressbar
			locationProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.location_progress), false);
			showDialogFragment(locationProgressDialog, "progress");

			// After 60 seconds the wait gives up: a failed register event dismisses the progress
			// dialog and shows an error, then the user is sent to location settings. A fix arriving
			// first cancels this timer.
			locationTimeout = new Runnable() {
				@Override
				public void run() {
					if (locationProgressDialog != null) {
						locationProgressDialog.dismiss();
					}
					RegisterUserTask.RegisterUserEvent event = new RegisterUserTask.RegisterUserEvent();
					event.success = false;
					EventBus.getDefault().c(event);
					checkLocationSettings(createLocationRequest());
				}
			};
			mainHandler.postDelayed(locationTimeout, 60000);

		} else {
			progressDialog = ProgressDialogFragment.newInstance(getString(R.string.register_in_progress), false);
			showDialogFragment(progressDialog, "progress");
			// The task receives imageCaptureUri as it stands, null when no picture was chosen or
			// the choice was cancelled.
			new RegisterUserTask(getApplicationContext(), api, database, imageCaptureUri).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public Uri getImageCaptureUri() {
		return imageCaptureUri;
	}

	public boolean isCropDone() {
		return cropDone;
	}

	private List<View> dots = new ArrayList<View>();
}
