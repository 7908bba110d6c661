/*
 * Shows the user's own avatar and portfolio medias in a full-screen pager and deletes an item once
 * the user confirms. The view model's LiveData drive everything: mediasLoaded rebuilds the item
 * list, itemUpdated refreshes the adapter, and deleteItemEvent opens a confirm dialog whose OK
 * calls back into the view model. Errors and toast messages are shown as dialogs. Lifecycle and
 * page-change callbacks keep the adapter's position, playback and the view model's paused flag in
 * step. A video transcoding event starts a reload, and createIntent supplies the id of the page to
 * open on.
 */
package mobi.zalmerix.smax.ui.editportfolio

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import app.databinding.EditPortfolioFullscreenActivityBinding
import app.dialog.ConfirmDialog
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.PortfolioItem
import mobi.zalmerix.smax.ui.BaseActivity2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import video.VideoTranscodingEvent
import app.portfolio.list.PortfolioAdapter

class EditPortfolioFullscreenActivity : BaseActivity2(true, "mon_profil", "mes_photos_plein_ecran", false) {
    private val viewModel: EditPortfolioViewModel by viewModel()
    /**
     * Id of the item to open on, read from the intent. It is cleared once matched, so later
     * reloads keep the pager where it is.
     */
    private var initialPosId: String? = null
    private lateinit var adapter: PortfolioAdapter
    /**
     * The same list is cleared and refilled on every reload and then handed to the adapter.
     */
    private val items = ArrayList<PortfolioItem>()

    private val service: SimpleCache by inject()

    /**
     * Assigned from binding.apply in onCreate, so it holds the same object as binding.
     */
    private lateinit var sharedBinding: EditPortfolioFullscreenActivityBinding
    private lateinit var binding: EditPortfolioFullscreenActivityBinding


    private fun showValidationError(errMsg: String?) {
        errMsg?.let {
            // A null message shows no dialog.
            showFragment(ConfirmDialog.newInstance(it, getString(R.string.ok), "", null, null, "", null, true),
                "validation_error"
            )
        }
    }


    private fun onItemChosen(item: PortfolioItem) {
        confirmDelete(item)
    }

    private fun onLoadError(e: Exception) {
        handleError(e)
    }

    private fun onReloadRequested(requested: Boolean?) {
        populateItems()
    }

    private fun notifyAdapterChanged(updated: Boolean?) {
        adapter.notifyDataSetChanged()
    }

    private fun confirmDelete(item: PortfolioItem) {
        val message: String = if (item.isVideo())
            getString(R.string.confirm_delete_video)
        else
            getString(R.string.confirm_delete_picture)

        // Only the OK listener deletes; it captures the item that was chosen.
        showFragment(ConfirmDialog.newInstance(message, getString(R.string.ok), getString(R.string.cancel),
            { dlg: DialogInterface, i: Int -> deleteItem(item, dlg, i) }, null, "", null, true),
            "confirm_delete"
        )
    }

    private fun deleteItem( item: PortfolioItem, dlg: DialogInterface, i: Int) {
        viewModel.deleteItem(item)
    }

    /**
     * Throws NullPointerException if the profile, its avatar or either media list has no value,
     * because of the !! operators.
     */
    private fun populateItems() {
        items.clear()
        // The profile avatar always comes first, followed by the public then the private medias
        val avatar = PortfolioItem().apply {
            // The avatar has a null id, so it is never matched against initialPosId.
            this.id = null
            type = "photo"
            this.isPublic = true
            this.urls = App.profileSelf!!.avatar!!
        }
        items.add(avatar)
        items.addAll(viewModel.publicMedias.value!!)
        items.addAll(viewModel.privateMedias.value!!)

        // Example: with items [avatar, public A, public B, private C] and initialPosId equal to
        // B's id, the loop stops at pos 2. With no initialPosId the loop is skipped and pos stays
        // 0, the avatar.
        var pos = 0
        if(initialPosId != null) {
            for (item in items) {
                if (item.id == initialPosId) {
                    initialPosId = null
                    break;
                }
                ++pos
            }
        }

        adapter.setMedias(items)
        // The pager is moved only for positions above 0, but the adapter's currentPosition is set
        // in every case.
        if(pos > 0) {
            binding.viewPager.setCurrentItem(pos, false)
        }
        adapter.currentPosition = pos
    }


    override fun checkProfileAndConnect() {
        super.checkProfileAndConnect()
        // Refreshes the media lists after the base class's profile check.
        viewModel.syncMediaLists()
    }

    override fun onMessageReceived(from: String, messagId: String) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = EditPortfolioFullscreenActivityBinding.inflate(layoutInflater).apply {
            lifecycleOwner = this@EditPortfolioFullscreenActivity
        }
        setContentView(binding.root)

        initialPosId = intent.getStringExtra("initial_pos_id")

        sharedBinding =  binding.apply {
            viewModel = this@EditPortfolioFullscreenActivity.viewModel
            lifecycleOwner = this@EditPortfolioFullscreenActivity
        }

        viewModel.toastMessage.observe(this) { errMsg: String? ->
            showValidationError(errMsg)
        }

        viewModel.deleteItemEvent.observe(this) {
            onItemChosen(it)
        }

        viewModel.errorEvent.observe(this) {
            onLoadError(it)
        }

        adapter = PortfolioAdapter(applicationContext, viewModel, service)
        binding.viewPager.adapter = adapter
        // Keeps adapter.currentPosition matching the page the user swipes to.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                adapter.currentPosition = position
            }
        })

        // Registered after the adapter is created, because both handlers use it.
        viewModel.mediasLoaded.observe(this) {
            onReloadRequested(it)
        }

        viewModel.itemUpdated.observe(this) {
            notifyAdapterChanged(it)
        }
    }


    /**
     * Runs on the main thread and reloads the medias when a transcoding event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VideoTranscodingEvent) {
        // Initialiser les appels de l'API
        viewModel.retryLoad()
    }

    override fun onPause() {
        super.onPause()
        viewModel.isPaused = true
        // Passes -1 instead of a page index while the screen is paused.
        adapter.updatePlayback(-1)
    }

    override fun onResume() {
        super.onResume()
        viewModel.isPaused = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the adapter's resources when the activity is destroyed.
        adapter.release()
    }

    override fun onChatOpened() {

    }

    companion object {
        /**
         * A null initialPosId opens the pager on the avatar at position 0.
         */
        fun createIntent(context: Context?, initialPosId: String?): Intent {
            val intent = Intent(context, EditPortfolioFullscreenActivity::class.java)
            intent.putExtra("initial_pos_id", initialPosId)
            return intent
        }
    }
}
