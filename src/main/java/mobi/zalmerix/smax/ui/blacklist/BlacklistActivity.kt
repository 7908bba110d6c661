/*
 * Lists blocked profiles and offers a popup menu to unblock the selected ones. Blocked ids are
 * copied from App.blockedContacts into the view model on resume, on refreshData and on each
 * BlockListEvent. The view model publishes them through profileIds, and the adapter takes them as
 * its items. About 300 ms later, profiles are fetched for the adapter's selected ids. Each
 * fetchDone redraws the list and fetches again while any selected ids remain. A scroll that comes
 * to rest starts another fetch. menuToggleEvent shows or hides the popup, whose unblock button
 * calls unblockSelected.
 */
package mobi.zalmerix.smax.ui.blacklist

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.PopupWindow
import android.widget.TextView

import message.CallSignaling

import app.safety.DimensionUtils

import app.databinding.BlacklistActivityBinding

import app.ui.blacklist.BlacklistAdapter
import app.ui.blacklist.ProfileListViewModel

import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity2

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class BlacklistActivity : BaseActivity2(true, "preferences", "blacklist", true), AbsListView.OnScrollListener {

    private lateinit var adapter: BlacklistAdapter
    private lateinit var mPopupMenu: PopupWindow
    private lateinit var binding: BlacklistActivityBinding
    private val viewModel: ProfileListViewModel by viewModel()

    //region override fun
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BlacklistActivityBinding.inflate(layoutInflater)
        binding.viewModel = this.viewModel
        binding.lifecycleOwner = this
        setContentView(binding.root)

        val emptyText: TextView = this.findViewById(R.id.txtEmptyList)!!
        val stopImg: Drawable = resources.getDrawable(R.drawable.signaler_bloquer_violet)
        // An ImageSpan draws its drawable within the drawable's bounds, so the bounds are set here
        // to the icon's own intrinsic size before the span is built.
        stopImg.setBounds(0, 0, Math.round(stopImg.intrinsicWidth.toFloat()), Math.round(stopImg.intrinsicHeight.toFloat()))
        val textAlignInput = ImageSpan(stopImg)
        val emptyListText = getString(R.string.blacklist_info)
        // The span starts at the first ":block:" in blacklist_info, so the stop icon is drawn in
        // place of that placeholder word.
        val startPosition = emptyListText.indexOf(":block:")
        val spannableStringBuilder = SpannableString(emptyListText)
        spannableStringBuilder.setSpan(textAlignInput, startPosition, startPosition + 7, 0) // ":block:".length = 7
        emptyText.text = spannableStringBuilder
        // While the adapter has no items, the list view hides itself and shows this text instead.
        binding.blacklistList.setEmptyView(emptyText)


        //region bind buttons
        binding.logoImage.setOnClickListener { onEmptyButtonClick(it) }

        val inflater: LayoutInflater = layoutInflater
        val mView = inflater.inflate(R.layout.blacklist_options_menu, binding.coordinatorLayout, false)
        // Marking the popup focusable and outside-touchable, with a transparent background
        // drawable, lets a touch outside the menu close it.
        mPopupMenu = PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        mView.findViewById<View>(R.id.btnUnblock)!!.setOnClickListener { onUnblockClick(it) }
        //endregion

        adapter = BlacklistAdapter(app, this.viewModel, api).apply {
            val listView = binding.blacklistList
            listView.adapter = this
        }

        binding.blacklistList.setOnScrollListener(this)

        // All view-model output reaches the screen through these observers: errors, the id list,
        // fetch completion, popup toggling and profile-screen intents.
        viewModel.errorEvent.observe(this) { this.showError(it) }
        viewModel.profileIds.observe(this) { this.updateList(it) }
        viewModel.fetchDone.observe(this) { this.onProfilesChanged(it)  }
        viewModel.menuToggleEvent.observe(this) { this.togglePopupMenu(it)  }
        viewModel.profileActivityEvent.observe(this) { this.startIntent(it)  }
    }

    override fun refreshOnResume() {
        super.refreshOnResume()
        // Reloads the ids from App.blockedContacts every time the screen resumes, so blocks or unblocks
        // made on other screens are picked up.
        this.viewModel.setProfileIds(App.blockedContacts)
        reloadProfilesDelayed()
    }
    //endregion


    private fun reloadProfilesDelayed() {
        // Each call posts its own delayed runnable on the shared handler. Several reload triggers
        // in a row therefore queue several fetches.
        handler.postDelayed({
            loadProfiles()
        }, 300)
    }

    private fun loadProfiles() {
        // Only the ids the adapter reports as selected are sent to the fetch, so the adapter
        // decides which profiles are requested.
        this.viewModel.fetchProfiles(api, adapter.getSelectedIds())
    }


    override fun onMessageReceived(from: String, messagId: String) { }

    /**
     * EventBus delivers this on the main thread, so the view model and handler are touched from
     * the UI thread only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun `onMessageEvent`(event: CallSignaling.BlockListEvent) {
        this.viewModel.setProfileIds(App.blockedContacts)
        reloadProfilesDelayed()
    }

    override fun onPause() {
        super.onPause()
        // Closing the popup when the screen leaves the foreground keeps it from staying attached
        // to a paused window.
        this.mPopupMenu.dismiss()
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        when (scrollState) {
            // Only the idle state starts a fetch, so profiles are requested once a scroll stops
            // rather than at every scroll step.
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                this.viewModel.fetchProfiles(api, adapter.getSelectedIds())
            }
        }
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }

    //region on clicks
    private fun onEmptyButtonClick(view: View) {
    }

    private fun onUnblockClick(view: View) { // btn Unblock
        this.viewModel.unblockSelected()
    }

    override fun refreshData() {
        this.viewModel.setProfileIds(App.blockedContacts)
        reloadProfilesDelayed()
    }
    //endregion

    private fun showError(error: Exception?) {
        handleError(error!!)
    }

    private fun updateList(profileIds: ArrayList<String>) {
        // After the new ids replace the adapter's items, the list is told to redraw.
        adapter.setItems(profileIds)
        adapter.notifyDataSetChanged()
    }

    private fun onProfilesChanged(profileAvailable: Boolean) {
        this.adapter.notifyDataSetChanged()
        // Fetching again after each completion repeats the cycle until the adapter reports no
        // selected ids. An empty selection ends it.
        if(this.adapter.getSelectedIds().isEmpty()) return
        this.viewModel.fetchProfiles(api, this.adapter.getSelectedIds())
    }

    private fun togglePopupMenu(background: Boolean) {
        if(mPopupMenu.isShowing) {
            mPopupMenu.dismiss()
        } else {
            // The menu drops below logoImage, shifted 5 dp left and 5 dp down. The dp values are
            // converted to pixels for this device.
            mPopupMenu.showAsDropDown(binding.logoImage, -DimensionUtils.dpToPx(this, 5), DimensionUtils.dpToPx(this, 5))
        }
    }

    private fun startIntent(intent: Intent) {
        this.startActivity(intent)
    }

    companion object
}
