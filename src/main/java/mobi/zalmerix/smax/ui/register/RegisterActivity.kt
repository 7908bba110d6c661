/*
 * Drives registration: the view model emits events that onCreate observes and turns into
 * fragments, dialogs, permission requests and picture pickers. A profile picture comes from the
 * camera (request 106) or the gallery (108), goes through cropping (203), and only then reaches
 * viewModel.pictureUri. captureUri and cropDone are saved with the profile JSON, so a recreated
 * activity resumes the same state, and a known captureUri moves the flow on to TermsFragment.
 * Location comes through a permission request (12), a provider check and a progress dialog with a
 * 60 s timeout. Once the profile is saved MainActivity starts, and the activity finishes when it
 * resumes with a registered profile.
 */
package mobi.zalmerix.smax.ui.register

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle

import java.io.IOException

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import app.databinding.RegisterActivityBinding
import app.dialog.ConfirmDialog
import app.dialog.ProgressDialog
import app.safety.DimensionUtils

import com.canhub.cropper.CropImage

import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.MdService
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.MainActivity

import org.koin.androidx.viewmodel.ext.android.viewModel

import register.ProfileFragment
import register.RegisterViewModel
import register.TermsFragment

/**
 * Two-step registration (step 1 ProfileFragment, step 2 TermsFragment); the view model also
 * gathers a location, which it requires before sending the profile.
 */
class RegisterActivity : BaseActivity(false, "", "") {

	val viewModel: RegisterViewModel by viewModel()

	private lateinit var binding: RegisterActivityBinding
	private var progressDialog: ProgressDialog? = null
	/**
	 * Kept apart from progressDialog so each wait is dismissed on its own.
	 */
	private var locationProgressDialog: ProgressDialog? = null

	override fun onStart() {
		super.onStart()
		val mLocationManager = getSystemService(LOCATION_SERVICE) as LocationManager
		// With the providers off, the user is asked to change location settings instead of
		// waiting for a fix.
		viewModel.checkLocationProviders(mLocationManager)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = RegisterActivityBinding.inflate(layoutInflater)
		binding.viewModel = viewModel
		binding.lifecycleOwner = this
		setContentView(binding.root)
		// The profile being filled in is restored from the JSON written in onSaveInstanceState, so
		// entries survive rotation or process death.
		if (savedInstanceState != null && savedInstanceState.containsKey("profile")) {
			val jsonProfile = savedInstanceState.getString("profile")
			// Replaces the app-wide App.profileSelf with the restored copy.
			App.profileSelf = App.gson!!.fromJson(jsonProfile, ProfileSelf::class.java)
		}

		// Reuses a location already known to the app, so registration may not need to wait for one.
		viewModel.attachActivity(this)

		viewModel.dialog.observe(this) { showFragment(it, "dialog") }
		// Navigation events always push onto the back stack, so Back returns to the previous step.
		viewModel.navigation.observe(this) { showFragment(it, true) }
		viewModel.cameraPick.observe(this) { startCapture(false, true) }
		viewModel.galleryPick.observe(this) { openImagePicker() }
		viewModel.locationRequest.observe(this) { checkLocationSettings(it) }
		viewModel.locationPermissionRequest.observe(this) {
			// Request code 12 is the one onRequestPermissionsResult checks for.
			ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 12)
		}
		viewModel.locationMissing.observe(this) { showLocationProgress(it) }
		viewModel.loading.observe(this) { showRegisterProgress(it) }
		viewModel.errorMessage.observe(this) { showError(it) }
		viewModel.birthDateError.observe(this) { showError(it) }
		viewModel.lastException.observe(this) { handleError(it) }
		viewModel.profileSaved.observe(this) { onProfileSaved() }

		// Step one is shown on every create; onResumeFragments moves on to step two when a photo
		// URI was restored.
		showFragment(ProfileFragment(), false)

		if (savedInstanceState != null && savedInstanceState.containsKey("image_capture_uri")) {
			captureUri = Uri.parse(savedInstanceState.getString("image_capture_uri"))
			cropDone = savedInstanceState.getBoolean("crop_done", false)
			// Only a finished crop reaches the view model; a restored capture that was not yet
			// cropped is not treated as the picture.
			if (cropDone) viewModel.pictureUri.value = captureUri
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		outState.putString("profile", App.gson!!.toJson(App.profileSelf))
		if (captureUri != null) {
			// The whole URI is stored and later reparsed with Uri.parse, so its scheme is kept.
			outState.putString("image_capture_uri", captureUri!!.toString())
			outState.putBoolean("crop_done", cropDone)
		}
		super.onSaveInstanceState(outState)
	}

	/**
	 * Every screen replaces content_frame under the tag "main". With getInTogether the transaction
	 * is pushed onto the back stack, named after the fragment class, so Back undoes it.
	 */
	fun showFragment(fragment: Fragment, getInTogether: Boolean) {
		val transaction = supportFragmentManager.beginTransaction()

		transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
		transaction.replace(R.id.content_frame, fragment, "main")
		if (getInTogether) {
			transaction.addToBackStack(fragment.javaClass.canonicalName)
		}

		transaction.commit()
	}

	override fun onResume() {
		super.onResume()
		// Already registered (back from the main screen): nothing is left to do here.
		if (App.profileSelf != null && App.profileSelf!!.id.isNotEmpty()) {
			finish()
		}
	}

	override fun onResumeFragments() {
		super.onResumeFragments()
		if (captureUri != null) {
			// Il y a une photo de profil
			// on recupere le fragment courant
			val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
			// The check against TermsFragment avoids stacking a second step two on every resume.
			if (fragment != null && fragment !is TermsFragment) {
				// Ce n'est pas la step 2 on charge la step2
				showFragment(TermsFragment(), true)
			}
		}
	}

	/**
	 * Saved and restored together with captureUri; set only by a crop result (203), and cleared by
	 * a new pick or any non-OK result.
	 */
	private var cropDone = false // Gere le cas ou on tourne l'ecran après le
	// crop

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		App.log("RegisterStep2Fragment", "onActivityResult $requestCode/$resultCode")
		super.onActivityResult(requestCode, resultCode, data)

		if (resultCode == RESULT_OK) {
			when (requestCode) {
				// camera
				106 -> {
					cropDone = false
					captureUri = data?.data
					// The camera's result URI becomes captureUri and goes straight to cropping.
					startImageCrop(captureUri)
				}
				// gallery
				108 -> {
					cropDone = false
					if (data?.data != null) {
						try {
							// captureUri must be set by this call, since the next line writes to
							// its path.
							createUriFromSource(data.data!!)
							// The picked content is copied into that file, so the crop works on a
							// local copy.
							DimensionUtils.copyToFile(contentResolver.openInputStream(data.data!!), captureUri!!.path)
							startImageCrop(captureUri)
						} catch (e: IOException) {
							App.logException(e)
						}
					} else {
						// A pick with no data clears the picture so step two is not forced.
						captureUri = null
					}
				}
				203 -> {
					cropDone = true
					val result = data!!.getParcelableExtra<CropImage.ActivityResult>(CropImage.CROP_IMAGE_EXTRA_RESULT)
					// From here on captureUri points at the cropped image, which is what
					// the view model uploads.
					captureUri = result!!.uriContent
					viewModel.pictureUri.value = captureUri
				}
			}
		} else {
			// Any cancelled or failed result, including a cancelled crop, drops the picture
			// entirely.
			cropDone = false
			captureUri = null
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Only grantResults[0], the fine-location answer, is checked before the providers are
		// checked again.
		if (requestCode == 12 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			viewModel.checkLocationProviders(getSystemService(LOCATION_SERVICE) as LocationManager)
		}
	}

	private fun onProfileSaved() {
		val menuIntent = Intent(this, MainActivity::class.java)
		menuIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
		// CLEAR_TOP removes activities above MainActivity if it is already in the task.
		startActivityForResult(menuIntent, 8)
	}

	private fun showError(errorMsg: String?) {
		// A null message falls back to the generic validation error, which is what the location
		// timeout shows.
		val msg = errorMsg ?: getString(R.string.validation_error)
		// Show a message
		val errorPseudoDialog = ConfirmDialog.newInstance(msg, getString(R.string.btn_ok), "", null, null, true)
		showFragment(errorPseudoDialog, "error")
	}

	private fun showRegisterProgress(loading: Boolean) {
		if (loading) {
			// A new dialog is built for each true value; false dismisses the one referenced here.
			progressDialog = ProgressDialog.newInstance(getString(R.string.register_in_progress), false)
			showFragment(progressDialog!!, "progress")
		} else {
			progressDialog?.dismiss()
			progressDialog = null
		}
	}

	/**
	 * The dialog reference doubles as a marker that a fix is awaited. After 60 seconds the wait
	 * gives up: the dialog goes, an error shows, then the user is sent to location settings. This
	 * timer is not cancelled when a fix arrives.
	 */
	private fun showLocationProgress(missing: Boolean) {
		if (missing) {
			locationProgressDialog = ProgressDialog.newInstance(getString(R.string.location_progress), false)
			showFragment(locationProgressDialog!!, "progress")
			// 60000 ms is 60 s; the check on the reference makes the timeout do nothing when the
			// wait has already ended.
			handler.postDelayed({
				if (locationProgressDialog != null) {
					locationProgressDialog!!.dismiss()
					locationProgressDialog = null
					showError(null)
					checkLocationSettings(MdService.createLocationRequest())
				}
			}, 60000)
		} else {
			locationProgressDialog?.dismiss()
			locationProgressDialog = null
		}
	}
}
