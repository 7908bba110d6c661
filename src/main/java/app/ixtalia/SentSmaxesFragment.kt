/*
 * Shows the sent list in the same way as the reciprocal list, but for list index 1 with its own
 * layout binding. It observes pageLists[1], reloads on resume under the same shared flag and
 * requests more when the last row is visible. Its scroll listener is removed on pause and added
 * back on resume, so scroll loading runs only while the fragment is resumed. When the list is
 * empty, the empty text is rebuilt with a heart icon drawn inline in place of a placeholder.
 */
package app.ixtalia

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.lifecycle.Observer
import app.databinding.MyLikesFragmentBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.affinities.AffinitiesActivity
import app.dialog.ConfirmDialog

class SentSmaxesFragment : SmaxListFragment(true,
                                            "qui_smaxe",
                                            "smax_envoyes",
                                            true), AbsListView.OnScrollListener {

  private val viewModel: AffinitiesViewModel
    get() = (requireActivity() as AffinitiesActivity).viewModel
  private var binding: MyLikesFragmentBinding? = null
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
    // rootView is set to the binding root and returned from this method; the empty text starts
    // GONE, so nothing shows until the first result arrives.
    binding = MyLikesFragmentBinding.inflate(inflater).apply {
      viewModel = (requireActivity() as AffinitiesActivity).viewModel
      lifecycleOwner = viewLifecycleOwner
      rootView = root
      txtEmpty.visibility = View.GONE
    }

    adapter = SmaxListAdapter(requireActivity(), 1, viewModel)
    binding!!.listView.setAdapter(adapter)

    with(viewModel) {
      messages.observe(viewLifecycleOwner, Observer { showError(it!!) })
      errors.observe(viewLifecycleOwner, Observer { showException(it!!) })
      // Index 1 must match the index given to the adapter and to loadPage, or this tab would show
      // the other list.
      pageLists[1].observe(viewLifecycleOwner, Observer { updateEntries(it!!) })
    }
    return rootView!!
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onPause() {
    super.onPause()
    // Undoes the registration made in onResume, so no page requests fire while paused.
    binding!!.listView.setOnScrollListener(null)
  }

  override fun onResume() {
    super.onResume()

    // load
    if (prefs.getBoolean("reload_smaxes_lists", false)
        || adapter.isEmpty) {
      // As in the reciprocal list, this reads and resets the same flag, so only the first of the
      // two fragments to resume after it is set reloads because of it.
      adapter.clearProfiles()
      viewModel.loadPage(App.profileSelf!!, 1, true)
      prefs.edit().putBoolean("reload_smaxes_lists", false).apply()
    }

    binding!!.listView.setOnScrollListener(this)
  }

  private fun showError(message: String) {
    val dialog = ConfirmDialog.newInstance(message, getString(R.string.ok), "", null, null, "", null, true)
    // Tagged "validation_error", unlike the "error" tag used by the reciprocal list.
    pushFragment(dialog, "validation_error")
  }

  private fun showException(t: Exception) {
    if (activity != null) {
      (activity as BaseActivity).handleError(t)
    }
  }

  private fun updateEntries(profiles: ArrayList<Profile>) {
    adapter.setProfiles(profiles)
    if (adapter.count == 0) {
      binding!!.txtEmpty.visibility = View.VISIBLE
      // The icon is sized to half its intrinsic size, rounded: a 48×40 drawable gets bounds 24×20.
      // Math.round on a Double yields a Long, hence toInt().
      var drawable = resources.getDrawable(R.drawable.coeurvide)
      drawable.setBounds(0, 0, Math.round(drawable.intrinsicWidth * 0.5).toInt(), Math.round(
        drawable.intrinsicHeight * 0.5).toInt())
      val mCoeurVideIcon = ImageSpan(drawable)
      val text = getString(R.string.empty_likes_list)
      // The span covers the seven characters of ":heart:" starting at its first index, so the icon
      // is drawn in place of that text.
      val mStartIcoPosition5 = text.indexOf(":heart:")
      var mTextSpan5 = SpannableString(text)
      mTextSpan5.setSpan(mCoeurVideIcon, mStartIcoPosition5, mStartIcoPosition5 + 7, 0)
      binding!!.txtEmpty.text = mTextSpan5
    } else {
      // INVISIBLE rather than GONE once rows exist, so the view keeps its space.
      binding!!.txtEmpty.visibility = View.INVISIBLE
    }
  }

  override fun onScroll(view: AbsListView, firstVisibleItem: Int,
                        visibleItemCount: Int, totalItemCount: Int) {
    // Same end-of-list trigger as the reciprocal list, but the request is for list 1.
    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
      viewModel.loadPage(App.profileSelf!!, 1, false)
    }
  }

  override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
}
