/*
 * Shows a map where the user picks a position by panning the camera, in one of two modes chosen by
 * the "send_location" extra. Each camera move stores the centre and starts ExploreCameraTask. Its
 * event writes the found address into the text field. An address typed and confirmed with Enter
 * goes through AddressSearchTask, and a hit moves the camera, which in turn triggers the lookup
 * again. OK stores the position under mode-specific preference keys and finishes with RESULT_OK,
 * returning coordinates only in send-location mode.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.ui.ProgressDialogFragment;
import mobi.zalmerix.Smax.entity.ProfileBase;
import mobi.zalmerix.Smax.entity.ServerLocation;
import mobi.zalmerix.Smax.tasks.ExploreCameraTask;
import mobi.zalmerix.Smax.tasks.AddressSearchTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExploreActivity extends BaseActivity2 implements View.OnClickListener, GoogleMap.OnCameraChangeListener {

	private MapView						mapView;
	private GoogleMap					googleMap;
	private EditText					addressField;
	private ProgressDialogFragment		progressDialog;
	/**
	 * Centre of the last camera position; OK does nothing until the first camera change has set
	 * it.
	 */
	private LatLng						selectedPosition;

	public ExploreActivity() {
		super(false, "", "", false);
	}

	/**
	 * Opens the map in explore mode.
	 */
	public static Intent createIntent(final Context context) {
		Bundle extras = new Bundle();
		extras.putBoolean("send_location", false);

		Intent intent = new Intent(context, ExploreActivity.class);
		intent.putExtras(extras);

		return intent;
	}

	/**
	 * Opens the map in send-location mode, with the receiver's profile as JSON in the "profile"
	 * extra.
	 */
	public static Intent createSendLocationIntent(final Context context, final ProfileBase receiver) {
		Bundle extras = new Bundle();
		extras.putString("profile", App.getGson().toJson(receiver));
		extras.putBoolean("send_location", true);

		Intent intent = new Intent(context, ExploreActivity.class);
		intent.putExtras(extras);

		return intent;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explore_activity);

		findViewById(R.id.btnOK).setOnClickListener(this);

		addressField = (EditText) findViewById(R.id.edtAddress);
		addressField.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, final int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search, so the key-up of the same press does
				// not start a second one.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					searchAddress();
					addressField.clearFocus();
					closeKeyboard(addressField);
				}

				// Returning false leaves the key event to the text field's own handling.
				return false;
			}
		});

		mapView = (MapView) findViewById(R.id.mapView);
		// MapView needs the activity's lifecycle calls forwarded to it, as here and in onResume,
		// onPause, onDestroy and onLowMemory.
		mapView.onCreate(savedInstanceState);

		if (mapView == null) {
			BaseActivity.createMessage(ExploreActivity.this, R.string.google_map_unavailable, -1).show();

			finish();
		}
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				ExploreActivity.this.googleMap = googleMap;
				setupMap();
			}
		});
	}

	/**
	 * Runs once the map is ready. The start position is the last sent location in send-location
	 * mode, else the last saved explore position, else the profile's server location.
	 */
	private void setupMap() {
		if (googleMap == null) {
			BaseActivity.createMessage(ExploreActivity.this, R.string.google_map_unavailable, -1).show();

			finish();
		}

		MapsInitializer.initialize(getApplicationContext());

		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.moveCamera(CameraUpdateFactory.zoomTo(15.0F));
		googleMap.setOnCameraChangeListener(this);

		if (getIntent().getExtras().getBoolean("send_location") && preferences.contains("send_location_latitude")) {
			moveCamera(new LatLng(Double.parseDouble(preferences.getString("send_location_latitude", "0.0")), Double.parseDouble(preferences.getString(
					"send_location_longitude", "0.0"))));
			addressField.setText(preferences.getString("send_location_address", ""));
		} else if (preferences.contains("explore_latitude")) {
			moveCamera(new LatLng(Double.parseDouble(preferences.getString("explore_latitude", "0.0")), Double.parseDouble(preferences.getString(
					"explore_longitude", "0.0"))));
			addressField.setText(preferences.getString("explore_address", ""));
		} else {
			moveCamera(getServerLocation());
		}

		// Focusing the field empties it so a new address can be typed; this is set after the
		// stored address is restored.
		addressField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View view, final boolean hasFocus) {
				if (hasFocus) {
					// Clear previous address
					addressField.setText("");
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			googleMap.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) null);
			mapView.onDestroy();
		} catch (Exception e) {
			// Ignore
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mapView.onResume();

		// Records a screen view under a different name for each mode.
		if (getIntent().getExtras().getBoolean("send_location")) {
			BaseActivity.trackView(ExploreActivity.this, "explorer", "envoi_position");
		} else {
			BaseActivity.trackView(ExploreActivity.this, "explorer", "geoloc");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			mapView.onLowMemory();
		} catch (Exception e) {
			// Ignore
		}
	}

	private void moveCamera(LatLng latLng) {
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
	}

	private LatLng getServerLocation() {
		final ServerLocation location = App.selfProfile.getLocation();
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onDialogResult(String key, String value) {
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

		if (cameraPosition != null) {
			selectedPosition = cameraPosition.target;

			ExploreCameraTask task = new ExploreCameraTask(getTaskContext());
			task.execute(selectedPosition);
		}
	}

	@Override
	public void onDialogCancelled() {
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btnOK:
				if (selectedPosition == null) {
					break;
				}
				if (getIntent().getExtras().getBoolean("send_location")) {

					String address = addressField.getText().toString();

					preferences.edit().putString("send_location_latitude", String.valueOf(selectedPosition.latitude)).putString("send_location_longitude", String.valueOf(selectedPosition.longitude)).putString("send_location_address", address).apply();

					Intent intent = new Intent();
					intent.putExtra("latitude", selectedPosition.latitude);
					intent.putExtra("longitude", selectedPosition.longitude);
					setResult(RESULT_OK, intent);
					finish();

				} else {
					if (selectedPosition != null) {

						String address = addressField.getText().toString();

						preferences.edit().putString("explore_latitude", String.valueOf(selectedPosition.latitude)).putString("explore_longitude", String.valueOf(selectedPosition.longitude)).putString("explore_address", address).commit();

						setResult(RESULT_OK);
						finish();
					}
				}

				break;

		}
	}

	/**
	 * An empty field starts no search and shows no dialog.
	 */
	private void searchAddress() {
		final String address = addressField.getText().toString();
		if (!TextUtils.isEmpty(address)) {
			progressDialog = ProgressDialogFragment.newInstance(getString(R.string.update_location_progress), false);
			showDialogFragment(progressDialog, "progress");

			new AddressSearchTask(getTaskContext()).execute(address);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final AddressSearchTask.AddressSearchEvent event) {
		if (progressDialog != null) {
			progressDialog.close();
		}

		if (event.found) {
			moveCamera(new LatLng(event.latitude, event.longitude));
		} else {
			BaseActivity.createMessage(ExploreActivity.this, R.string.address_found_not_found, 0).show();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final ExploreCameraTask.ExploreCameraEvent event) {
		if (event.success) {
			addressField.setText(event.address);
		}
	}

}
