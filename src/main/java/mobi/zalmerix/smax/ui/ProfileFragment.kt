/*
 * Menu and profile screen that binds HomeViewModel to a data-bound layout and routes the view
 * model's one-shot events to navigation. onCreateView inflates the binding and attaches observers
 * to the view lifecycle. refreshProfile, triggered by the base class, reloads the view model's
 * profile and the avatar images. Event-bus handlers record the menu page view and reload the
 * profile after certification.
 */
package mobi.zalmerix.smax.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.MenuFragmentBinding
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import transformations.BlurTransformation
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.PortfolioItemUrls
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.notification.SmaxFirebaseMessagingService
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import viewmodel.HomeViewModel

/**
 * No page tracking and no banner on resume; page views are recorded from PageSelectedEvent
 * instead.
 */
class ProfileFragment : BaseFragment(false, "", "", false) {

    val viewModel: HomeViewModel by viewModel()

    private var binding: MenuFragmentBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private fun getBinding(): MenuFragmentBinding {
        return binding!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = MenuFragmentBinding.inflate(inflater, container, false).apply {
            viewModel = this@ProfileFragment.viewModel
        }
        getBinding().lifecycleOwner = viewLifecycleOwner

        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and are not
        // duplicated when it is recreated.
        viewModel.getDialogEvent().observe(
            viewLifecycleOwner
        ) {
            (activity as MainActivity?)!!
                .goToHomeTab()
        }

        viewModel.getNavigationEvent().observe(
            viewLifecycleOwner
        ) { intent ->
            startActivity(intent)
        }

        viewModel.getDeepLinkEvent().observe(
            viewLifecycleOwner
        ) { url -> App.handleUrl(requireActivity(), url) }

        // A null ad image leaves avatarView as it was.
        viewModel.getAdImage().observe(viewLifecycleOwner) {
            if (it != null) Picasso.get()
                .load(it).into(getBinding().avatarView)
        }

        // The two literals always differ, so btnThird is hidden on every run.
        if (!"release".equals("alpha", ignoreCase = true)) {
            getBinding().btnThird.visibility = View.GONE
        }

        return getBinding().root
    }

    override fun refreshProfile() {
        super.refreshProfile()
        viewModel.loadProfile()
        loadAvatar()
    }

    private fun loadAvatar() {
        // Requires an own profile to be loaded, and returns early when that profile has no avatar.
        val profile: ProfileBase = App.profileSelf!!
        if (!profile.hasAvatar()) {
            return
        }
        val imageView: RoundedImageView = getBinding().imgAvatar
        profile.displaySmallAvatar(imageView)

        if (!profile.hasAvatar())
            return

        val avatarUrl: PortfolioItemUrls = profile.avatar!!

        // The same avatar URL is loaded again, blurred with radius 20, into the background view
        // behind the small avatar.
        val creator = Picasso.get()
            .load(avatarUrl.url)
            .transform(BlurTransformation(context, 20))
        creator.into(getBinding().avatarBackground)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainActivity.PageSelectedEvent) {
        // A menu page view is recorded only when the selected page is 0 and the fragment is
        // attached.
        if (event.page == 0 && activity != null) {
            BaseActivity.trackPageView(getAppInstance(), "menu", "menu")
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SmaxFirebaseMessagingService.CertificationEvent?) {
        // Reloads the view model's profile only; the avatar images are left untouched.
        viewModel.loadProfile()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy; getBinding throws after this
        // point.
        binding = null
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    companion object

}
