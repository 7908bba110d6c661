/*
 * Runs the home screen. It inflates its binding, shows one of two child fragments in
 * R.id.home_fragment_frame, and turns the view model's one-off events into activity starts,
 * connection setup and error handling. The bubble icon follows viewModel.count. That count is
 * refreshed on resume, on incoming chat messages, and on EventBus events delivered on the main
 * thread. The binding exists only between onCreateView and onDestroyView.
 */
package app.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.HomeFragmentBinding
import message.ChatMessage
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseFragment
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.home.FilterActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeFragment : BaseFragment(false, "", "", false) {

    private val viewModel: HomeViewModel by viewModel()
    private var binding: HomeFragmentBinding? = null

    /**
     * Posted over EventBus to choose the child fragment: tab 0 shows the near-profiles list, and
     * any other value shows ZappingFragment.
     */
    class TabSwitchEvent {
        @JvmField
        var tab: Int = 0
    }

    class UpdateEvent

    /**
     * Non-null accessor for binding; it throws if used before onCreateView or after onDestroyView
     * clears it.
     */
    private val b get() = binding!!

    private fun showTab(position: Int) {
        // Returns early when the fragment has no activity or the activity is finishing, so no
        // child fragment is swapped in then.
        if (activity == null || requireActivity().isFinishing) return
        if (position == 0) {
            showFragment(NearProfilesFragment.FACTORY.newInstance(1, false), false, R.id.home_fragment_frame)
        } else {
            showFragment(ZappingFragment(), false, R.id.home_fragment_frame)
        }
    }

    // ── Message count override ──

    override fun refreshProfile() {
        super.refreshProfile()
        // Assumes a logged-in profile; a null App.profileSelf throws here.
        viewModel.pendingCount.postValue(App.profileSelf!!.newMatchesCount)
    }

    override fun onMessageReceived(message: ChatMessage, number: Long) {
        super.onMessageReceived(message, number)
        viewModel.refreshCount()
    }

    override fun onMessageReceived(from: String, messagId: String) {}

    /**
     * The request code is not checked, so any activity result, including the one from the filter
     * screen, resets to tab 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        showTab(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HomeFragmentBinding.inflate(inflater, container, false)
        b.viewModel = viewModel
        // Lets data-binding expressions on viewModel follow the view's lifecycle rather than the
        // fragment's.
        b.lifecycleOwner = viewLifecycleOwner
        bindViews(b.root)

        // ── Observe ViewModel ──

        viewModel.refreshEvent.observe(viewLifecycleOwner) {
            (activity as MainActivity).initConnection()
        }

        viewModel.contestEvent.observe(viewLifecycleOwner) {
            viewModel.openContestPage()
        }

        viewModel.navigateEvent.observe(viewLifecycleOwner) { intent ->
            startActivity(intent)
        }

        viewModel.filterEvent.observe(viewLifecycleOwner) {
            startActivityForResult(Intent(activity, FilterActivity::class.java), 0x68)
        }

        viewModel.errorEvent.observe(viewLifecycleOwner) { msg ->
            (activity as BaseActivity?)?.handleError(msg)
        }


        // Any positive count, e.g. 3, shows bulle_on; 0 or less shows bulle.
        viewModel.count.observe(viewLifecycleOwner) { count ->
            b.imageView4.setImageResource(if (count > 0) R.drawable.bulle_on else R.drawable.bulle)
        }

        viewModel.updateContestEligible()

        showTab(0)
        return rootView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        binding = null
    }

    // ── EventBus ──

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainActivity.EmptyEvent) {
        viewModel.refreshCount()
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TabSwitchEvent) {
        showTab(event.tab)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateEvent) {
        // Same update as refreshProfile, including the throw when no profile is set; postValue
        // lets it be called from any thread.
        viewModel.pendingCount.postValue(App.profileSelf!!.newMatchesCount)
    }

}
