package app.ixtalia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.lifecycle.Observer
import app.databinding.MatchesFragmentBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.ui.BaseActivity as MdActivity
import mobi.zalmerix.smax.ui.affinities.AffinitiesActivity
import app.dialog.ConfirmDialog

/**
 * Lists the smaxes that are mutual; it reads slot 0 of the view model's entries and loads with
 * list index 0.
 */
class ReciprocalSmaxesFragment : SmaxListFragment(true,
                                                  "qui_smaxe",
                                                  "smax_reciproques",
                                                  true), AbsListView.OnScrollListener {

  /**
   * Resolved anew on each access, so it fails if the fragment is not attached to an
   * AffinitiesActivity.
   */
  private val viewModel: AffinitiesViewModel
    get() = (requireActivity() as AffinitiesActivity).getAffinitiesViewModel()
  private var binding: MatchesFragmentBinding? = null
  private lateinit var adapter: SmaxListAdapter

  override fun onMessageReceived(from: String, messagId: String) {}

  override fun setRefreshing(refreshing: Boolean) {
    adapter.setRefreshing(refreshing)
  }

  override fun setAdapterMode(mode: Int) {
    adapter.setAdapterMode(mode)
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    // The binding is inflated without a container, and setRootView hands its root to the base
    // class, which is what this method returns.
    binding = MatchesFragmentBinding.inflate(inflater).apply {
      viewModel = (requireActivity() as AffinitiesActivity).getAffinitiesViewModel()
      lifecycleOwner = viewLifecycleOwner
      setRootView(root)

      //empty
      emptyLayout.visibility = View.INVISIBLE
    }

    adapter = SmaxListAdapter(requireActivity(), 0, viewModel)
    binding!!.listMatches.setAdapter(adapter)

    with(viewModel) {
      errors.observe(viewLifecycleOwner, Observer { showError(it!!) })
      exceptions.observe(viewLifecycleOwner, Observer { showException(it!!) })
      // Index 0 must match the list index passed to loadSmaxes and to the adapter, or another
      // tab's data would show here.
      entries()[0].observe(viewLifecycleOwner, Observer { updateEntries(it) })
    }
    return getRootView()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onResume() {
    super.onResume()

    // load
    if (getPreferences().getBoolean("reload_smaxes_lists", false)
        || adapter.isEmpty) {
      adapter.clear()
      viewModel.loadSmaxes(App.profileSelf!!, 0, true)
      // The flag is cleared right after loading, so one request to reload causes one reload, not a
      // reload on every resume.
      getPreferences().edit().putBoolean("reload_smaxes_lists", false).apply()
    }

    binding!!.listMatches.setOnScrollListener(this)
  }

  private fun showError(message: String) {
    val dialog = ConfirmDialog.newInstance(message, getString(R.string.ok), "", null, null, "", null, true)
    showDialog(dialog, "error")
  }

  private fun showException(t: Exception) {
    if (activity != null) {
      with(activity as MdActivity) {
        handleError(t)
      }
    }
  }

  private fun updateEntries(profiles: ArrayList<ProfileSelf>?) {
    // A null list is ignored and leaves both the rows and the empty view as they were.
    profiles?.let { p ->
      App.log("MatchesFragment", "profiles size " + p.size)
      adapter.setItems(p)
      if (adapter.count == 0) {
        binding!!.emptyLayout.visibility = View.VISIBLE
      } else {
        binding!!.emptyLayout.visibility = View.INVISIBLE
      }
    }
  }

  override fun onScroll(view: AbsListView, firstVisibleItem: Int,
                        visibleItemCount: Int, totalItemCount: Int) {
    // Fires whenever the last row is visible, including during layout with zero rows (0 + 0 >= 0);
    // loadSmaxes gets false, unlike the true used on resume.
    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
      viewModel.loadSmaxes(App.profileSelf!!, 0, false)
    }
  }

  override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
}
