/*
 * Lists the profiles held by MelvoLorViewModel and shows an explanatory empty layout when the
 * adapter has no items. Loading starts in checkProfileAndConnect for the current profile, and
 * results come back through observed values. Profiles refill the adapter, successEvent opens a
 * dialog, errorEvent goes to handleError, profileResult starts an activity, and finishEvent
 * toggles the options popup. The popup's delete button asks the view model to revoke access for
 * the selected entries through chatManager.
 */
package mobi.zalmerix.smax.ui.authorizedusers

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import app.databinding.AuthorizedUsersBinding
import app.dialog.ConfirmDialog
import app.melvolor.MelvoLorAdapter
import app.melvolor.MelvoLorViewModel
import app.safety.DimensionUtils
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.BaseActivity2
import mobi.zalmerix.smax.ui.MainActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class AuthorizedUsersActivity : BaseActivity2(true, "mon_profil", "ma_liste_autorise", false) {

    companion object

    private lateinit var binding: AuthorizedUsersBinding

    private val viewModel by viewModel<MelvoLorViewModel>()

    private lateinit var adapter: MelvoLorAdapter
    private lateinit var popupMenu: PopupWindow

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Giving the binding the view model lets the layout's expressions read it, and
        // lifecycleOwner lets bound LiveData update the views.
        binding = AuthorizedUsersBinding.inflate(layoutInflater)
            .apply { viewModel = this@AuthorizedUsersActivity.viewModel }
        binding.lifecycleOwner = this

        setContentView(binding.root)

        adapter = MelvoLorAdapter(applicationContext, viewModel)
        binding.authorizedUsersList.adapter = adapter

        // The coordinator layout is passed only for layout params and the view is not attached
        // (false), because the PopupWindow holds it.
        val popupMenuLayout =
            layoutInflater.inflate(
                R.layout.authorized_users_options_menu,
                binding.coordinatorLayout,
                false
            )
        popupMenu = PopupWindow(
            popupMenuLayout,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupMenu.isOutsideTouchable = true
        popupMenu.isFocusable = true
        popupMenu.setBackgroundDrawable(ColorDrawable(0))

        popupMenuLayout.findViewById<View>(R.id.btnDelete)!!.setOnClickListener(this::onDeleteClicked)

        // successEvent strings are shown through showValidationError.
        viewModel.successEvent.observe(this, Observer(this@AuthorizedUsersActivity::showValidationError))
        viewModel.errorEvent.observe(this, Observer(this@AuthorizedUsersActivity::showError))
        viewModel.profiles.observe(this, Observer(this@AuthorizedUsersActivity::updateList))
        viewModel.profileResult.observe(this, Observer(this@AuthorizedUsersActivity::startIntentIfPresent))
        viewModel.finishEvent.observe(this, Observer(this@AuthorizedUsersActivity::toggleMenu))
    }

    private fun onDeleteClicked(view: View) {
        viewModel.revokeAccessForSelected(App.profileSelf!!, chatManager)
    }

    private fun showValidationError(it: String) {
        // Only the message and the OK label are filled in; the other arguments are empty strings
        // or null.
        val dialog = ConfirmDialog.newInstance(it, getString(R.string.ok), "", null, null, "", null, true)
        showFragment(dialog, "validation_error")
    }

    private fun showError(it: Exception) {
        handleError(it)
    }

    /**
     * A null list is ignored. The adapter must be updated first, because updateEmptyState reads
     * adapter.count.
     */
    private fun updateList(it: ArrayList<Profile>?) {
        it?.let {
            adapter.setProfiles(it)
            updateEmptyState()
        }
    }

    private fun startIntentIfPresent(it: Intent?) {
        it?.let {
            startActivity(it)
        }
    }

    /**
     * The emitted value is ignored, and each finishEvent emission flips the popup between shown
     * and dismissed, offset 5dp left and 5dp down from imageView.
     */
    private fun toggleMenu(reloadRequest: Boolean) {
        if (popupMenu.isShowing) popupMenu.dismiss()
        else popupMenu.showAsDropDown(
            binding.imageView,
            -DimensionUtils.dpToPx(app, 5),
            DimensionUtils.dpToPx(app, 5)
        )
    }


    /**
     * Loading waits for the base class check and needs profileSelf to be non-null.
     */
    override fun checkProfileAndConnect() {
        super.checkProfileAndConnect()
        viewModel.loadMelvoLor(App.profileSelf!!)
    }


    public override fun onChatOpened() {
    }

    override fun onMessageAcknowledged(from: String, messagId: String) {
    }

    override fun onPause() {
        super.onPause()
        // Closing on pause keeps the popup from staying up over a paused screen.
        popupMenu.dismiss()
    }

    private fun updateEmptyState() {
        if (adapter.count == 0) {
            binding.authorizedUsersList.visibility = View.INVISIBLE
            binding.emptyLayout.visibility = View.VISIBLE
            // ImageSpan needs bounds on the drawable to draw it, so the bounds are set to its
            // intrinsic size. Rounding an int converted to float gives back the same value.
            val smiley = resources.getDrawable(R.drawable.bulle)
            smiley.setBounds(
                0,
                0,
                Math.round(smiley.intrinsicWidth.toFloat()),
                Math.round(smiley.intrinsicHeight.toFloat())
            )
            // Replace the ":chat:" placeholder in the text with the bubble icon
            val smileySpan = ImageSpan(smiley)
            val id: String = getString(R.string.empty_authorized_users_2)
            // The string must contain ":chat:". The span covers its 6 characters, so a match at
            // index 10 spans 10 to 16.
            val index: Int = id.indexOf(":chat:")
            val emptyText = SpannableString(id)
            emptyText.setSpan(smileySpan, index, index + 6, 0)
            binding.emptyText.text = emptyText
            // The listener is set again each time the list is found empty.
            binding.chatButton.setOnClickListener(
                this::onInviteClicked
            )
        } else {
            binding.authorizedUsersList.visibility = View.VISIBLE
            binding.emptyLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Opens MainActivity on page 2, and FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
     * existing MainActivity in the task.
     */
    private fun onInviteClicked(view: View) {
        val myIntent = Intent(this@AuthorizedUsersActivity, MainActivity::class.java)
        myIntent.putExtra("selected_page", 2)
        myIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(myIntent)
    }

}
