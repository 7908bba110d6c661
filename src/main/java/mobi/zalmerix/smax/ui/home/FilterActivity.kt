package mobi.zalmerix.smax.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.SeekBar
import app.databinding.FilterActivityBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ListFilterByPreferences
import mobi.zalmerix.smax.ui.BaseActivity2
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import seekbar.MinMaxSeekBar
import app.safety.UnitUtils

class FilterActivity : BaseActivity2(true, parentPage, pageName, false),
    SeekBar.OnSeekBarChangeListener, MinMaxSeekBar.OnRangeChangeListener<Int>,
    CompoundButton.OnCheckedChangeListener {

    private lateinit var binding: FilterActivityBinding
    private lateinit var filter: ListFilterByPreferences
    private var prefsChanged = false
    private lateinit var ageRangeSeekBar: MinMaxSeekBar<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FilterActivityBinding.inflate(layoutInflater)
        binding.setLifecycleOwner(this)
        setContentView(binding.root)
        // The flag is reset here and collects changes until onPause decides whether to force a
        // reload.
        prefsChanged = false
        filter = ListFilterByPreferences(prefs)
        binding.toggleNear.isChecked = filter.online
        binding.toggleAll.isChecked = filter.certified

        binding.toggleAll.setOnCheckedChangeListener { buttonView, isChecked ->
            onCertifiedChanged(buttonView, isChecked)
        }

        val filterForAdapter = ArrayAdapter.createFromResource(
            applicationContext,
            R.array.here_for_filter,
            R.layout.big_spinner_item
        )
        filterForAdapter.setDropDownViewResource(R.layout.spinner_item)

        updateDistanceLabel(
            filter.getMaxDistance(
                resources.getInteger(R.integer.filter_min_distance)
            )
        )

        binding.spinner.adapter = filterForAdapter

        // Spinner positions 1 to 3 map to "chat", "love" and "hot". A null hereFor selects
        // position 0. Any other string leaves the spinner's default selection.
        filter.hereFor?.let {
            when (it) {
                "chat" -> {
                    binding.spinner.setSelection(1)
                }
                "love" -> {
                    binding.spinner.setSelection(2)
                }
                "hot" -> {
                    binding.spinner.setSelection(3)
                }
            }
        } ?: binding.spinner.setSelection(0)

        filter.gender?.let {
            when (it) {
                "a" -> {
                    binding.toggleRecent.isChecked = true
                    binding.toggleOnline.isChecked = true
                }
                "m" -> {
                    binding.toggleRecent.isChecked = true
                    binding.toggleOnline.isChecked = false
                }
                "f" -> {
                    binding.toggleRecent.isChecked = false
                    binding.toggleOnline.isChecked = true
                }
            }
        }

        binding.ageLabel.text = String.format(getString(R.string.between_ages), filter.ageMin, filter.ageMax)

        // Set different age range
        val rangeHolder = findViewById<View>(R.id.flRangeContainer) as FrameLayout

        // The age bar spans 17 to 99, and the stored ageMin and ageMax are placed inside that
        // span. The bar notifies while dragging, so the label follows the thumbs live.
        ageRangeSeekBar = MinMaxSeekBar(17, 99, this)
        ageRangeSeekBar.selectedMinValue = filter.ageMin
        ageRangeSeekBar.selectedMaxValue = filter.ageMax
        ageRangeSeekBar.setNotifyWhileDragging(true)
        ageRangeSeekBar.setOnRangeSeekBarChangeListener(this)

        binding.seekBar.progress =
            filter.getMaxDistance(resources.getInteger(R.integer.filter_min_distance))
        binding.seekBar.setOnSeekBarChangeListener(this)
        // Passing -1 and -2 means MATCH_PARENT width and WRAP_CONTENT height inside the range
        // container.
        rangeHolder.addView(ageRangeSeekBar, -1, -2)

        binding.resultsLabel.setOnClickListener { view ->
            this.onExploreClicked(view)
        }

        binding.toggleFree.setOnCheckedChangeListener(this)
    }

    private fun onCertifiedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // Turning the certified filter on is refused for an uncertified profile: the toggle is
            // switched back off and the certification screen is opened instead. This assumes
            // App.profileSelf is set.
            if (!App.profileSelf!!.isCertified) {
                binding.toggleAll.isChecked = false
                startActivity(Intent(this, CertificationActivity::class.java))
            }
        }
    }

    private fun onExploreClicked(view: View) {
        startActivityForResult(ExploreActivity.newIntent(this), 103)
    }

    override fun onResume() {
        super.onResume()

        // When exploring is enabled, a non-blank stored address becomes the label text. Otherwise
        // it is shown only as a hint, falling back to the zip code or city prompt.
        val enabled = prefs.getBoolean("explore_enabled", false)
        if (enabled) {
            binding.toggleFree.isChecked = true
            val address = prefs.getString("explore_address", "")
            if (!TextUtils.isEmpty(address!!.trim { it <= ' ' })) {
                binding.resultsLabel.text = address
            }
        } else {
            binding.toggleFree.isChecked = false
            val address = prefs.getString("explore_address", "")
            if (!TextUtils.isEmpty(address!!.trim { it <= ' ' })) {
                binding.resultsLabel.hint = address
            } else {
                binding.resultsLabel.setHint(R.string.enter_zip_code_or_city)
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Gender is derived from the two toggles: both checked or both unchecked store "a", only
        // toggleRecent stores "m", only toggleOnline stores "f". So clearing both toggles is saved
        // as "a", and the screen reopens with both checked.
        when {
            binding.toggleRecent.isChecked && binding.toggleOnline.isChecked -> {
                if (filter.gender != "a") {
                    filter.gender = "a"; prefsChanged = true
                }
            }
            binding.toggleRecent.isChecked && !binding.toggleOnline.isChecked -> {
                if (filter.gender != "m") {
                    filter.gender = "m"; prefsChanged = true
                }
            }
            binding.toggleOnline.isChecked && !binding.toggleRecent.isChecked -> {
                if (filter.gender != "f") {
                    filter.gender = "f"; prefsChanged = true
                }
            }
            !binding.toggleRecent.isChecked && !binding.toggleOnline.isChecked -> {
                if (filter.gender != "a") {
                    filter.gender = "a"; prefsChanged = true
                }
            }
        }

        // The distance is saved only when it differs from the stored value, read with the same
        // minimum fallback used in onCreate.
        if (filter.getMaxDistance(resources.getInteger(R.integer.filter_min_distance)) != binding.seekBar.progress) {
            filter.setMaxDistance(binding.seekBar.progress)
            prefsChanged = true
        }
        if (filter.ageMin != ageRangeSeekBar.selectedMinValue) {
            filter.ageMin = ageRangeSeekBar.selectedMinValue
            prefsChanged = true
        }
        if (filter.ageMax != ageRangeSeekBar.selectedMaxValue) {
            filter.ageMax = ageRangeSeekBar.selectedMaxValue
            prefsChanged = true
        }
        if (filter.online != binding.toggleNear.isChecked) {
            filter.online = binding.toggleNear.isChecked
            prefsChanged = true
        }
        if (filter.certified != binding.toggleAll.isChecked) {
            filter.certified = binding.toggleAll.isChecked
            prefsChanged = true
        }

        // Position 0 is stored as an empty string, not null. On the next open, the empty string
        // matches no case in onCreate, so the spinner keeps its default selection.
        when (binding.spinner.selectedItemPosition) {
            0 -> {
                if (filter.hereFor != "") {
                    filter.hereFor = ""; prefsChanged = true
                }
            }
            1 -> {
                if (filter.hereFor != "chat") {
                    filter.hereFor = "chat"; prefsChanged = true
                }
            }
            2 -> {
                if (filter.hereFor != "love") {
                    filter.hereFor = "love"; prefsChanged = true
                }
            }
            3 -> {
                if (filter.hereFor != "hot") {
                    filter.hereFor = "hot"; prefsChanged = true
                }
            }
        }

        // The explore flag is not kept on the filter object. It is compared with the stored value
        // and written straight to the preferences.
        val enabled = prefs.getBoolean("explore_enabled", false)
        if (enabled != binding.toggleFree.isChecked) {
            prefs.edit().putBoolean("explore_enabled", binding.toggleFree.isChecked)
                .apply()
            prefsChanged = true
        }

        // Every change above only sets prefsChanged. When it is set, nearby results are marked for
        // a forced reload and the affinities loading marker is removed, so the next list load
        // refetches with the new filter.
        if (prefsChanged) {
            prefs
                .edit()
                .putBoolean("force_reload_near", true)
                .remove("last_affinities_loading")
                .apply()
        }
    }

    /**
     * In miles mode the km value is converted and shown with one decimal, then inserted into the
     * shared label format. In km mode the raw integer is shown with "km".
     */
    private fun updateDistanceLabel(distance: Int) {
        val unit = UnitUtils.getDistanceUnit(prefs)
        if (unit == UnitUtils.MILES) {
            val format = getString(R.string.people_at_d_distance_max)
            val converted: Double = UnitUtils.kmToMiles(distance.toDouble())
            val str = String.format("%.1f miles", converted)
            binding.distanceLabel.text = String.format(format, str)
        } else {
            val format = getString(R.string.people_at_d_distance_max)
            val str = String.format(format, "$distance km")
            binding.distanceLabel.text = str
        }
    }

    // SeekBar
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // The minimum distance is enforced only for user drags; programmatic progress changes skip
        // this check. Example: with a minimum of 5, dragging to 2 snaps the bar back to 5 and the
        // label shows 5.
        if (fromUser) {
            var p = progress
            val min =
                resources.getInteger(R.integer.filter_min_distance)
            if (p < min) {
                binding.seekBar.progress = min
                p = min
            }
            val range = p
            updateDistanceLabel(range)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

    override fun onMessageReceived(from: String, messagId: String) {

    }

    override fun onRefresh() {

    }

    // MinMaxSeekBar
    override fun onRangeChanged(
        bar: MinMaxSeekBar<Int>?,
        minvalue: Int?,
        maxvalue: Int?
    ) {
        binding.ageLabel.text = String.format(getString(R.string.between_ages), minvalue, maxvalue)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Unchecking clears the address text. Checking with no stored latitude opens the explore
        // screen to pick a place, and the switch state is then settled in onActivityResult.
        if (!isChecked) {
            binding.resultsLabel.text = ""
        } else {
            if (prefs.contains("explore_latitude")) {
                val address = prefs.getString("explore_address", "")
                if (!TextUtils.isEmpty(address!!.trim { it <= ' ' })) {
                    binding.resultsLabel.text = address
                }
            } else {
                startActivityForResult(ExploreActivity.newIntent(this), 103)
            }
        }
    }

    /**
     * Request 103 comes from both the results label and the toggleFree switch. The explore flag is
     * committed synchronously and the switch is set to match, so the result wins over whatever
     * onResume read before.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            103 -> {
                if (resultCode == RESULT_OK) {
                    prefs.edit().putBoolean("explore_enabled", true).commit()
                    binding.toggleFree.isChecked = true
                } else {
                    prefs.edit().putBoolean("explore_enabled", false).commit()
                    binding.toggleFree.isChecked = false
                }
                // prefsChanged is set even when the user cancels. onPause then still triggers the
                // reload, because the explore state may have been rewritten above.
                prefsChanged = true
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    companion object {
        private val parentPage = "home"
        private val pageName = "filtrer"
    }
}
