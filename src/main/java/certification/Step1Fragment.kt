/*
 * Builds its view from the step-2 layout, wired to the host activity.
 */
package certification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.CertificationStep2FragmentBinding
import mobi.zalmerix.smax.ui.certification.CertificationActivity

/**
 * Step 1: the code of the created request to show on the photo, and the button that takes it
 * (onClickTakePicture).
 */
class Step1Fragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Requires a CertificationActivity host, or this cast throws ClassCastException.
        val activity = requireActivity() as CertificationActivity
        val binding = CertificationStep2FragmentBinding.inflate(inflater)
        // The activity is bound as viewModel and its viewModel as presenter; the fragment keeps no
        // state of its own.
        binding.setViewModel(activity)
        binding.setPresenter(activity.viewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }
}
