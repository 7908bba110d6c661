/*
 * Holds the state of a location picker. It does forward and reverse geocoding with Android's
 * Geocoder on new threads, and saves or restores a chosen point in preferences under one of two
 * key sets. restoreLocation sets the mode (sending a location or exploring) and must run before
 * saveLocation, which otherwise writes the explore keys. Results reach the UI only through
 * postValue. SingleLiveEvent carries one-shot outcomes such as errors, the result Intent and the
 * explore-saved signal.
 */
package app.home

import android.content.Intent
import android.location.Geocoder
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import app.safety.SingleLiveEvent
import java.io.IOException
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import viewmodel.BaseViewModel

class LocationViewModel(private val application: App) : BaseViewModel(application) {

    /**
     * Point the user picked; saveLocation does nothing while it is null.
     */
    val selectedLocation: MutableLiveData<LatLng> = MutableLiveData()
    /**
     * One-shot point to display, filled by forward geocoding or by restoreLocation.
     */
    val locationLiveData: SingleLiveEvent<LatLng> = SingleLiveEvent()
    val address: MutableLiveData<String> = MutableLiveData("")
    val loading: MutableLiveData<Boolean> = MutableLiveData(false)
    val errorLiveData: SingleLiveEvent<String> = SingleLiveEvent()
    val exploreSaved: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val resultIntent: SingleLiveEvent<Intent> = SingleLiveEvent()

    private val geocoder = Geocoder(application)

    /**
     * True when the picker was opened to send a location; it decides which preference keys
     * saveLocation writes.
     */
    private var sendingLocation = false

    // ── Geocoding ──

    private fun geocodeAddress(addressStr: String) {
        // Runs on the thread started by searchAddress, so it blocks on the geocoder and publishes
        // with postValue; only the first match is used.
        try {
            val results = geocoder.getFromLocationName(addressStr, 1)
            if (results != null && results.size > 0) {
                val loc = LatLng(results[0].latitude, results[0].longitude)
                locationLiveData.postValue(loc)
            } else {
                errorLiveData.postValue(application.getString(R.string.address_found_not_found))
            }
        } catch (e: IOException) {
            App.logException(e)
            errorLiveData.postValue(application.getString(R.string.error_server_incorrect_response))
        }
        // Clears loading whether a match was found, none was found, or an IOException was caught.
        loading.postValue(false)
    }

    /**
     * Returns null when there is no profile or the profile has no location.
     */
    private fun getProfileLocation(): LatLng? {
        val profile = App.profileSelf
        if (profile?.location != null) {
            val loc = profile.location
            return LatLng(loc!!.latitude, loc.longitude)
        }
        return null
    }

    private fun reverseGeocode(latlng: LatLng) {
        try {
            val list = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1)
            if (list != null && list.isNotEmpty()) {
                val loc = list[0]
                val addr = StringBuilder()
                // Only the locality is kept, so a missing value or the literal text "null" yields
                // an empty address; an empty result list leaves address unchanged.
                if (null != loc.locality && "null" != loc.locality) {
                    addr.append(loc.locality)
                }
                address.postValue(addr.toString())
            }
        } catch (e: Exception) {
            App.logException(e)
            errorLiveData.postValue(application.getString(R.string.error_server_incorrect_response))
        }
    }

    // ── Public API ──

    fun searchAddress(addressStr: String) {
        // Empty input is ignored without touching loading.
        if (!TextUtils.isEmpty(addressStr)) {
            loading.postValue(true)
            Thread { geocodeAddress(addressStr) }.start()
        }
    }

    fun restoreLocation(sending: Boolean) {
        sendingLocation = sending
        // Priority is the saved send point (only in sending mode), then the saved explore point,
        // then the profile location; with sending true but only explore_latitude stored, the
        // explore point is posted.
        if (sending && prefs.contains("send_location_latitude")) {
            val lat = prefs.getString("send_location_latitude", "0.0")!!.toDouble()
            val lon = prefs.getString("send_location_longitude", "0.0")!!.toDouble()
            locationLiveData.postValue(LatLng(lat, lon))
            address.postValue(prefs.getString("send_location_address", ""))
        } else if (prefs.contains("explore_latitude")) {
            val lat = prefs.getString("explore_latitude", "0.0")!!.toDouble()
            val lon = prefs.getString("explore_longitude", "0.0")!!.toDouble()
            locationLiveData.postValue(LatLng(lat, lon))
            address.postValue(prefs.getString("explore_address", ""))
        } else {
            // May post null when the profile has no location.
            locationLiveData.postValue(getProfileLocation())
        }
    }

    fun lookupAddress(loc: LatLng) {
        Thread { reverseGeocode(loc) }.start()
    }

    fun saveLocation() {
        if (selectedLocation.value == null) return
        // Sending mode stores the point for next time and hands it back as latitude and longitude
        // Double extras on resultIntent.
        if (sendingLocation) {
            prefs.edit()
                .putString("send_location_latitude", selectedLocation.value!!.latitude.toString())
                .putString("send_location_longitude", selectedLocation.value!!.longitude.toString())
                .putString("send_location_address", address.value ?: "")
                .apply()
            val intent = Intent()
            intent.putExtra("latitude", selectedLocation.value!!.latitude)
            intent.putExtra("longitude", selectedLocation.value!!.longitude)
            resultIntent.postValue(intent)
        } else if (selectedLocation.value != null) {
            // Explore mode stores the point and signals exploreSaved instead of returning an
            // Intent.
            prefs.edit()
                .putString("explore_latitude", selectedLocation.value!!.latitude.toString())
                .putString("explore_longitude", selectedLocation.value!!.longitude.toString())
                .putString("explore_address", address.value ?: "")
                .apply()
            exploreSaved.postValue(true)
        }
    }
}
