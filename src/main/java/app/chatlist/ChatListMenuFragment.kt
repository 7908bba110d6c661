/*
 * Hosts a chat list whose three pages are swapped into a child frame, with a back button, a filter
 * switch and a popup options menu. State lives in ChatListViewModel, and onCreateView wires its
 * LiveData to this fragment: errors, popup visibility, navigation intents, confirm dialogs and
 * page selection. Page changes arrive both from pageSelection and from EventBus PageSelectedEvent,
 * and both lead to showPage. showPage replaces the child fragment and, at most once every two
 * seconds, tracks a page view and reloads chats for the page stored in prefs. onCreateView must
 * run before anything touches popupMenu, since it is lateinit.
 */
package app.chatlist

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import message.ChatMessage
import app.safety.DimensionUtils
import app.databinding.ChatListMenuFragmentBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseFragment
import mobi.zalmerix.smax.ui.MainActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.dialog.ConfirmDialog

class ChatListMenuFragment : BaseFragment(false, "chat", "", false), View.OnClickListener {
    /**
     * Assigned only in onCreateView; togglePopupMenu, onPause and the PageSelectedEvent handler
     * throw UninitializedPropertyAccessException if they run first.
     */
    private lateinit var popupMenu: PopupWindow
    val viewModel: ChatListViewModel by viewModel()
    /**
     * Milliseconds of the last tracked switch, shared as one throttle by showPage and the TabEvent
     * handler; starting at 0 lets the first call through.
     */
    private var lastPageSwitchTime: Long = 0
    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: ChatListMenuFragmentBinding? = null

    override fun onMessageReceived(message: ChatMessage, msgId: Long) {
        super.onMessageReceived(message, msgId)
        viewModel.updateCounters()
    }

    fun replaceFragment(fr: Fragment, addToBackStack: Boolean, frameLayoutId: Int) {
        // The back stack name is the class name with the arguments' hash code appended as text,
        // e.g. "app.chatlist.ChatListPageFragment" plus 12345 gives
        // "app.chatlist.ChatListPageFragment12345".
        var className = fr.javaClass.canonicalName
        if (fr.arguments != null) {
            className += fr.arguments?.hashCode() ?: 0
        }
        val fragmentTransaction = childFragmentManager.beginTransaction()
        // just a fade
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        fragmentTransaction.replace(frameLayoutId, fr)
        if (addToBackStack) {
            // With addToBackStack true, each page switch adds an entry, so Back returns to the
            // previous page.
            fragmentTransaction.addToBackStack(className)
        }
        fragmentTransaction.commit()
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    private val binding get() = _binding!!

    /**
     * Null errors are ignored; the cast assumes the host is MainActivity and throws
     * ClassCastException otherwise.
     */
    private fun showError(e: Exception?) {
        val activity = activity
        if (e != null && activity != null) {
            (activity as MainActivity).handleError(e)
        }
    }

    /**
     * Hiding fires the dismiss listener, which sets optionsMenuVisible to false again; that
     * re-runs this observer with false, but the popup is no longer showing, so it stops there.
     */
    private fun togglePopupMenu(visible: Boolean) {
        if (visible) {
            // Offsets are 5dp left and 5dp down from menuAnchor.
            popupMenu.showAsDropDown(binding.menuAnchor, -DimensionUtils.dpToPx(activity, 5), DimensionUtils.dpToPx(activity, 5))
        } else if (popupMenu.isShowing) {
            popupMenu.dismiss()
        }
    }

    private fun onPopupDismissed() {
        viewModel.optionsMenuVisible.value = false
    }

    private fun startIntent(intent: Intent) {
        startActivity(intent)
    }

    private fun confirmDeleteChats(showConfirmDialog: Boolean) {
        // The number of selected ids fills the format argument of the delete_d_chats_confirm
        // string, e.g. 3 selected gives 3.
        val confirmDialogMessage = String.format(getString(R.string.delete_d_chats_confirm), viewModel.selectedIds.size)
        // OK runs deleteChats and Cancel dismisses the dialog.
        pushFragment(
            ConfirmDialog.newInstance(confirmDialogMessage, getString(R.string.btn_ok), getString(R.string.cancel),
                ::deleteChats, ::dismissDialog, "", null, true),
            "confirm_delete")
    }

    private fun deleteChats(dialog: DialogInterface, which: Int) {
        viewModel.deleteSelectedChats()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun onPageSelected(selectedPage: Int?) {
        // A null page throws here through the non-null assertion.
        showPage(selectedPage!!)
    }

    private fun showPage(selectedPage: Int) {
        // Pages 0 and 1 map to themselves; every other value, including negatives or 5, opens page
        // 2.
        when (selectedPage) {
            0 -> replaceFragment(ChatListPageFragment.newInstance(0), true, R.id.chatContentFrame)
            1 -> replaceFragment(ChatListPageFragment.newInstance(1), true, R.id.chatContentFrame)
            else -> replaceFragment(ChatListPageFragment.newInstance(2), true, R.id.chatContentFrame)
        }
        // report and reload at most once every two seconds
        if (lastPageSwitchTime < System.currentTimeMillis() - 2000) {
            // Example: with lastPageSwitchTime 10000, a switch at 11500 fails the check because
            // 10000 < 9500 is false, while one at 12500 passes because 10000 < 10500.
            lastPageSwitchTime = System.currentTimeMillis()
            // The key is picked by the page stored in prefs, not by selectedPage, so that stored
            // value must be 0 to 2 or the array index throws.
            BaseActivity.trackPageView(getAppInstance(), "chat", PAGE_KEYS[prefs.getInt("chats_lists_last_page_selected", 0)])
            reloadChats()
        }
    }

    private fun reloadChats() {
        // Loads the tab stored in prefs, then refreshes counters.
        viewModel.loadChatsForTab(prefs.getInt("chats_lists_last_page_selected", 0))
        viewModel.updateCounters()
    }

    private fun updateUi() {
        viewModel.optionsMenuVisible.value = false
    }

    private fun markAllAsRead(dialog: DialogInterface, which: Int) {
        viewModel.markAllRead()
    }

    private fun onChatFilterToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        // The filter switch state is pushed into messageEvent.
        viewModel.messageEvent.value = isChecked
    }

    /**
     * Handles the back button and the two popup items; other ids do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> {
                // Throws through !! when the fragment has no activity.
                val mainActivity = activity as MainActivity?
                mainActivity!!.goToHomeTab()
            }
            R.id.btnDeleteChatsMode -> {
                viewModel.selectAll()
            }

            R.id.btnMarkAllAsRead -> {
                val markAllAsReadConfirmFragment = ConfirmDialog.newInstance(
                    getString(R.string.marl_all_read_confirm),
                    getString(R.string.btn_ok),
                    getString(R.string.btn_cancel),
                    ::markAllAsRead,
                    null,
                    "",
                    null,
                    false)
                // This dialog has no cancel callback.
                pushFragment(markAllAsReadConfirmFragment, "delete")
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        App.log("ListChatsMenuFragment", "onCreateview()")
        // Keeps this fragment instance across configuration changes.
        retainInstance = true
        _binding = ChatListMenuFragmentBinding.inflate(inflater)
        binding.setItem(viewModel)
        // The layout reads the view model, and LiveData changes refresh it while the view
        // lifecycle is active.
        binding.lifecycleOwner = viewLifecycleOwner
        bindViews(binding.root)
        binding.filterSwitch.setOnCheckedChangeListener(::onChatFilterToggled)
        val menuLayout = inflater.inflate(R.layout.list_chats_options_menu, binding.optionsContainer, false)
        popupMenu = PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupMenu.isOutsideTouchable = true
        popupMenu.isFocusable = true
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions; a transparent one keeps the menu layout's own look.
        popupMenu.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        menuLayout.findViewById<View>(R.id.btnDeleteChatsMode)!!.setOnClickListener(this)
        menuLayout.findViewById<View>(R.id.btnMarkAllAsRead)!!.setOnClickListener(this)
        binding.btnBack.setOnClickListener(this)
        viewModel.error.observe(viewLifecycleOwner, ::showError)
        viewModel.optionsMenuVisible.observe(viewLifecycleOwner, ::togglePopupMenu)
        // Any dismissal, including an outside tap, sets optionsMenuVisible back to false so the
        // observed state matches the popup.
        popupMenu.setOnDismissListener(::onPopupDismissed)
        viewModel.navigateEvent.observe(viewLifecycleOwner, ::startIntent)
        viewModel.confirmDeleteSelectedEvent.observe(viewLifecycleOwner, ::confirmDeleteChats)
        // The view model supplies a ready dialog fragment, which is pushed under the tag
        // "confirm".
        viewModel.confirmDeleteEvent.observe(viewLifecycleOwner) { pushFragment(it, "confirm") }
        viewModel.pageSelection.observe(viewLifecycleOwner, ::onPageSelected)
        // Restores the last page from prefs; the pageSelection observer then drives showPage.
        viewModel.selectPage(prefs.getInt("chats_lists_last_page_selected", 0))
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so it does not outlive the view.
        _binding = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainActivity.PageSelectedEvent?) {
        if (popupMenu.isShowing) {
            popupMenu.dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        // Dismissing also runs onPopupDismissed, and the selection is cleared so it does not
        // survive a pause.
        popupMenu.dismiss()
        viewModel.selectedIds.clear()
    }

    override fun onResume() {
        super.onResume()
        viewModel.updateCounters()
        val mainActivity = mainActivity!!
        // Chats reload on resume only when the activity reports page 2.
        if (mainActivity.getCurrentPage() == 2) {
            reloadChats()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainActivity.TabEvent) {
        // Events can arrive after the fragment is detached; without an activity, getAppInstance and
        // prefs cannot be used.
        if (activity == null) {
            return
        }

        // Tab 2 uses the same two-second throttle as showPage but reloads before tracking; any
        // other tab only hides the options menu.
        when (event.tab) {
            2 -> {
                if (lastPageSwitchTime < System.currentTimeMillis() - 2000) {
                    lastPageSwitchTime = System.currentTimeMillis()
                    reloadChats()
                    BaseActivity.trackPageView(getAppInstance(), "chat", PAGE_KEYS[prefs.getInt("chats_lists_last_page_selected", 0)])
                }
            }

            else -> updateUi()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PageSelectedEvent) {
        // The page goes straight to showPage, bypassing the view model's pageSelection.
        showPage(event.page)
    }

    class PageSelectedEvent {
        @JvmField
        var page: Int = 0
    }

    companion object {
        /**
         * Indexed 0 to 2 by the stored page.
         */
        private val PAGE_KEYS = arrayOf("chats_filtrer_en_cours", "chats_nouveaux", "chats_plus")
    }
}
