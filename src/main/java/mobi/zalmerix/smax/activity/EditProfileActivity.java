/*
 * Lets the signed-in user edit their own profile in place, and closes at once if no complete
 * profile is loaded. Each edit (spinner choice, username, description, birth date, certified-only
 * toggle) copies the new value into App.selfProfile. It then sends a separate partial profile
 * holding just that field through ProfileUpdateTask. The outcome comes back as a
 * ProfileUpdateEvent on the main thread, which closes the progress dialog and refreshes the text
 * fields. Spinner listeners are attached in onActivityReady and removed in onPause, so selections
 * made while the screen is being set up are not sent.
 */
package mobi.zalmerix.Smax.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.ui.DatePickerFragment;
import mobi.zalmerix.Smax.ui.DescriptionEditorFragment;
import mobi.zalmerix.Smax.ui.ProgressDialogFragment;
import mobi.zalmerix.Smax.entity.Profile;
import mobi.zalmerix.Smax.entity.ProfileSelf;
import mobi.zalmerix.Smax.notification.SmaxGcmListenerService;
import mobi.zalmerix.Smax.tasks.ProfileUpdateTask;
import mobi.zalmerix.Smax.util.UnitHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditProfileActivity extends BaseActivity2 implements DatePickerDialog.OnDateSetListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

	/**
	 * Server codes for the "here for" spinner, matched by index to the labels in R.array.here_for;
	 * reordering either list changes what is saved.
	 */
	private static final List<String>	hereForValues;

	/**
	 * Server codes for the status spinner, matched by index to the labels in R.array.statuses.
	 */
	private static final List<String>	statusValues;

	static {
		hereForValues = new ArrayList<String>();
		hereForValues.add(0, "chat");
		hereForValues.add(1, "love");
		hereForValues.add(2, "hot");

		statusValues = new ArrayList<String>();
		statusValues.add(0, "u");
		statusValues.add(1, "s");
		statusValues.add(2, "o");
		statusValues.add(3, "r");
	}

	/**
	 * Built in onCreate; index 0 is "-1" for the "do not show" entry, and each later index holds
	 * the centimetre or kilogram value of the label at the same spinner position.
	 */
	private List<String>				weightValues;
	private List<String>				heightValues;

	private Spinner						hereForSpinner;
	private Spinner						statusSpinner;
	private Spinner						weightSpinner;
	private Spinner						sizeSpinner;

	private View						certificationLayout;
	private View						onlyCertifiedLayout;

	private TextView					ageView;
	private EditText					usernameField;
	private TextView					descriptionView;
	private TextView					onlyCertifiedText;
	private TextView					whoCanMessageText;
	private DatePickerFragment			birthDateDialog;
	private ProgressDialogFragment		progressDialog;

	private ToggleButton				messagesOnlyCertifiedToggle;

	public EditProfileActivity() {
		super(true, "mon_profil", "mon_profil", false);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_activity);

		// Without a loaded profile the views are never bound, so the screen closes before the
		// later lifecycle callbacks that touch those fields can run.
		if (App.selfProfile == null || App.selfProfile.getPublicPictures() == null || App.selfProfile.getPorfolioCounts() == null) {
			finish();
			return;
		}

		findViewById(R.id.txtWeight).setOnClickListener(this);

		descriptionView = (TextView) findViewById(R.id.txtDescription);
		descriptionView.setHint(Html.fromHtml(getString(R.string.describe_yourself)));
		descriptionView.setOnClickListener(this);

		usernameField = (EditText) findViewById(R.id.edtUsername);
		ageView = (TextView) findViewById(R.id.txtAge);
		ageView.setOnClickListener(this);
		usernameField.setOnEditorActionListener(this);

		findViewById(R.id.btnPreview).setOnClickListener(this);
		findViewById(R.id.btnPictures).setOnClickListener(this);

		hereForSpinner = (Spinner) findViewById(R.id.spnHereFor);
		setupSpinner(hereForSpinner, getResources().getStringArray(R.array.here_for), hereForValues, App.selfProfile.getHereFor());

		statusSpinner = (Spinner) findViewById(R.id.spnStatus);
		setupSpinner(statusSpinner, getResources().getStringArray(R.array.statuses), statusValues, App.selfProfile.getStatus());

		weightSpinner = (Spinner) findViewById(R.id.spnWeight);

		weightValues = new ArrayList<String>();
		weightValues.add(0, "-1");
		// One "do not show" label plus 155 weights, 40 through 194 kg.
		final String[] weights = new String[1 + 155];
		weights[0] = getString(R.string.do_not_show);

		int weightIndex = 1;
		// weightIndex runs one ahead of the loop's offset from 40, so index 1 holds 40 and index
		// 155 holds 194, in both the labels and weightValues.
		for (int i = 40; i < 195; i++, weightIndex++) {
			if (UnitHelper.getUnitSystem(preferences).equals(UnitHelper.imperialUnit)) {
				weights[weightIndex] = String.format("%d lbs", UnitHelper.toPounds(i));
			} else {
				weights[weightIndex] = String.valueOf(i) + " kg";
			}
			weightValues.add(weightIndex, String.valueOf(i));
		}
		setupSpinner(weightSpinner, weights, weightValues, String.valueOf(App.selfProfile.getWeight()));

		sizeSpinner = (Spinner) findViewById(R.id.spnSize);

		heightValues = new ArrayList<String>();
		heightValues.add(0, "-1");
		final List<String> heights = new ArrayList<String>();
		heights.add(0, getString(R.string.do_not_show));

		// heightIndex only advances for entries that are kept, so a skipped imperial duplicate
		// leaves no gap and labels stay aligned with heightValues.
		int heightIndex = 1;
		String lastHeight = "";

		for (int i = 140; i < 221; i++) {
			if (UnitHelper.getUnitSystem(preferences).equals(UnitHelper.imperialUnit)) {
				// Several centimetre values can map to the same imperial label; keep only the first
				if (UnitHelper.toFeetInches(i).equals(lastHeight)) {
					continue;
				}

				heights.add(heightIndex, UnitHelper.toFeetInches(i));
				lastHeight = UnitHelper.toFeetInches(i);
			} else {
				// Metric label in metres and centimetres, e.g. i = 175 gives 175 / 100 = 1 and 175
				// % 100 = 75, so "1m75".
				heights.add(heightIndex, String.format("%dm%02d", Math.round((i / 100)), (i % 100)));
			}

			// For imperial labels this records the first centimetre value that produced the label.
			heightValues.add(heightIndex, String.valueOf(i));
			heightIndex++;
		}

		final String[] sizes = new String[heights.size()];
		heights.toArray(sizes);
		setupSpinner(sizeSpinner, sizes, heightValues, String.valueOf(App.selfProfile.getHeight()));

		certificationLayout = findViewById(R.id.llCertification);
		onlyCertifiedLayout = findViewById(R.id.llOnlyCertifiedProfiles);
		whoCanMessageText = (TextView) findViewById(R.id.txtWhoCanSendMeMessages);
		onlyCertifiedText = (TextView) findViewById(R.id.txtOnlyCertifiedProfiles);
		messagesOnlyCertifiedToggle = (ToggleButton) findViewById(R.id.tglMessagesOnlyFromCertified);
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshCertificationUi();
	}

	/**
	 * Shows the certification button only to uncertified users. For gender "m" it hides the
	 * certified-only messaging settings; for others it shows them enabled or greyed out depending
	 * on certification. It runs on every resume and on certification events, so a certification
	 * earned on another screen is picked up here.
	 */
	private void refreshCertificationUi() {
		// Certification
		final View certificationButton = findViewById(R.id.btnCertif);
		if (App.selfProfile.isCertified()) {
			certificationButton.setVisibility(View.GONE);
		} else {
			certificationButton.setOnClickListener(this);
		}

		// Certification/only certified settings
		if (App.selfProfile.getGender().equals("m")) {
			certificationLayout.setBackgroundColor(getResources().getColor(R.color.main_background));
			whoCanMessageText.setVisibility(View.GONE);
			onlyCertifiedLayout.setVisibility(View.GONE);
		} else {
			if (App.selfProfile.isCertified()) {
				certificationLayout.setBackgroundColor(getResources().getColor(R.color.main_background));
				whoCanMessageText.setTextColor(getResources().getColor(R.color.main_text_color));
				onlyCertifiedText.setTextColor(getResources().getColor(R.color.main_text_color));
				// The listener is detached so that setting the toggle from the stored profile does
				// not fire onCheckedChanged and send an update.
				messagesOnlyCertifiedToggle.setOnCheckedChangeListener(null);
				messagesOnlyCertifiedToggle.setChecked(App.selfProfile.getAcceptMessagesOnlyFromCertified());
			} else {
				certificationLayout.setBackgroundColor(getResources().getColor(R.color.light_background));
				whoCanMessageText.setTextColor(getResources().getColor(R.color.disabled_text));
				onlyCertifiedText.setTextColor(getResources().getColor(R.color.disabled_text));
				onlyCertifiedLayout.setVisibility(View.VISIBLE);
			}
		}
		// Reattached in every branch, which also reverses the detach above.
		messagesOnlyCertifiedToggle.setOnCheckedChangeListener(this);
	}

	/**
	 * Refreshes the text views from App.selfProfile; called once the screen is ready and after
	 * each successful update.
	 */
	public void populateFields() {
		usernameField.setText(App.selfProfile.getUsername());
		ageView.setText(String.format(getString(R.string.format_age), App.selfProfile.getAge()));
		descriptionView.setText(App.selfProfile.getDescription());
	}

	@Override
	public void onDialogCancelled() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens the date picker on the stored birth date or, if none is set, on today's date moved
	 * back by the minimum age.
	 */
	private void showBirthDatePicker() {
		Calendar birthDate = App.selfProfile.getBirthDate();

		if (birthDate == null) {
			birthDate = new GregorianCalendar();
			birthDate.setTimeInMillis(System.currentTimeMillis());
			birthDate.set(Calendar.YEAR, birthDate.get(Calendar.YEAR) - getResources().getInteger(R.integer.min_age));
		}

		// The month is Calendar.MONTH, which counts from zero.
		birthDateDialog = DatePickerFragment.newInstance(getString(R.string.birth_date),
				String.format(Locale.US, "%d-%d-%d", birthDate.get(Calendar.YEAR), birthDate.get(Calendar.MONTH), birthDate.get(Calendar.DAY_OF_MONTH)));
		birthDateDialog.setOnDateSetListener((DatePickerDialog.OnDateSetListener) this);
		showDialogFragment(birthDateDialog, "birth_date");
	}

	@Override
	public void onDateSet(final DatePicker datePicker, final int year, final int month, final int day) {
		birthDateDialog.setOnDateSetListener((DatePickerDialog.OnDateSetListener) null);
		birthDateDialog.close();

		// A throwaway profile is used so the age check and the update request carry only the birth
		// date.
		final ProfileSelf tempProfile = new ProfileSelf();
		tempProfile.setBirthDate(day, month, year);
		if (tempProfile.getAge() < getResources().getInteger(R.integer.min_age)) {
			BaseActivity.createMessage(EditProfileActivity.this, R.string.error_birth_date_invalide, 0).show();
			showBirthDatePicker();
		} else {
			App.selfProfile.setBirthDate(day, month, year);

			saveProfile(tempProfile);
		}
	}

	@Override
	public void onDialogResult(final String key, final String value) {
	}

	/**
	 * Fills the spinner with the display labels and selects the position whose entry in values
	 * equals the profile's current value, so entries and values must be index-aligned.
	 */
	private void setupSpinner(final Spinner spinner, final String[] entries, final List<String> values, String value) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.big_spinner_item, entries);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);

		spinner.setSelection(values.indexOf(value == null ? Integer.valueOf(0) : value));

	}

	/**
	 * Shows a non-cancelable progress dialog and starts the update; the matching
	 * ProfileUpdateEvent handler closes the dialog.
	 */
	private void saveProfile(final Profile profile) {
		progressDialog = ProgressDialogFragment.newInstance(getString(R.string.update_profile_progress), false);
		showDialogFragment(progressDialog, "progress");

		new ProfileUpdateTask(getApplicationContext(), listener).execute(profile);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@Override
	public void onMessageEvent(final SmaxGcmListenerService.CertificationEvent event) {
		super.onMessageEvent(event);
		refreshCertificationUi();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final ProfileUpdateTask.ProfileUpdateEvent event) {
		if (progressDialog != null) {
			progressDialog.close();
		}

		if (event.success) {
			// Keep the local profile in sync with the toggle
			if (App.selfProfile.isCertified()) {
				App.selfProfile.setAcceptMessagesOnlyFromCertified(messagesOnlyCertifiedToggle.isChecked());
			}

			populateFields();
			BaseActivity.createMessage(EditProfileActivity.this, R.string.profile_updated, -1).show();
		} else {
			// On failure the change is not sent again: the user is told, and can make it anew.
			BaseActivity.createMessage(EditProfileActivity.this, R.string.error_server_api_unreachable, 0).show();
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.txtAge:
				showBirthDatePicker();
				break;

			case R.id.txtDescription:
				final DescriptionEditorFragment descriptionDialog = new DescriptionEditorFragment();
				showDialogFragment(descriptionDialog, "description");
				break;

			case R.id.btnPictures:
				Intent editPicturesIntent = new Intent(this, EditPicturesActivity.class);

				startActivity(editPicturesIntent);
				break;

			case R.id.btnPreview:
				Intent profileIntent = ProfileActivity.createIntentForProfile(this, App.selfProfile);

				startActivity(profileIntent);
				break;

			case R.id.btnCertif:
				Intent couponIntent = new Intent(this, CertificationActivity.class);
				startActivity(couponIntent);
				break;
		}
	}

	@Override
	protected void onActivityReady() {
		super.onActivityReady();

		attachSpinnerListener(hereForSpinner, hereForValues, "here_for");
		attachSpinnerListener(statusSpinner, statusValues, "status");
		attachSpinnerListener(weightSpinner, weightValues, "weight");
		attachSpinnerListener(sizeSpinner, heightValues, "height");

		populateFields();
	}

	/**
	 * Sends the trimmed username; if it is empty, the field is reset to the stored username and
	 * nothing is sent.
	 */
	private void saveUsername() {
		final String username = usernameField.getEditableText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			usernameField.setText(App.selfProfile.getUsername());
		} else {
			final Profile tempProfile = new Profile();
			tempProfile.setUsername(username);

			saveProfile(tempProfile);

			// The local profile is updated when the request starts, not when it succeeds.
			App.selfProfile.setUsername(username);
		}
	}

	/**
	 * Each selection change sends a profile holding only the field named by key, parsed to an int
	 * for weight and height. The same change is also written into App.selfProfile.
	 */
	private void attachSpinnerListener(final Spinner spinner, final List<String> values, final String key) {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Seeded with the selection present at attach time, so a callback that reports the
			// current position sends nothing.
			int	lastPosition	= spinner.getSelectedItemPosition();

			@Override
			public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {

				if (position != lastPosition) {
					lastPosition = position;

					final Profile tempProfile = new Profile();

					if (key.equals("weight")) {
						tempProfile.setWeight(Integer.parseInt(values.get(position)));
						App.selfProfile.setWeight(tempProfile.getWeight());
					} else if (key.equals("height")) {
						tempProfile.setHeight(Integer.parseInt(values.get(position)));
						App.selfProfile.setHeight(tempProfile.getHeight());
					} else if (key.equals("here_for")) {
						tempProfile.setHereFor((String) values.get(position));
						App.selfProfile.setHereFor(tempProfile.getHereFor());
					} else if (key.equals("status")) {
						tempProfile.setStatus((String) values.get(position));
						App.selfProfile.setStatus(tempProfile.getStatus());
					}

					saveProfile(tempProfile);

				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> adapterView) {
				// Nothing is done here

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		hereForSpinner.setOnItemSelectedListener(null);
		statusSpinner.setOnItemSelectedListener(null);
		weightSpinner.setOnItemSelectedListener(null);
		sizeSpinner.setOnItemSelectedListener(null);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final DescriptionEditorFragment.DescriptionEvent event) {
		final Profile profile = new Profile();
		profile.setDescription(event.description);

		App.selfProfile.setDescription(event.description);

		saveProfile(profile);

		closeKeyboard(usernameField);
	}

	@Override
	public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_GO) {
			saveUsername();

			textView.clearFocus();

			closeKeyboard(textView);

			return true;
		}

		return false;
	}

	@Override
	public void onCheckedChanged(final CompoundButton view, final boolean isChecked) {
		if (App.selfProfile.isCertified()) {
			final ProfileSelf profile = new ProfileSelf();
			profile.setAcceptMessagesOnlyFromCertified(isChecked);

			new ProfileUpdateTask(getApplicationContext(), listener).execute(profile);
		} else {
			// The listener is removed around setChecked so the revert does not call this method
			// again.
			view.setOnCheckedChangeListener(null);
			view.setChecked(false);
			view.setOnCheckedChangeListener(this);

			Intent couponIntent = new Intent(EditProfileActivity.this, CertificationActivity.class);
			startActivity(couponIntent);
		}
	}
}
