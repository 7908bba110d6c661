/*
 * Shows a match alert for the profile whose id comes in the intent: it loads that match, animates
 * two icons into place, then lets the user reply or pick an inspiration text. The activity binds
 * MatchAlertPresenter and reacts to its LiveData events: errors, dialogs, navigation, finish,
 * snackbars, progress messages, send requests and inspiration requests. A send event re-checks
 * checkCanSend, reports an inspiration sent unchanged, then closes the screen. The reply field
 * stays disabled and the right layout dimmed until the entrance animation ends. A hint container
 * is shown for up to three distinct profiles, which are tracked in a preference string.
 */
package mobi.zalmerix.smax.ui.matchalert

import com.google.android.material.snackbar.Snackbar
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.squareup.picasso.Picasso
import app.databinding.MatchAlertActivityBinding
import app.dialog.ProgressDialog
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseActivity2
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.ui.chat.InspirationDialog
import mobi.zalmerix.smax.ui.profile.ProfileMediaAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import matchalert.MatchAlertPresenter

class MatchAlertActivity : BaseActivity2(true, "qui_smaxe", "interstitiel_reciproque", false),
        ProfileMediaAdapter.Listener {

    private val viewModel by viewModel<MatchAlertPresenter>()
    private lateinit var binding: MatchAlertActivityBinding
    /**
     * Holds the dialog shown for the latest progress message, so that the next value can dismiss
     * it before showing a new one.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Holds the id passed to onInspirationPicked; it is cleared only after sendAlertMessage
     * reports that inspiration.
     */
    private var pendingProfileId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MatchAlertActivityBinding.inflate(layoutInflater)
        binding.presenter = viewModel
        binding.lifecycleOwner = this
        setContentView(binding.root)

        viewModel.exceptionEvent.observe(this, Observer { handleError(it) })
        // Every dialogEvent value is cast to DialogFragment; a value of any other type throws
        // ClassCastException here.
        viewModel.dialogEvent.observe(this, Observer { showFragment(it as DialogFragment, "dialog") })
        viewModel.navigationEvent.observe(this, Observer { startActivity(it) })
        // A false value is ignored, so only true closes the screen.
        viewModel.finishEvent.observe(this, Observer { if (it) finish() })
        viewModel.toastEvent.observe(this, Observer { BaseActivity.makeSnackbar(this, it, Snackbar.LENGTH_SHORT).show() })
        viewModel.errorEvent.observe(this, Observer {
            BaseActivity.makeSnackbar(this@MatchAlertActivity, it, Snackbar.LENGTH_SHORT).show()
        })
        // The previous dialog is dismissed on every value, so this observer shows at most one
        // progress dialog; a null message just removes it.
        viewModel.progressMessage.observe(this, Observer {
            progressDialog?.dismiss()
            it?.let {
                progressDialog = ProgressDialog.newInstance(it, true)
                showFragment(progressDialog, "progress")
            }
        })

        // Replaces the presenter's profile with a fresh Profile, whose only field set here is the
        // id.
        viewModel.profile = Profile()
        // This must run before shouldShowHint below, which reads the profile's id to decide and
        // record whether the hint is shown. A missing "profile_id" extra fails here on the
        // non-null assertion.
        viewModel.profile!!.id = intent.getStringExtra("profile_id")!!

        // The avatar loads only when its URL is non-empty; otherwise iconImage keeps what the
        // layout gives it.
        viewModel.matchedProfile.observe(this, Observer {
            if (it.avatar != null && !it.avatar!!.url.isNullOrEmpty()) {
                Picasso.get().load(it!!.avatar!!.url!!).into(binding.iconImage)
            }
        })
        // Reads the same extra again under the same non-null assertion.
        viewModel.loadMatch(intent.getStringExtra("profile_id")!!)

        // shouldShowHint also records this profile as shown, so calling it changes stored state; a
        // shown hint hides itself after 5000 ms.
        if (shouldShowHint()) {
            binding.alertContainer.postDelayed({
                hideHintView()
            }, 5000)
        } else {
            binding.alertContainer.visibility = View.GONE
        }
        // These three stay in their waiting state until onAnimationEnd in runEntranceAnimation
        // restores them.
        binding.titleText.visibility = View.INVISIBLE
        binding.messageEdit.isEnabled = false
        binding.rightLayout.alpha = 0.5f

        binding.messageEdit.onFocusChangeListener = View.OnFocusChangeListener({ view, hasFocus ->
            onEditFocusChanged(view, hasFocus)
        })
        binding.messageEdit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any non-empty text hides the hint, and clearing the text does not bring it back.
                if (s.toString().isNotEmpty()) {
                    binding.alertContainer.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        // The dim overlay acts as the reply button: a tap removes it and opens the keyboard, but
        // only if the presenter allows sending.
        binding.dimOverlay.setOnClickListener {
            onReplyClicked(it)
        }
        viewModel.sendEvent.observe(this, Observer {
            sendAlertMessage(it)
        })
        viewModel.inspirationEvent.observe(this, Observer {
            openInspirationPicker(it)
        })
        startEntranceAnimation()
    }

    override fun onPause() {
        super.onPause()

        binding.alertContainer.removeCallbacks(null)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first one after onCreate.
        viewModel.refreshChatStatus()
    }

    override fun checkProfileAndConnect() {
        super.checkProfileAndConnect()

        // The base class's check runs first, then the presenter loads the chat state.
        viewModel.loadChatState()
    }

    override fun onChatOpened() {}

    override fun onMessageReceived(from: String, messagId: String) {}

    // The hint is shown for at most three matched profiles, each only once
    private fun shouldShowHint(): Boolean {
        // The stored value is a comma-separated list of profile ids. Empty with id a stores "a"
        // and returns true. "a,b" with id c splits into 2 entries, which is under 3, so it stores
        // "a,b,c" and returns true. "a,b,c" with id d counts 3, returns false and writes nothing.
        val temp = prefs.getString("inspiration_hint_match_shown_for", "")!!
        if (temp.isEmpty()) {
            prefs.edit().putString("inspiration_hint_match_shown_for", viewModel.profile!!.id).apply()
            return true
        } else if (!temp.contains(viewModel.profile!!.id)) {
            val counter = temp.split(",".toRegex()).toTypedArray().size
            if (counter < 3) {
                prefs.edit().putString("inspiration_hint_match_shown_for", "$temp,${viewModel.profile!!.id}").apply()
                return true
            }
            return false
        } else {
            return false
        }
    }

    private fun hideHintView() {
        binding.alertContainer.visibility = View.GONE
    }

    private fun onEditFocusChanged(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            binding.alertContainer.visibility = View.GONE
        }
    }

    private fun onReplyClicked(view: View?) {
        // When checkCanSend returns false, the overlay stays and the keyboard is not opened.
        if (viewModel.checkCanSend(0, false, false, false)) {
            binding.dimOverlay.visibility = View.GONE
            binding.messageEdit.requestFocus()
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(binding.messageEdit, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * After the check passes, this method resets messageState to 0, shows a toast and finishes the
     * activity. It does not itself pass the edit text anywhere.
     */
    private fun sendAlertMessage(event: Boolean) {
        if (viewModel.checkCanSend(0, false, false, false)) {
            // Report the inspiration only if its text was sent unchanged
            if (pendingProfileId != null && viewModel.inspirationMap.value != null) {
                // The text stored for the picked id must equal the edit text exactly. If the user
                // changed even one character, nothing is reported and pendingProfileId stays set.
                if ((viewModel.inspirationMap.value!! as HashMap<*, *>).containsKey(pendingProfileId!!)) {
                    if ((viewModel.inspirationMap.value!! as HashMap<*, *>)[pendingProfileId!!] == binding.messageEdit.text.toString()) {
                        // This asserts that matchedProfile already holds a value, so a send before
                        // the match has loaded throws.
                        viewModel.answerInspiration(pendingProfileId!!, viewModel.matchedProfile.value!!.id)
                        pendingProfileId = null
                    }
                }
            }
            viewModel.messageState = 0
            Toast.makeText(applicationContext, R.string.message_sent, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun openInspirationPicker(event: Boolean) {
        // The hint is hidden before the dialog opens; a pick replaces the whole edit text and
        // remembers the picked id.
        binding.alertContainer.visibility = View.GONE
        showFragment(
                InspirationDialog(viewModel, object : InspirationDialog.InspirationSelectionListener {
                    override fun onInspirationPicked(id: String, text: String) {
                        pendingProfileId = id
                        binding.messageEdit.setText(text)
                    }
                }), "inspiration"
        )
    }

    private fun startEntranceAnimation() {
        // Posting defers the animation until after layout, when the view sizes it reads are no
        // longer zero.
        binding.titleText.post { runEntranceAnimation() }
    }

    private fun runEntranceAnimation() {
        // Place initially the icons outside of the screen
        binding.leftIcon.x = -binding.leftIcon.width.toFloat()
        // Positions are fractions of the root size. With a root height of 2000, the left icon
        // starts at y 700, slides to 540, and the right icon goes from 300 to 440.
        binding.leftIcon.y = binding.root.height * 0.35f
        binding.rightIcon.x = binding.root.width.toFloat()
        binding.rightIcon.y = binding.root.height * 0.15f

        // Slide the icons from outside of the screen into view
        val xLeftIcon1 = ObjectAnimator.ofFloat(binding.leftIcon, "x", binding.root.width * 0.05f)
        val yLeftIcon1 = ObjectAnimator.ofFloat(binding.leftIcon, "y", binding.root.height * 0.27f)
        val xRightIcon1 = ObjectAnimator.ofFloat(binding.rightIcon, "x", binding.root.width * 0.29f)
        val yRightIcon1 = ObjectAnimator.ofFloat(binding.rightIcon, "y", binding.root.height * 0.22f)

        val showLeftIcon = ObjectAnimator.ofFloat(binding.leftIcon, "alpha", 1.0f)
        val showRightIcon = ObjectAnimator.ofFloat(binding.rightIcon, "alpha", 1.0f)
        val scaleLeftIcon1x = ObjectAnimator.ofFloat(binding.leftIcon, "scaleX", 0.25f)
        val scaleLeftIcon1y = ObjectAnimator.ofFloat(binding.leftIcon, "scaleY", 0.25f)
        val scaleRightIcon1x = ObjectAnimator.ofFloat(binding.rightIcon, "scaleX", 0.25f)
        val scaleRightIcon1y = ObjectAnimator.ofFloat(binding.rightIcon, "scaleY", 0.25f)

        // Move the shrunk icons next to the title
        val xLeftIcon2 = ObjectAnimator.ofFloat(binding.leftIcon, "x", binding.titleText.x - binding.rightIcon.width * 0.33f)
        val yLeftIcon2 = ObjectAnimator.ofFloat(binding.leftIcon, "y", binding.titleText.y - binding.rightIcon.height * 0.17f)
        val xRightIcon2 = ObjectAnimator.ofFloat(binding.rightIcon, "x", binding.titleText.x - binding.rightIcon.width * 0.25f)
        val yRightIcon2 = ObjectAnimator.ofFloat(binding.rightIcon, "y", binding.titleText.y - binding.rightIcon.height * 0.25f)

        val animationSet = AnimatorSet()
        animationSet.play(xLeftIcon1).with(yLeftIcon1).with(xRightIcon1).with(yRightIcon1)
        // This group starts when yLeftIcon1 ends. Because the set gives every child 600 ms, the
        // whole sequence takes about 200 + 600 + 600 = 1400 ms.
        animationSet.play(showLeftIcon).with(showRightIcon).with(scaleLeftIcon1x).with(scaleRightIcon1x).with(scaleLeftIcon1y).with(scaleRightIcon1y)
                .with(xLeftIcon2).with(yLeftIcon2).with(xRightIcon2).with(yRightIcon2).after(yLeftIcon1)

        // An interpolator set on an AnimatorSet applies to each of its child animations.
        animationSet.interpolator = AccelerateInterpolator()
        animationSet.setStartDelay(200)
        animationSet.setDuration(600)
        animationSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Show the title and enable the reply once the icons are in place
                binding.titleText.visibility = View.VISIBLE
                // Restores full alpha and enables the field that onCreate dimmed and disabled.
                binding.rightLayout.alpha = 1f
                binding.messageEdit.isEnabled = true
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animationSet.start()
    }

    override fun onAskForAccess(profile: Profile) {
        // The two branches differ only in the order of the two boolean arguments passed to
        // createProfileChatIntent.
        if (profile.canAskForPrivatePictures) {
            startActivity(ChatActivity.createProfileChatIntent(this, profile, false, true))
        } else {
            startActivity(ChatActivity.createProfileChatIntent(this, profile, true, false))
        }
    }

    companion object {
        /**
         * Puts the "profile_id" extra that onCreate asserts is non-null; a caller starting this
         * activity another way must supply it too.
         */
        fun createIntent(context: Context, profileId: String): Intent {
            val extras = Bundle()
            extras.putString("profile_id", profileId)
            val intent = Intent(context, MatchAlertActivity::class.java)
            intent.putExtras(extras)
            return intent
        }
    }
}
