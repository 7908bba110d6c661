/*
 * Holds the chat list state shared by the menu fragment and its pages: one cursor LiveData per
 * page, unread counters, selection mode, and SingleLiveEvent fields for navigation, dialogs and
 * errors. Queries and writes run on Dispatchers.IO in viewModelScope and publish with postValue,
 * and every coroutine reports failures through errorHandler. Pages call setCurrentTab and
 * loadChatsForTab. Deleting, marking read and toggling a favourite change the repository, requery
 * the current page and, for the first two, refresh the counters. Row clicks arrive from the layout
 * with the row's profile as the view's tag.
 */
package app.chatlist

import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.dialog.ConfirmDialog
import app.safety.SingleLiveEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ListFilterByPreferences
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import org.greenrobot.eventbus.EventBus
import profile.api.ApiErrorLogger
import viewmodel.BaseViewModel

/**
 * The conversations kept in the local storage, in three pages: 0 the chats the user answered, 1
 * the unanswered ones that match the search filter (or like the user), 2 the other unanswered
 * ones. Shared by the menu fragment and its three pages.
 */
class ChatListViewModel(val app: App) : BaseViewModel(app) {

    /**
     * Indexes 0, 1 and 2 match the cases in queryTab; each holds the page's latest cursor, which
     * that page's adapter takes over and closes on the next swap.
     */
    val tabLists = Array(3) { MutableLiveData<Cursor?>() }
    val pageSelection = MutableLiveData<Int?>()
    val allCount = MutableLiveData(0)
    val activeCount = MutableLiveData(0)
    val inactiveCount = MutableLiveData(0)

    /** Options popup shown. */
    val optionsMenuVisible = MutableLiveData(false)
    /** Selection mode, in which rows show their check box and a tap selects instead of opening. */
    val removal = MutableLiveData<Boolean?>(false)
    val chatMode = MutableLiveData(false)
    /**
     * Ids picked in selection mode; the adapter reads it to check boxes, and deleteSelectedChats
     * copies it before its coroutine starts.
     */
    val selectedIds = HashSet<String>()
    val selectedProfileId = MutableLiveData<String>()
    /** Unread-only filter of the rows. */
    val messageEvent = MutableLiveData(false)

    val hint = MutableLiveData("")
    val ourTabSeen = MutableLiveData(true)
    val showHints = MutableLiveData(true)

    val loadedEvent = SingleLiveEvent<Boolean>()
    val favoriteToggledEvent = SingleLiveEvent<Boolean>()
    val error = SingleLiveEvent<Exception?>()
    val navigateEvent = SingleLiveEvent<Intent>()
    val confirmDeleteSelectedEvent = SingleLiveEvent<Boolean>()
    val confirmDeleteEvent = SingleLiveEvent<DialogFragment>()

    /** Summaries (avatar, online state) of the listed profiles, fetched for the visible rows. */
    val summaries = HashMap<String, ProfileBase>()

    /**
     * Both are set by the visible page; every later queryTab call reads them, with a null
     * searchQuery meaning no search.
     */
    private var currentTab = 0
    private var searchQuery: String? = null

    /**
     * Catches whatever a launched coroutine throws. Throwables that are not Exceptions are only
     * logged and never reach error.
     */
    private val errorHandler = CoroutineExceptionHandler { _, throwable ->
        App.logException(throwable)
        if (throwable is Exception) error.postValue(throwable)
    }

    fun selectPage(page: Int) {
        // Saved to preferences before the LiveData changes, so the chosen page outlives this view
        // model.
        prefs.edit().putInt("chats_lists_last_page_selected", page).apply()
        pageSelection.value = page
    }

    fun setCurrentTab(tab: Int) {
        currentTab = tab
    }

    fun setSearchQuery(query: String?) {
        searchQuery = query
    }

    /**
     * A fresh filter is read from preferences on each call, so a filter change applies at the next
     * load. Any tab other than 0 or 1 takes the last query, e.g. 5 queries like 2.
     */
    private fun queryTab(tab: Int): Cursor {
        val filter = ListFilterByPreferences(prefs)
        return when (tab) {
            0 -> repository.queryChats(true, filter, true, searchQuery)
            1 -> repository.queryChats(false, filter, true, searchQuery)
            else -> repository.queryChats(false, filter, false, searchQuery)
        }
    }

    fun loadChatsForTab(tab: Int) {
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            // postValue because this runs on an IO thread; main-thread observers get the cursor on
            // a later main-loop pass.
            tabLists[tab].postValue(queryTab(tab))
        }
    }

    /** Unread messages per page, for the page badges. */
    fun updateCounters() {
        // The three counts are posted one by one, so the badges can update at different moments.
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            val filter = ListFilterByPreferences(prefs)
            allCount.postValue(repository.unreadCountAnswered)
            activeCount.postValue(repository.getUnreadCountMatching(filter))
            inactiveCount.postValue(repository.getUnreadCountNotMatching(filter))
        }
    }

    fun updateSeenCount(tab: Int) {
        updateCounters()
    }

    /** Marks every conversation read. */
    fun markAllRead() {
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            repository.resetAllUnreadCounts()
            // The page is requeried only after the reset, so its rows show no unread counts;
            // updateCounters then starts its own coroutine.
            tabLists[currentTab].postValue(queryTab(currentTab))
            EventBus.getDefault().post(MainActivity.EmptyEvent())
            updateCounters()
        }
    }

    /** Enters selection mode with every chat of the current page selected. */
    fun selectAll() {
        optionsMenuVisible.value = false
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            // A fresh cursor starts before its first row, so the loop visits every row. The cursor
            // is closed here since nothing else holds it, and its ids are added to any already
            // selected.
            val c = queryTab(currentTab)
            val ids = HashSet<String>()
            while (c.moveToNext()) ids.add(c.getString(c.getColumnIndexOrThrow("_id")))
            c.close()
            selectedIds.addAll(ids)
            chatMode.postValue(true)
            removal.postValue(true)
        }
    }

    fun clearSelection() {
        selectedIds.clear()
        chatMode.value = false
        removal.value = false
    }

    /** Asks to confirm the deletion of the selected chats. */
    fun confirmDeleteSelected() {
        if (selectedIds.isNotEmpty()) confirmDeleteSelectedEvent.value = true
    }

    fun deleteSelectedChats() {
        // Copied on the calling thread, so the loop works on a snapshot while the live set is
        // cleared afterwards.
        val ids = ArrayList(selectedIds)
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            for (id in ids) {
                // Messages go before the chat row. If either call throws, the loop stops,
                // errorHandler gets the exception, and the selection and selection mode stay as
                // they were.
                repository.deleteMessagesWith(id)
                repository.deleteChat(id)
            }
            selectedIds.clear()
            chatMode.postValue(false)
            removal.postValue(false)
            tabLists[currentTab].postValue(queryTab(currentTab))
            EventBus.getDefault().post(MainActivity.EmptyEvent())
            updateCounters()
        }
    }

    fun toggleOptionsMenu() {
        // A null value counts as hidden, so the first toggle shows the menu.
        optionsMenuVisible.value = !(optionsMenuVisible.value ?: false)
    }

    fun openPremium() {
        navigateEvent.value = PremiumActivity.newIntent(app, false)
    }

    fun dismissHints() {
        hint.value = ""
    }

    fun markTabSeen() {
        updateSeenCount(currentTab)
    }

    /** Fetches the summaries of the given profiles not fetched yet. */
    fun loadSummaries(ids: List<String>) {
        // Only ids never fetched are requested. A failed request stores nothing, so those ids are
        // asked for again with the next range.
        val missing = ids.filter { !summaries.containsKey(it) }
        if (missing.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            // The ids go as one comma-separated parameter, e.g. [a, b] becomes "a,b".
            val response = affinityRepository.api.getProfileSummaries(missing.joinToString(","))
            if (response.isSuccessful) {
                // Written under the map's lock because the adapter reads it on the main thread.
                response.body()?.let { synchronized(summaries) { summaries.putAll(it) } }
                loadedEvent.postValue(true)
            } else ApiErrorLogger.handleError(response)
        }
    }

    // Row actions: each clicked view carries the row's profile as its tag.

    fun onOpenChatClicked(view: View) {
        val profile = view.tag as ProfileBase
        if (chatMode.value == true) {
            // remove returns false when the id is absent, and the id is then added, so each tap
            // toggles it; selectedProfileId then fires so the pages rebind.
            if (!selectedIds.remove(profile.id)) selectedIds.add(profile.id)
            selectedProfileId.value = profile.id
            return
        }
        navigateEvent.value = ChatActivity.createChatIntent(app, profile.id, profile.username, false)
    }

    fun onOpenProfileClicked(view: View) {
        val profile = view.tag as ProfileBase
        navigateEvent.value = ProfileActivity.createIntent(app, profile.id, profile.username, true, false)
    }

    /** Favourite chats sort first, so the list goes back to its top. */
    fun onFavoriteChatClicked(view: View) {
        val profile = view.tag as ProfileBase
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            repository.toggleFavorite(profile.id)
            tabLists[currentTab].postValue(queryTab(currentTab))
            favoriteToggledEvent.postValue(true)
        }
    }

    fun onDeleteChatClicked(view: View) {
        val profile = view.tag as ProfileBase
        // Single-chat deletion reuses the selection path: the confirm action replaces any
        // selection with this id before deleting.
        confirmDeleteEvent.value = ConfirmDialog.newInstance(
            app.getString(R.string.delete_msg_confirm),
            app.getString(R.string.btn_ok),
            app.getString(R.string.btn_cancel),
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                selectedIds.clear()
                selectedIds.add(profile.id)
                deleteSelectedChats()
            },
            null,
            true
        )
    }
}
