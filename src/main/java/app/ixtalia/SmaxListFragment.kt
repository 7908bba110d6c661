package app.ixtalia

import mobi.zalmerix.smax.ui.BaseFragment

/**
 * Base fragment for list screens that must react to selection and selection-mode changes.
 */
abstract class SmaxListFragment(trackPageView: Boolean, statGroup: String, statPage: String, loadBannerOnResume: Boolean) :
		BaseFragment(trackPageView, statGroup, statPage, loadBannerOnResume) {
	abstract fun onSelectionChanged(selected: Boolean)

	abstract fun onModeChanged(selectionMode: Int)
}
