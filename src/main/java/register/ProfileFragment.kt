/*
 * Runs registration step one, binding its layout to the RegisterViewModel owned by the hosting
 * RegisterActivity. It observes the view model's profile to show the birth date and highlight the
 * selected gender. On each resume it records a page view and sets the shared step to 1. The
 * binding is usable only between onCreateView and onDestroyView.
 */
package register

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.databinding.RegisterStep1FragmentBinding

import java.text.DateFormat
import java.util.Date

import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.register.RegisterActivity

class ProfileFragment : androidx.fragment.app.Fragment() {

	/**
	 * Non-null only while the view exists. Clearing it in onDestroyView releases the old view
	 * hierarchy.
	 */
	private var _binding: RegisterStep1FragmentBinding? = null

	/**
	 * Throws if used before onCreateView or after onDestroyView.
	 */
	private val binding get() = _binding!!

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		super.onCreateView(inflater, container, savedInstanceState)

		_binding = RegisterStep1FragmentBinding.inflate(inflater, container, false)
		binding.viewModel = registerViewModel
		// Needed so LiveData bound in the layout updates while the view is alive.
		binding.lifecycleOwner = viewLifecycleOwner

		binding.inputText.hint = Html.fromHtml(getString(R.string.username_hint))
		binding.titleText.text = Html.fromHtml(getString(R.string.birth_date_hint))

		// Tied to viewLifecycleOwner, so the observer stops when the view is destroyed and never
		// touches a null binding.
		registerViewModel.profile.observe(viewLifecycleOwner) { profile ->
			updateBirthDateAndGender(profile)
		}

		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null
	}

	override fun onResume() {
		super.onResume()

        BaseActivity.trackPageView(requireActivity().application, "inscription", "inscription_1")

		// Set on every resume, so coming back to this screen resets the step to 1.
		registerViewModel.step.value = 1
	}

	/**
	 * Works only when the host is a RegisterActivity; otherwise the cast throws.
	 */
	private val registerViewModel: RegisterViewModel
		get() {
			val activity = requireActivity() as RegisterActivity
			return activity.viewModel
		}

	companion object {

		/**
		 * Defined as an extension inside the companion, so it can reach the fragment's private
		 * binding.
		 */
		private fun ProfileFragment.updateBirthDateAndGender(profile: ProfileSelf) {
			if (profile.birthDate != null) {
				// Uses the default locale's short date format; the title keeps its hint text while
				// birthDate is null.
				binding.titleText.text = DateFormat.getDateInstance(DateFormat.SHORT).format(Date(profile.birthDate!!.timeInMillis))
			}
			// An empty gender leaves both icons unchanged. "f" lights the second icon, and any
			// other value lights the first.
			if (profile.gender.isNotEmpty()) {
				if (profile.gender == "f") {
					binding.checkIcon2.setImageResource(R.drawable.filleon)
					binding.hintText.setTextColor(resources.getColor(R.color.girl_color))
					binding.checkIcon1.setImageResource(R.drawable.mecoff)
					binding.subtitleText.setTextColor(resources.getColor(R.color.main_text_color))
				} else {
					binding.checkIcon1.setImageResource(R.drawable.mecon)
					binding.subtitleText.setTextColor(resources.getColor(R.color.boy_color))
					binding.checkIcon2.setImageResource(R.drawable.filleoff)
					binding.hintText.setTextColor(resources.getColor(R.color.main_text_color))
				}
			}
		}
	}
}
