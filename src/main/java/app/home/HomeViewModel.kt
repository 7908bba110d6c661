package app.home

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.safety.SingleLiveEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ListFilterByPreferences
import mobi.zalmerix.smax.ui.affinities.AffinitiesActivity
import mobi.zalmerix.smax.ui.webview.WebViewActivity
import viewmodel.BaseViewModel

class HomeViewModel (app:App): BaseViewModel(app) {
    private val app = app
    val listFilterPreferences = ListFilterByPreferences(prefs)
    
    val errorEvent = SingleLiveEvent<Exception>()
    val pendingCount = MutableLiveData(0)
    val contestEligible = MutableLiveData(false)
   
    val refreshEvent = SingleLiveEvent<Boolean>()
    val contestEvent = SingleLiveEvent<Boolean>()
    val filterEvent = SingleLiveEvent<Boolean>()
    val navigateEvent = SingleLiveEvent<Intent>()
    
    val count = MutableLiveData(0)
    val countText = MutableLiveData("")

    @Suppress("BlockingMethodInNonBlockingContext")
    fun refreshCount () {
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val ret = repository.getUnreadCountMatching(listFilterPreferences)
            count.postValue(ret)
            // counts above 99 are shown as "99+"
            if (ret > 99) countText.postValue("99+")
            else countText.postValue("$ret")
        }
    }

    fun updateContestEligible () {
        contestEligible.value = App.profileSelf?.let {
            it.gender == "f" && App.contest?.let {
                it.period.isActive() && it.period.isEnabled()
            } == true
        } == true
    }

    fun postContestEvent () {
        contestEvent.value = true
    }

    fun openContestPage () {
        navigateEvent.value = WebViewActivity.newIntent(app, App.contest!!.url, "", "")
    }

    fun postFilterEvent () {
        filterEvent.value = true
    }

    fun openAffinities () {
        navigateEvent.value = Intent(app, AffinitiesActivity::class.java)
    }

    fun postRefreshEvent () {
        refreshEvent.value = true
    }

    private val exceptionHandler = ExceptionHandler()

    private inner class ExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            App.logException(exception)
            errorEvent.postValue(exception as Exception)
        }
    }



}
