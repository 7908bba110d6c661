/*
 * Builds its view from the step-1 layout and binds it to the host activity, which owns the view
 * model and answers the clicks.
 */
package certification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.CertificationStep1Binding
import mobi.zalmerix.smax.ui.certification.CertificationActivity

/**
 * Shown once the certification request is created: what certification brings, and the button
 * that starts the steps (onClickStart).
 */
class CertificationCreatedFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The host must be CertificationActivity; any other host throws ClassCastException when
        // the view is created.
        val activity = requireActivity() as CertificationActivity
        val binding = CertificationStep1Binding.inflate(inflater)
        binding.setViewModel(activity.viewModel)
        binding.setHandler(activity)
        // LiveData in the layout follows the view's lifecycle, not the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }
}
