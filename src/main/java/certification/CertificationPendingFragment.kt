/*
 * Inflates the step-3 layout and returns its root.
 */
package certification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.CertificationStep3FragmentBinding

/** The photo is sent and the request waits for moderation. */
class CertificationPendingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Unlike the other steps, nothing is bound here: no variables, no lifecycle owner and no
        // host cast, so any activity can host it.
        return CertificationStep3FragmentBinding.inflate(inflater).root
    }
}
