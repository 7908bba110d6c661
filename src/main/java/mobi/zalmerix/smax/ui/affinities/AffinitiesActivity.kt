package mobi.zalmerix.smax.ui.affinities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.databinding.AffinitiesBinding
import app.safety.DimensionUtils
import app.home.HomeFragment
import app.ixtalia.AffinitiesViewModel
import app.ixtalia.MatchesFragment
import app.ixtalia.ReciprocalSmaxesFragment
import app.ixtalia.SentSmaxesFragment
import app.ixtalia.SmaxListFragment
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class AffinitiesActivity : BaseActivity2(false, "", "", false) {

    private lateinit var binding: AffinitiesBinding

    val viewModel by viewModel<AffinitiesViewModel>()

    private lateinit var popupWindow: PopupWindow

    /**
     * Setting refreshing to true is what switches the list into delete mode, through the observer
     * that calls updateFragmentMode.
     */
    private fun onDeleteModeClicked(view: View) {
        popupWindow.dismiss()
        viewModel.refreshing.value = true
    }

    override fun checkProfileAndConnect() {
        super.checkProfileAndConnect()
        updateNewMatchesBadge()
        // Throws if no own profile is loaded yet. textViewFirst stays visible only when gender is
        // exactly "m".
        if (App.profileSelf!!.gender != "m") binding.textViewFirst.visibility =
            View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AffinitiesBinding.inflate(layoutInflater).apply {
            this.viewModel = this@AffinitiesActivity.viewModel
        }
        binding.lifecycleOwner = this

        setContentView(binding.root)

        binding.divider.visibility = View.GONE
        binding.linearLayoutFirst.visibility = View.GONE

        val menu = layoutInflater.inflate(R.layout.affinities_options_menu, null, false)
        popupWindow = PopupWindow(menu, WRAP_CONTENT, WRAP_CONTENT, true)
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(0))

        menu.findViewById<View>(R.id.btnDeleteMode).setOnClickListener(this::onDeleteModeClicked)
        // The cast assumes flContainer currently holds a SmaxListFragment.
        binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
            val currentFagment =
                supportFragmentManager.findFragmentById(R.id.flContainer) as SmaxListFragment
            currentFagment.onSelectionChanged(isChecked)
        }

        viewModel.selectedPage.observe(this, Observer(this@AffinitiesActivity::selectPage))
        viewModel.refreshing.observe(this, Observer(this@AffinitiesActivity::updateFragmentMode))
        viewModel.navigation.observe(this, Observer(this@AffinitiesActivity::startIntent))
        // Every reloadRequest emission flips the menu open or closed, whatever value it carries.
        viewModel.reloadRequest.observe(this, Observer(this@AffinitiesActivity::toggleMenu))

        // newIntent(ctx, true) opens on page 2 (MatchesFragment). A missing or false extra opens
        // page 0.
        if (intent.extras != null && intent.getBooleanExtra("likedBy", false)) {
            viewModel.selectPage(2)
        } else viewModel.selectPage(0)
    }

    /**
     * Pages are never put on the back stack. A null or unknown index leaves the current fragment
     * in place.
     */
    private fun selectPage(it: Int?) {
        when (it) {
            0 -> replaceFragment(
                fr = ReciprocalSmaxesFragment(),
                setToStack = false,
                layout = R.id.flContainer
            )
            1 -> replaceFragment(
                fr = SentSmaxesFragment(),
                setToStack = false,
                layout = R.id.flContainer
            )
            2 -> {
                replaceFragment(fr = MatchesFragment(), setToStack = false, layout = R.id.flContainer)
            }
        }
    }

    /**
     * Back closes the screen at once instead of stepping through pages.
     */
    override fun onBackPressed() {
        finish()
    }

    fun replaceFragment(fr: Fragment, setToStack: Boolean, layout: Int) {
        // Fragments with arguments get a tag that also reflects their arguments
        var tag = fr.javaClass.canonicalName
        // Arguments make the tag unique per argument set, e.g. the class name followed by the
        // arguments' hash. The tag only matters when setToStack is true.
        if (fr.arguments != null) tag += fr.arguments?.hashCode() ?: 0
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Order is enter, exit, pop-enter, pop-exit, so back navigation fades the same way.
        fragmentTransaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out,
            R.anim.fade_in,
            R.anim.fade_out
        )
        fragmentTransaction.replace(layout, fr)
        if (setToStack) {
            fragmentTransaction.addToBackStack(tag)
        }
        fragmentTransaction.commit()
    }

    /**
     * Both null and false map to mode 1. Only true gives mode 2.
     */
    private fun updateFragmentMode(b: Boolean?) {
        if (b == true) setFragmentMode(2)
        else setFragmentMode(1)
    }

    private fun startIntent(it: Intent) {
        startActivity(it)
    }

    /**
     * Anchored 5dp left of and 5dp below imageView.
     */
    private fun toggleMenu(reloadRequest: Boolean) {
        if (popupWindow.isShowing) popupWindow.dismiss()
        else popupWindow.showAsDropDown(
            binding.imageView,
            -DimensionUtils.dpToPx(this, 5),
            DimensionUtils.dpToPx(this, 5)
        )
    }


    public override fun onChatOpened() {
    }

    override fun onMessageAcknowledged(from: String, messagId: String) {
    }


    private fun setFragmentMode(mode: Int) {
        val currentFagment =
            supportFragmentManager.findFragmentById(R.id.flContainer)
        if (currentFagment is SmaxListFragment) {
            currentFagment.onModeChanged(mode)
        }
    }

    /**
     * Reading the count also consumes it. A later call, for example from an update event, finds 0
     * and hides the divider again.
     */
    private fun updateNewMatchesBadge() {
        val count = App.profileSelf!!.newMatchesCount

        if (count > 0) {
            App.profileSelf!!.newMatchesCount = 0
            binding.divider.visibility = View.VISIBLE
        } else binding.divider.visibility = View.GONE
    }

    /**
     * EventBus delivers on the main thread, which the view changes here require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeFragment.UpdateEvent?) {
        updateNewMatchesBadge()
    }

    companion object {

        fun newIntent(ctx: Context, likedBy: Boolean): Intent {
            val intent = Intent(ctx, AffinitiesActivity::class.java)
            intent.putExtra("likedBy", likedBy)
            return intent
        }
    }

}
