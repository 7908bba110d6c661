package viewmodel

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.safety.SingleLiveEvent
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Ad
import mobi.zalmerix.smax.ui.affinities.AffinitiesActivity
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioActivity
import mobi.zalmerix.smax.ui.editprofile.EditProfileActivity
import mobi.zalmerix.smax.ui.home.FilterActivity
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import mobi.zalmerix.smax.ui.settings.HiddenSettingsActivity
import mobi.zalmerix.smax.ui.settings.SettingsActivity
import mobi.zalmerix.smax.ui.visits.VisitsActivity
import mobi.zalmerix.smax.ui.webview.WebViewActivity

class HomeViewModel(private val app: App) : BaseViewModel(app) {

    private var currentAd: Ad? = null
    private val navigationEvent = SingleLiveEvent<Intent>()
    private val dialogEvent = SingleLiveEvent<Boolean>()
    private val deepLinkEvent = SingleLiveEvent<String?>()

    private val adImage = MutableLiveData<String?>()
    private val username = MutableLiveData("")
    private val ageText = MutableLiveData("")
    private val certified = MutableLiveData(false)

    fun getAdImage(): MutableLiveData<String?> = adImage
    fun getAgeText(): MutableLiveData<String> = ageText
    fun getCertified(): MutableLiveData<Boolean> = certified
    fun getDialogEvent() = dialogEvent
    fun getDeepLinkEvent() = deepLinkEvent
    fun getNavigationEvent() = navigationEvent

    fun getUsername(): MutableLiveData<String> = username

    fun loadProfile() {
        App.profileSelf?.let {
            username.value = it.username
            // Reads App.profileSelf again rather than the captured it, so it relies on App.profileSelf staying
            // non-null during this block.
            ageText.value = String.format(app.getString(R.string.d_years), App.profileSelf!!.age)
            certified.value = App.profileSelf!!.isCertified
            loadAd()
        }
    }

    // Rotates through the profile's ads, one step further on each display.
    private fun loadAd() {
        // With no ads the image is posted as null and currentAd keeps any earlier ad, so a later
        // click can still open it.
        if (App.profileSelf?.ads == null || App.profileSelf!!.ads!!.list.isNullOrEmpty()) {
            adImage.postValue(null)
            return
        }
        // The counter persists across launches and starts at 1, so the first display shows index
        // 1, not 0. With 3 ads the shown indexes go 1, 2, 0, 1.
        val current = prefs.getInt("auto_promo_display", 1)
        // The counter is stored before the ad is picked, so every call advances the rotation
        // whether or not the image is ever shown.
        prefs.edit().putInt("auto_promo_display", current + 1).apply()
        currentAd = App.profileSelf!!.ads!!.list[(current % App.profileSelf!!.ads!!.list.size)]
        adImage.postValue(currentAd!!.img)
    }

    fun onAdClick() {
        if (currentAd == null) return
        // Any URL containing the app scheme is handed out as a deep link before the in-app flag is
        // checked; a null URL throws here.
        if (currentAd!!.url!!.contains("smax://")) {
            deepLinkEvent.value = currentAd!!.url
        } else if (currentAd!!.isInapp) {
            // In-app ads open in the app's web view; all others go to an external ACTION_VIEW
            // handler.
            navigationEvent.value = WebViewActivity.newIntent(app, currentAd!!.url, "", "")
        } else {
            navigationEvent.value = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(currentAd!!.url)
            )
        }
    }

    fun openProfile() {
        // Throws if no profile is loaded in App.profileSelf.
        navigationEvent.value = ProfileActivity.newIntentForSelf(app, App.profileSelf!!)
    }

    fun openFilter() {
        navigationEvent.value = Intent(app, FilterActivity::class.java)
    }

    fun openPremium() {
        navigationEvent.value = PremiumActivity.newIntent(app, false)
    }

    fun showDialog() {
        // Posts rather than sets, so it may be called off the main thread.
        dialogEvent.postValue(true)
    }

    fun openAffinities() {
        navigationEvent.value = Intent(app, AffinitiesActivity::class.java)
    }

    fun openVisits() {
        navigationEvent.value = Intent(app, VisitsActivity::class.java)
    }

    fun openEditPortfolio() {
        navigationEvent.value = Intent(app, EditPortfolioActivity::class.java)
    }

    fun openEditProfile() {
        navigationEvent.value = Intent(app, EditProfileActivity::class.java)
    }

    fun openSettings() {
        navigationEvent.value = Intent(app, SettingsActivity::class.java)
    }

    fun openHiddenSettings() {
        navigationEvent.value = Intent(app, HiddenSettingsActivity::class.java)
    }
}
