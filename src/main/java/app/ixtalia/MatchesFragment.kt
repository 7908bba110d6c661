/*
 * Shows list 2 of the activity's view model, filled by getLikesMe, and fetches more pages as the
 * user scrolls. It takes its view model from the hosting AffinitiesActivity and observes
 * pageLists[2], messages and errors. For each list it picks one of three layouts:
 * noSubscriptionLayout when the list is empty, a blurred preview of up to three avatars when
 * isSubscribed() is false, or the full list. onResume reloads unless the adapter already has
 * items. onScroll asks for the next page whenever the last row is visible, and relies on the view
 * model to drop calls while loading or once no pages remain.
 */
package app.ixtalia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import app.databinding.LikedByFragmentBinding
import app.dialog.ConfirmDialog
import com.squareup.picasso.Picasso
import transformations.BlurTransformation
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.BaseFragment
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.affinities.AffinitiesActivity

class MatchesFragment : BaseFragment(true, "qui_smaxe", "smax_recus", true),
    AbsListView.OnScrollListener {
    companion object
    private lateinit var adapter: SmaxListAdapter
    private var _binding: LikedByFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Read anew on each access and cast to AffinitiesActivity, so the fragment must be attached to
     * that activity.
     */
    private val viewModel: AffinitiesViewModel
        get() = (requireActivity() as AffinitiesActivity).viewModel

    /**
     * Filled with the three preview avatar views in onCreateView.
     */
    private val avatarViews = arrayOfNulls<ImageView>(3)

    private fun showError(message: String) {
        pushFragment(ConfirmDialog.newInstance(message,
            getString(R.string.ok), "", null, null, "", null, true), "error")
    }

    private fun showException(it: Exception) {
        // The activity is null once the fragment is detached, and the error is then dropped.
        if (activity != null) {
            (activity as BaseActivity).handleError(it)
        }
    }

    /**
     * The non-null assertion relies on loadPage always posting a list object, never null.
     */
    private fun updateList(profiles: kotlin.collections.ArrayList<Profile>?) {
        // The adapter receives the list even when the preview layout hides it, so it is ready once
        // the list is shown.
        adapter.setProfiles(profiles!!)
        if (profiles.isEmpty()) {
            binding.notSmaxedLayout.visibility = View.GONE
            binding.listView.visibility = View.GONE
            binding.noSubscriptionLayout.visibility = View.VISIBLE
        } else if (!isSubscribed()) {
            binding.notSmaxedLayout.visibility = View.VISIBLE
            binding.listView.visibility = View.GONE
            binding.noSubscriptionLayout.visibility = View.GONE

            for (i in avatarViews.indices) {
                // With two profiles, slots 0 and 1 show blurred thumbnails and slot 2 is hidden. A
                // profile without an avatar also leaves its slot hidden.
                if (i < profiles.size && profiles[i].avatar != null) {
                    Picasso.get()
                        .load(profiles[i].avatar!!.thumbUrl)
                        .transform(
                            BlurTransformation(
                                requireActivity().applicationContext,
                                30
                            )
                        )
                        .into(avatarViews[i])
                    avatarViews[i]!!.visibility = View.VISIBLE
                } else {
                    avatarViews[i]!!.visibility = View.INVISIBLE
                }
            }

            // The extra preview image appears only when there are more profiles than avatar slots,
            // for example four.
            if (profiles.size > avatarViews.size) {
                binding.previewImage.visibility = View.VISIBLE
            } else {
                binding.previewImage.visibility = View.INVISIBLE
            }
        } else {
            binding.listView.visibility = View.VISIBLE
            binding.noSubscriptionLayout.visibility = View.GONE
            binding.notSmaxedLayout.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = LikedByFragmentBinding.inflate(inflater).apply {
            viewModel = (requireActivity() as AffinitiesActivity).viewModel
        }
        // Needed so that binding expressions that read LiveData refresh with the view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        rootView = binding.root

        binding.noSubscriptionLayout.visibility = View.GONE
        binding.notSmaxedLayout.visibility = View.GONE

        avatarViews[0] = binding.avatarImage1
        avatarViews[1] = binding.avatarImage2
        avatarViews[2] = binding.avatarImage3

        adapter = SmaxListAdapter(
            requireActivity(), 2,
            viewModel
        )
        binding.listView.adapter = adapter

        viewModel.messages.observe(viewLifecycleOwner, { showError(it) })
        viewModel.errors.observe(viewLifecycleOwner, { showException(it) })
        // Only list 2 is observed, so changes to lists 0 and 1 never redraw this screen.
        viewModel.pageLists[2].observe(
            viewLifecycleOwner,
            { updateList(it) })
        return rootView
    }

    override fun onMessageReceived(from: String, messagId: String) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree while the fragment instance itself may live on.
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Loading is skipped when the adapter has items, unless the preview is visible and the
        // user is now subscribed; in that case a reload lets the full list replace the preview.
        if (binding.notSmaxedLayout.visibility != View.VISIBLE || !isSubscribed()) {
            if (adapter.count != 0) {
                binding.listView.setOnScrollListener(this)
                return
            }
        }

        viewModel.loadPage(
            App.profileSelf!!, 2,
            true
        )

        binding.listView.setOnScrollListener(this)
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // For example, with first 5, visible 10 and total 15, 5 + 10 >= 15 triggers a load. An
        // empty list (0 + 0 >= 0) also triggers one, and repeated calls are ignored while loading
        // is true.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            viewModel.loadPage(
                App.profileSelf!!,
                2, false
            )
        }
    }
}
