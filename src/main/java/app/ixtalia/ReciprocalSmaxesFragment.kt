/*
 * Shows one of the activity's profile lists: it binds a layout to the host AffinitiesActivity's
 * view model, feeds a SmaxListAdapter built for list index 0 and observes that model's messages,
 * errors and pageLists[0]. onResume clears and requests the first page when the shared
 * "reload_smaxes_lists" flag is set or the adapter is empty, then resets the flag. Reaching the
 * last row asks for more. New rows arrive only through the observed list, which replaces the
 * adapter contents and toggles the empty layout. Selection and mode callbacks go straight to the
 * adapter.
 */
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
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.affinities.AffinitiesActivity
import app.dialog.ConfirmDialog

class ReciprocalSmaxesFragment : SmaxListFragment(true,
                                                  "qui_smaxe",
                                                  "smax_reciproques",
                                                  true), AbsListView.OnScrollListener {

  /**
   * Resolved on every read by casting the host activity, so it can only be used while attached to
   * an AffinitiesActivity.
   */
  private val viewModel: AffinitiesViewModel
    get() = (requireActivity() as AffinitiesActivity).viewModel
  /**
   * Set in onCreateView and nulled in onDestroyView, so each `binding!!` below is valid only
   * between those two calls.
   */
  private var binding: MatchesFragmentBinding? = null
  /**
   * Created in onCreateView; onSelectionChanged, onModeChanged and onResume read it, so they rely
   * on the view having been created first.
   */
  private lateinit var adapter: SmaxListAdapter

  override fun onMessageReceived(from: String, messagId: String) {}

  override fun onSelectionChanged(refreshing: Boolean) {
    adapter.selectAll(refreshing)
  }

  override fun onModeChanged(mode: Int) {
    adapter.setSelectionMode(mode)
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    // The binding is inflated without a container, and its root is handed to the base class as
    // rootView, which is what this method returns.
    binding = MatchesFragmentBinding.inflate(inflater).apply {
      viewModel = (requireActivity() as AffinitiesActivity).viewModel
      lifecycleOwner = viewLifecycleOwner
      rootView = root

      //empty
      emptyLayout.visibility = View.INVISIBLE
    }

    adapter = SmaxListAdapter(requireActivity(), 0, viewModel)
    binding!!.listMatches.setAdapter(adapter)

    with(viewModel) {
      messages.observe(viewLifecycleOwner, Observer { showError(it!!) })
      errors.observe(viewLifecycleOwner, Observer { showException(it!!) })
      // Index 0 must match the list index passed to loadPage and to the adapter, or another
      // tab's data would show here.
      pageLists[0].observe(viewLifecycleOwner, Observer { updateEntries(it) })
    }
    return rootView!!
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onResume() {
    super.onResume()

    // load
    if (prefs.getBoolean("reload_smaxes_lists", false)
        || adapter.isEmpty) {
      // Clearing before the request keeps old rows from mixing with the reloaded page. The flag is
      // shared with the sent list: if it is true and this fragment resumes first, it reloads and
      // writes false, so the other list reloads later only if its adapter is empty.
      adapter.clearProfiles()
      viewModel.loadPage(App.profileSelf!!, 0, true)
      prefs.edit().putBoolean("reload_smaxes_lists", false).apply()
    }

    // Attached on every resume, so paging by scroll starts only once the first-page check has run.
    binding!!.listMatches.setOnScrollListener(this)
  }

  private fun showError(message: String) {
    // Shown as a dialog with only an OK label, pushed under the tag "error".
    val dialog = ConfirmDialog.newInstance(message, getString(R.string.ok), "", null, null, "", null, true)
    pushFragment(dialog, "error")
  }

  private fun showException(t: Exception) {
    // Errors that arrive after detach are dropped; otherwise the host, assumed to be a
    // BaseActivity, handles them.
    if (activity != null) {
      with(activity as BaseActivity) {
        handleError(t)
      }
    }
  }

  /**
   * A null list is ignored and leaves both adapter and empty layout as they were. Otherwise the
   * rows are replaced, and the empty layout shows only when the adapter ends with zero rows;
   * INVISIBLE keeps its space in the layout.
   */
  private fun updateEntries(profiles: ArrayList<Profile>?) {
    profiles?.let { p ->
      App.log("MatchesFragment", "profiles size " + p.size)
      adapter.setProfiles(p)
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
    // loadPage gets false, unlike the true used on resume.
    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
      viewModel.loadPage(App.profileSelf!!, 0, false)
    }
  }

  override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
}
