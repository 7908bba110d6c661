/*
 * Runs registration step two, where the user accepts terms and adds a profile picture, using the
 * RegisterViewModel of the hosting RegisterActivity. Picture URIs from the view model are loaded
 * into the avatar with Picasso. Each picturePolicyAccepted emission first checks the camera
 * permission. It opens the photo source dialog right away when the permission is granted, or after
 * the permission callback reports a grant. A page view is recorded once per creation, and the step
 * is set to 2 on each resume.
 */
package register

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import app.databinding.RegisterStep2FragmentBinding

import com.squareup.picasso.Picasso

import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.BaseActivity

internal class TermsFragment : androidx.fragment.app.Fragment() {

    private var _binding: RegisterStep2FragmentBinding? = null

    /**
     * Throws if used outside the window between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    private val viewModel: RegisterViewModel
        get() = (requireActivity() as mobi.zalmerix.smax.ui.register.RegisterActivity).viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tracked in onCreate, so it runs once per fragment instance, not on every resume.
        BaseActivity.trackPageView(requireActivity().application, "inscription", "inscription_2")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = RegisterStep2FragmentBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        // The string resource holds HTML markup, which is rendered as styled text.
        binding.firstLabel.text = Html.fromHtml(getString(R.string.accept_cgu_link))

        // Checking a box hides it, and unchecking shows it again.
        binding.firstCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.firstCheckBox.visibility = View.GONE
            } else {
                binding.firstCheckBox.visibility = View.VISIBLE
            }
        }

        binding.secondCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.secondCheckBox.visibility = View.GONE
            } else {
                binding.secondCheckBox.visibility = View.VISIBLE
            }
        }

        // Null URIs are ignored, so the avatar keeps the image it last showed.
        viewModel.pictureUri.observe(viewLifecycleOwner) { uri ->
            if (uri != null) {
                Picasso.get().load(uri).into(binding.avatarImage)
            }
        }

        // Reacts to every emission without reading the emitted value.
        viewModel.picturePolicyAccepted.observe(viewLifecycleOwner) {
            // Ask for the camera permission first; the result comes back with request code 127
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The fragment's own requestPermissions is used, so the result is delivered to
                // this fragment's onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 127)
            } else {
                viewModel.showPhotoSourceDialog(R.string.add_picture)
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only one permission was requested, so only the first result is checked. A denied or
        // cancelled request, which gives an empty array, does nothing.
        if (requestCode == 127 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            viewModel.showPhotoSourceDialog(R.string.add_picture)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so returning to this screen restores the step to 2.
        viewModel.step.value = 2
    }

    companion object
}
