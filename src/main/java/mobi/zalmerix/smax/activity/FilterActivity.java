/*
 * Shows the list filter settings (gender, age range, maximum distance, online, certified, purpose
 * and an elsewhere location) and writes them back to preferences when the screen pauses. onCreate
 * loads the controls from ListFilterByPreferences, and onResume refreshes the elsewhere toggle and
 * location text from the explore_* preferences. onPause compares each control with the stored
 * value and saves only the differences. Any difference, or a return from the location picker, sets
 * the shared changed flag, and a set flag makes onPause mark the near list for a forced reload.
 * The location picker is started with request code 103 and answered in onActivityResult.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.entity.ListFilterByPreferences;
import mobi.zalmerix.Smax.util.UnitHelper;
import mobi.zalmerix.Smax.view.RangeSeekBar;

public class FilterActivity extends BaseActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
  RangeSeekBar.RangeSeekBarListener<Integer> {
  private ToggleButton      boysToggle;
  private TextView          ageText;
  private TextView          distanceText;
  private ToggleButton      girlsToggle;
  private SeekBar           distanceBar;
  private Spinner           hereForSpinner;
  private ToggleButton      onlineToggle;
  private ToggleButton      certifiedToggle;
  private ToggleButton      elsewhereToggle;
  private RangeSeekBar<Integer>     ageRangeBar;
  private TextView          locationText;
  /**
   * Wraps the shared preferences; onCreate reads from it and onPause writes through it.
   */
  private ListFilterByPreferences filterPrefs;
  /**
   * Set by onPause and onActivityResult and reset only in onCreate, so once true, every later
   * pause of this instance requests a reload.
   */
  private boolean changed = false;

  public FilterActivity() {
    super(true, "home", "filtrer", false);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.txtLocation:
        // Request code 103 is matched in onActivityResult.
        startActivityForResult(ExploreActivity.createIntent(this), 103);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.filter_activity);
    changed = false;

    filterPrefs = new ListFilterByPreferences(prefs);
    boysToggle = (ToggleButton) findViewById(R.id.tglFilterBoys);
    girlsToggle = (ToggleButton) findViewById(R.id.tglFilterGirls);
    onlineToggle = (ToggleButton) findViewById(R.id.tglOnline);
    onlineToggle.setChecked(filterPrefs.getOnline());
    certifiedToggle = (ToggleButton) findViewById(R.id.tglCertified);
    certifiedToggle.setChecked(filterPrefs.getCertified());
    // Only certified users may filter on certified profiles: for others the toggle is switched
    // back off and the certification screen opens. The revert calls this listener again with
    // false, which does nothing.
    certifiedToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && !App.user.isCertified()) {
          certifiedToggle.setChecked(false);
          startActivity(new Intent(FilterActivity.this, CertificationActivity.class));
        }
      }
    });

    elsewhereToggle = (ToggleButton) findViewById(R.id.tglElsewhere);
    hereForSpinner = (Spinner) findViewById(R.id.spnHereFor);

    // The entry order must match the positions used below and in onPause: 0 for none, 1 chat, 2
    // love, 3 hot.
    ArrayAdapter<CharSequence> hereForAdapter = ArrayAdapter.createFromResource(getApplicationContext(),
      R.array.here_for_filter, R.layout.big_spinner_item);
    hereForAdapter.setDropDownViewResource(R.layout.spinner_item);

    ageText = (TextView) findViewById(R.id.txtAge);

    distanceText = (TextView) findViewById(R.id.txtDistance);
    // The minimum distance resource is the default when no maximum is stored.
    updateDistanceText(filterPrefs.getMaxDistance(getResources().getInteger(R.integer.filter_min_distance)));

    hereForSpinner.setAdapter(hereForAdapter);

    // A null purpose selects none; a stored value outside the list, such as an empty string,
    // leaves the spinner on its default item.
    if (filterPrefs.getHereFor() == null) {
      hereForSpinner.setSelection(0);
    } else if (filterPrefs.getHereFor().equals("chat")) {
      hereForSpinner.setSelection(1);
    } else if (filterPrefs.getHereFor().equals("love")) {
      hereForSpinner.setSelection(2);
    } else if (filterPrefs.getHereFor().equals("hot")) {
      hereForSpinner.setSelection(3);
    }

    // "a" turns both toggles on; any other code keeps the toggle states the layout gives them.
    if (filterPrefs.getGender().equals("a")) {
      boysToggle.setChecked(true);
      girlsToggle.setChecked(true);
    } else if (filterPrefs.getGender().equals("m")) {
      boysToggle.setChecked(true);
      girlsToggle.setChecked(false);
    } else if (filterPrefs.getGender().equals("f")) {
      boysToggle.setChecked(false);
      girlsToggle.setChecked(true);
    }

    ageText.setText(String.format(getString(R.string.between_ages), filterPrefs.getAgeMin(), filterPrefs.getAgeMax()));

    FrameLayout container = (FrameLayout) findViewById(R.id.flRangeContainer);

    // The age bar is built in code with a fixed 17 to 99 span and added to the container below;
    // notifying while dragging keeps the age text live.
    ageRangeBar = new RangeSeekBar<Integer>(Integer.valueOf(17), Integer.valueOf(99), this);
    ageRangeBar.setSelectedMinValue(Integer.valueOf(filterPrefs.getAgeMin()));
    ageRangeBar.setSelectedMaxValue(Integer.valueOf(filterPrefs.getAgeMax()));
    ageRangeBar.setNotifyWhileDragging(true);
    ageRangeBar.setOnRangeSeekBarChangeListener(this);

    distanceBar = (SeekBar) findViewById(R.id.seekMaxDist);
    distanceBar.setProgress(filterPrefs.getMaxDistance(getResources().getInteger(R.integer.filter_min_distance)));
    distanceBar.setOnSeekBarChangeListener(this);

    container.addView(ageRangeBar, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    locationText = (TextView)findViewById(R.id.txtLocation);
    locationText.setOnClickListener(this);
    elsewhereToggle.setOnCheckedChangeListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // onResume also runs after onActivityResult, so the text reflects a location just picked.
    // Setting the toggle here fires onCheckedChanged, because the listener was attached in
    // onCreate.
    if (prefs.getBoolean("explore_enabled", false)) {
      elsewhereToggle.setChecked(true);

      String address = prefs.getString("explore_address", "");
      if (!TextUtils.isEmpty(address.trim())) {
        locationText.setText(address);
      }

    } else {
      // When explore is off, a stored address appears only as a hint, so the last place is visible
      // without being active.
      elsewhereToggle.setChecked(false);
      locationText.setText("");
      String address = prefs.getString("explore_address", "");
      if (!TextUtils.isEmpty(address.trim())) {
        locationText.setHint(address);
      } else {
        locationText.setHint(R.string.enter_zip_code_or_city);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Maps the toggles back to a gender code: both or neither become "a", one alone becomes "m" or
    // "f". E.g. boys on and girls off with "a" stored saves "m". Each branch also requires the
    // stored code to differ, so an unchanged choice doesn't mark the filter changed.
    if (boysToggle.isChecked() && girlsToggle.isChecked() && !filterPrefs.getGender().equals("a")) {
      filterPrefs.setGender("a");
      changed = true;
    } else if (boysToggle.isChecked() && !girlsToggle.isChecked() && !filterPrefs.getGender().equals("m")) {
      filterPrefs.setGender("m");
      changed = true;
    } else if (girlsToggle.isChecked() && !boysToggle.isChecked() && !filterPrefs.getGender().equals("f")) {
      filterPrefs.setGender("f");
      changed = true;
    } else if (!boysToggle.isChecked() && !girlsToggle.isChecked() && !filterPrefs.getGender().equals("a")) {
      filterPrefs.setGender("a");
      changed = true;
    }

    // Uses the same default as onCreate, so with no stored distance a bar left at the minimum
    // counts as unchanged.
    if (filterPrefs.getMaxDistance(getResources().getInteger(R.integer.filter_min_distance)) != distanceBar.getProgress()) {
      filterPrefs.setMaxDistance(distanceBar.getProgress());
      changed = true;
    }

    if (filterPrefs.getAgeMin() != ageRangeBar.getSelectedMinValue().intValue()) {
      filterPrefs.setAgeMin(ageRangeBar.getSelectedMinValue().intValue());
      changed = true;
    }
    if (filterPrefs.getAgeMax() != ageRangeBar.getSelectedMaxValue().intValue()) {
      filterPrefs.setAgeMax(ageRangeBar.getSelectedMaxValue().intValue());
      changed = true;
    }

    if (filterPrefs.getOnline() != onlineToggle.isChecked()) {
      filterPrefs.setOnline(onlineToggle.isChecked());
      changed = true;
    }

    if (filterPrefs.getCertified() != certifiedToggle.isChecked()) {
      filterPrefs.setCertified(certifiedToggle.isChecked());
      changed = true;
    }

    // The position follows the spinner order set in onCreate; position 0 is stored as an empty
    // string.
    int hereForPosition = hereForSpinner.getSelectedItemPosition();
    // getHereFor() can be null, as onCreate checks; null is treated like "" and is never the
    // receiver of equals.
    if (hereForPosition == 0 && !TextUtils.isEmpty(filterPrefs.getHereFor())) {
      filterPrefs.setHereFor("");
      changed = true;
    } else if (hereForPosition == 1 && !"chat".equals(filterPrefs.getHereFor())) {
      filterPrefs.setHereFor("chat");
      changed = true;
    } else if (hereForPosition == 2 && !"love".equals(filterPrefs.getHereFor())) {
      filterPrefs.setHereFor("love");
      changed = true;
    } else if (hereForPosition == 3 && !"hot".equals(filterPrefs.getHereFor())) {
      filterPrefs.setHereFor("hot");
      changed = true;
    }

    // commit writes synchronously, so the value is stored before the reload flag below.
    if (prefs.getBoolean("explore_enabled", false) != elsewhereToggle.isChecked()) {
      prefs.edit().putBoolean("explore_enabled", elsewhereToggle.isChecked()).commit();
      changed = true;
    }

    // Requests a forced reload of the near list and removes the stored last_affinities_loading
    // entry.
    if (changed) {
      prefs.edit().putBoolean("force_reload_near", true)
        .remove("last_affinities_loading").commit();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Detaches the listeners and the adapter; any exception here is ignored.
    try {
      boysToggle.setOnCheckedChangeListener(null);
      girlsToggle.setOnCheckedChangeListener(null);
      hereForSpinner.setAdapter(null);
      hereForSpinner.setOnItemSelectedListener(null);
    } catch (Exception e) { }
  }

  @Override
  public void onDialogResult(String tag, String number) {
  }

  @Override
  public void onDialogCancel() {
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Turning elsewhere off only clears the text; explore_enabled itself is updated in onPause.
    if(!isChecked){
      locationText.setText("");
    }else{
      // Turning it on with no stored latitude opens the location picker instead.
      if(prefs.contains("explore_latitude")){
        // A location is already stored: show its address
        String address = prefs.getString("explore_address", "");
        if (!TextUtils.isEmpty(address.trim())) {
          locationText.setText(address);
        }
      }else{
        startActivityForResult(ExploreActivity.createIntent(this), 103);
      }

    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Either answer writes explore_enabled at once and marks the filter changed, so the next pause
    // requests a reload even if the toggle ends where it began.
    switch (requestCode) {
      case 103:
        if (resultCode == RESULT_OK) {
          prefs.edit().putBoolean("explore_enabled", true).commit();
          elsewhereToggle.setChecked(true);
        } else {
          prefs.edit().putBoolean("explore_enabled", false).commit();
          elsewhereToggle.setChecked(false);
        }
        changed = true;
        break;
    }
  }

  @Override
  public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
    // Updates live while dragging; the values are saved only in onPause.
    ageText.setText(String.format(getString(R.string.between_ages), minValue, maxValue));
  }

  @Override
  public void onStartTrackingTouch(SeekBar view) { //noop
  }

  @Override
  public void onStopTrackingTouch(SeekBar view) { //noop
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Programmatic changes, including the clamp below, return here, so the clamp doesn't recurse.
    if (!fromUser) {
      return;
    }

    int minDistance = getResources().getInteger(R.integer.filter_min_distance);

    // Drags below the minimum snap back to it; e.g. if the minimum were 5, a drag to 2 shows and
    // keeps 5.
    if (progress < minDistance) {
      distanceBar.setProgress(minDistance);
    }
    progress = progress < minDistance ? minDistance : progress;
    updateDistanceText(progress);
  }

  private void updateDistanceText(int progress) {
    // In miles mode the bar value is converted with UnitHelper and shown with one decimal;
    // otherwise it is printed as it is with "km", e.g. 40 becomes "40 km".
    if (UnitHelper.getUnit(prefs).equals(UnitHelper.MILES)) {
      distanceText.setText(String.format(getString(R.string.people_at_d_distance_max), String.format("%.1f miles", UnitHelper.toMiles(progress))));
    } else {
      distanceText.setText(String.format(getString(R.string.people_at_d_distance_max), progress + " km"));
    }
  }
}
