/*
 * Sends an abuse report about one profile: the screen shows the pseudo and id from the intent,
 * builds one radio button per abuse type, and starts ReportSendTask once a type and a description
 * are given. The task's ReportSendEvent arrives on the main thread, closes the progress dialog,
 * and either shows a confirmation and finishes or shows the error. Each radio button's id is its
 * 1-based position in the type map and its tag holds the type key that goes into the report.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.dialog.MessageDialog;
import mobi.zalmerix.Smax.dialog.ProgressDialogFragment;
import mobi.zalmerix.Smax.entity.Report;
import mobi.zalmerix.Smax.tasks.ReportSendTask;
import mobi.zalmerix.Smax.util.DisplayUtils;
import mobi.zalmerix.Smax.view.RadioButtonWithPaddingFix;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportActivity extends BaseActivity2 implements View.OnClickListener {
	public ReportActivity() {
		super(true, "parametres", "suggestions", false);
	}
	private RadioGroup abuseTypeGroup;
	private String profileId;
	private Report report;
	private ProgressDialogFragment progressDialog;
	/**
	 * LinkedHashMap keeps insertion order, so the buttons appear as photo, description, behavior,
	 * fake and get ids 1 to 4.
	 */
	private static final Map<String, Integer> abuseTypes;
	private Map<String, Integer> abuseTypeLabels;

	static {
		abuseTypes = new LinkedHashMap<String, Integer>();
		abuseTypes.put("photo", R.string.abuse_type_photo);
		abuseTypes.put("description", R.string.abuse_type_description);
		abuseTypes.put("behavior", R.string.abuse_type_behavior);
		abuseTypes.put("fake", R.string.abuse_type_fake);
	}

	public static Intent createIntent(Context context, String pid, String pseudo) {
		Bundle params = new Bundle();
		params.putString("pid", pid);
		params.putString("pseudo", pseudo);
		Intent intent = new Intent(context, ReportActivity.class);
		intent.putExtras(params);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity);

		TextView title = (TextView) findViewById(R.id.txtTitle);
		// Extras with a "pseudo" string are required: without them the chained calls throw before
		// the screen is built.
		title.setText(getString(R.string.REPORT) + " " + getIntent().getExtras().getString("pseudo").toUpperCase());
		profileId = getIntent().getExtras().getString("pid");
		// The field refers to the same static map rather than a copy.
		abuseTypeLabels = abuseTypes;

		TextView profileIdTxt = (TextView) findViewById(R.id.txtProfileId);
		profileIdTxt.append(" " + profileId);

		abuseTypeGroup = (RadioGroup) findViewById(R.id.abuseType);
		// Define layout for radio button container (on remplit la liste des
		// raisons)
		android.widget.RadioGroup.LayoutParams radioLayoutParams = new RadioGroup.LayoutParams(
				android.widget.RadioGroup.LayoutParams.MATCH_PARENT, android.widget.RadioGroup.LayoutParams.WRAP_CONTENT);
		int rMargin = DisplayUtils.dpToPx(this, 5);
		radioLayoutParams.setMargins(rMargin, rMargin, rMargin, rMargin);
		int nbr = 1;
		for (final Map.Entry<String, Integer> entry : abuseTypeLabels.entrySet()) {
			// radiobutton
			RadioButtonWithPaddingFix radio = (RadioButtonWithPaddingFix) getLayoutInflater().inflate(
					R.layout.report_reason_radiobutton, null);
			// Id equals position in the map, so "fake", the fourth entry, gets id 4.
			radio.setId(nbr);
			radio.setTag(entry.getKey());
			radio.setText(entry.getValue().intValue());
			abuseTypeGroup.addView(radio, radioLayoutParams);
			nbr++;
		}
		findViewById(R.id.btnReportSend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnReportSend) {
			report = new Report();
			report.setDescription(((EditText) findViewById(R.id.edReportDescr)).getText().toString());

			// -1 is RadioGroup's value for nothing checked; the description is checked only for
			// length, so a single space passes.
			if (abuseTypeGroup.getCheckedRadioButtonId() == -1 || report.getDescription().length() == 0) {
				showValidationError(getString(R.string.all_fields_required));
			} else {
				int selectedType = abuseTypeGroup.getCheckedRadioButtonId();
				// The checked id resolves back to the inflated button, whose tag is the abuse key;
				// id 2 gives "description".
				View choice = findViewById(selectedType);
				report.setType((String) choice.getTag());
				progressDialog = ProgressDialogFragment.newInstance(getString(R.string.send_in_progress), false);
				showDialogFragment(progressDialog, "send_progress");
				new ReportSendTask(api, database, profileId, report).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	private void showValidationError(String errorMsg) {
		String msg = (errorMsg == null) ? getString(R.string.validation_error) : errorMsg;

		MessageDialog errorTitleDialog = MessageDialog.newInstance(msg, getString(R.string.ok), "", null, null, "", null, true);
		showDialogFragment(errorTitleDialog, "validation_error");
	}

	@Override
	public void handleDialogResult(String buttonPressed, String tag) {}

	@Override
	public void onDialogDismissed() {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ReportSendTask.ReportSendEvent event) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (event.success) {
			// createIntent always writes "pid", so its intents get the abuse confirmation; the
			// suggestion text needs an intent without that key.
			if (getIntent().getExtras().containsKey("pid")) {
				BaseActivity.makeMessage(this, R.string.report_abuse_confirmation, 0).show();
			} else {
				BaseActivity.makeMessage(this, R.string.suggestion_send, 0).show();
			}
			finish();
		} else {
			// On failure the screen stays open with the chosen type and text intact, so the report
			// can be sent again.
			showErrorMessage(event.message);
		}
	}
}
