/*
 * Shows a map on which the user pans to pick a location or searches an address, then returns the
 * choice to the caller as an activity result. The "send_location" flag, set by the two factory
 * methods, picks the mode passed to the view model and the page-view label. onCreate wires the
 * view-model LiveData observers and starts loading the map. Once the map arrives, initMap
 * configures it and listens to camera moves, each of which feeds the map centre back to the view
 * model. MapView lifecycle calls are forwarded from the activity's own.
 */
package mobi.zalmerix.smax.ui.home

import com.google.android.material.snackbar.Snackbar
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import app.databinding.ExploreActivityBinding
import app.dialog.ProgressDialog
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseActivity2
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.home.LocationViewModel

class ExploreActivity : BaseActivity2(false, "", "", false),
  GoogleMap.OnCameraChangeListener {

  companion object {
    /**
     * Sets send_location to false, so the view model restores location in its non-sending mode and
     * onResume tracks the page as "geoloc".
     */
    fun createIntent(context: Context): Intent {
      val bundle = Bundle()
      bundle.putBoolean("send_location", false)
      val intent = Intent(context, ExploreActivity::class.java)
      intent.putExtras(bundle)
      return intent
    }

    /**
     * Stores the profile as JSON from the shared Gson under "profile" and sets send_location to
     * true; App.gson must already exist or the !! throws.
     */
    fun createIntentWithProfile(context: Context, profile: ProfileBase): Intent {
      val bundle = Bundle()
      bundle.putString("profile", App.gson!!.toJson(profile))
      bundle.putBoolean("send_location", true)
      val intent = Intent(context, ExploreActivity::class.java)
      intent.putExtras(bundle)
      return intent
    }
  }

  /* Members declarations */
  private val viewModel by viewModel<LocationViewModel>()
  private lateinit var binding: ExploreActivityBinding
  /**
   * Null until getMapAsync delivers the map; moveCamera and onDestroy dereference it with !!.
   */
  private var googleMap: GoogleMap? = null
  /**
   * Kept so that a later false from the loading observer can dismiss the dialog it showed.
   */
  private var progressDialog: ProgressDialog? = null

  /* Members methods */
  private fun onSearchFocusChange(view: View, hasFocus: Boolean) {
    if (hasFocus) {
      binding.editText.setText("")
    }
  }

  private fun onMapReady(googleMap: GoogleMap) {
    this.googleMap = googleMap
    initMap()
  }

  private fun initMap() {
    if (googleMap == null) {
      BaseActivity.makeSnackbar(this,
        R.string.google_map_unavailable,
        Snackbar.LENGTH_SHORT
      ).show()
      finish()
    }
    MapsInitializer.initialize(applicationContext)
    googleMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
    googleMap!!.moveCamera(CameraUpdateFactory.zoomTo(15f))
    // Camera moves reach the view model only after this point, once the map is ready.
    googleMap!!.setOnCameraChangeListener(this)
    // Both factory methods put extras, so an intent built without them throws here.
    val args = intent.extras!!

    viewModel.restoreLocation(args.getBoolean("send_location"))
    // Observing starts only here because moveCamera needs googleMap set; each emitted location
    // recentres the map and keeps the zoom of 15 set above.
    viewModel.locationLiveData.observe(this,
      Observer<LatLng> {
        moveCamera(it)
      }
    )
    binding.editText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
      onSearchFocusChange(view, hasFocus)
    }

  }

  private fun moveCamera(latLng: LatLng) {
    googleMap!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
  }

  // Starts the address search when Enter is pressed in the search field
  private fun onSearchKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
    // Only the key-down of Enter searches, so one press does not search twice; returning false
    // lets default key handling go on.
    if (event.action == KeyEvent.ACTION_DOWN &&
      keyCode == KeyEvent.KEYCODE_ENTER
    ) {
      viewModel.searchAddress(
        (view as TextView).text.toString()
      )
      binding.editText.clearFocus()
      closeKeyboard(binding.editText)
    }

    return false
  }

  /* Overridden methods */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The layout gets the view model and a lifecycle owner, so its data-binding expressions follow
    // LiveData changes.
    binding = ExploreActivityBinding.inflate(layoutInflater).apply {
      viewModel = this@ExploreActivity.viewModel
      setLifecycleOwner(this@ExploreActivity)
    }
    setContentView(binding.root)

    viewModel.errorLiveData.observe(
      this,
      Observer<String> {
        BaseActivity.makeSnackbar(
          this,
          it,
          Snackbar.LENGTH_LONG
        ).show()
      }
    )
    viewModel.exploreSaved.observe(this,
      Observer<Boolean> {
        setResult(Activity.RESULT_OK)
        finish()
      }
    )
    viewModel.resultIntent.observe(this,
      Observer<Intent> {
        setResult(Activity.RESULT_OK, it)
        finish()
      })
    viewModel.loading.observe(this,
      Observer<Boolean> {
        // A true value shows a new dialog and stores it; a false value dismisses the stored one
        // and does nothing if none was shown.
        if (it) {
          val message = getString(R.string.update_location_progress)
          progressDialog = ProgressDialog.newInstance(
            message,
            false
          )
          showFragment(
            progressDialog, "progress"
          )
        } else {
          progressDialog?.dismiss()
        }

      })
    binding.editText.setOnKeyListener {
      view, keyCode, keyEvent -> onSearchKey(view, keyCode, keyEvent)
    }
    // MapView needs onCreate forwarded with the saved state before getMapAsync is called.
    binding.mapView.onCreate(savedInstanceState)
    binding.mapView.getMapAsync { googleMap -> onMapReady(googleMap) }
  }

  /**
   * Runs on every camera movement, so each pan updates selectedLocation to the new centre and asks
   * for that point's address.
   */
  override fun onCameraChange(position: CameraPosition) {
    viewModel.selectedLocation.value = position.target
    viewModel.lookupAddress(position.target)
  }

  override fun onResume() {
    super.onResume()
    binding.mapView.onResume()
    val args = intent.extras!!
    if (args.getBoolean("send_location")) {
      BaseActivity.trackPageView(app, "explorer", "envoi_position")
    } else {
      BaseActivity.trackPageView(app, "explorer", "geoloc")
    }
  }

  override fun onMessageReceived(from: String, messagId: String) {}

  override fun onChatOpened(){}

  override fun onPause() {
    super.onPause()
    binding.mapView.onPause()
  }

  override fun onDestroy() {
    super.onDestroy()
    try {
      // Removes the camera listener before the map view is destroyed; any exception here is
      // swallowed, including the one the !! raises when the map never loaded.
      googleMap!!.setOnCameraChangeListener(null)
      binding.mapView.onDestroy()
    } catch (e: Exception) {

    }
  }

  override fun onLowMemory() {
    super.onLowMemory()
    try {
      binding.mapView.onLowMemory()
    } catch (e: Exception) {

    }
  }
}
