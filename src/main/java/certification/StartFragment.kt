/*
 * Builds its view from the step-0 layout and fills both of its variables from the host activity.
 */
package certification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.CertificationStep0FragmentBinding
import mobi.zalmerix.smax.ui.certification.CertificationActivity

/**
 * Step 0: the main picture the certification photo is compared with; it can be changed
 * (onClickChangeMainPicture) or kept to go on (onClickGoToStep1).
 */
class StartFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only a CertificationActivity host works; another throws ClassCastException here.
        val activity = requireActivity() as CertificationActivity
        val binding = CertificationStep0FragmentBinding.inflate(inflater)
        // The activity itself goes in as certificationVM and its viewModel as progressVM, so the
        // layout reads host state directly.
        binding.setCertificationVM(activity)
        binding.setProgressVM(activity.viewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }
}
