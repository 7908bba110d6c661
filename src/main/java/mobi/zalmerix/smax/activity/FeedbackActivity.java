/*
 * Collects a feedback form (first name, last name, description, email and a type), sends it in the
 * background and reports the outcome. The send click checks the form; a valid form is packed into
 * a Feedback object, a progress dialog is shown and SendFeedbackTask runs on the thread pool. The
 * task's result arrives as an event on the main thread, which closes the dialog and either
 * finishes the activity or shows the error. A "ban" preselected type, passed through createIntent,
 * hides the type picker and attaches the device instead.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.ui.MessageDialog;
import mobi.zalmerix.Smax.ui.ProgressDialogFragment;
import mobi.zalmerix.Smax.entity.Device;
import mobi.zalmerix.Smax.entity.Feedback;
import mobi.zalmerix.Smax.tasks.SendFeedbackTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Labels for the type spinner, in the same order as typeValues: position i shows
     * typeLabelIds[i] and is sent as typeValues[i], so both arrays must keep the same length and
     * order.
     */
    private static final int[] typeLabelIds                = new int[]{
            R.string.tiret,
            R.string.suggest_type_error,
            R.string.suggest_type_idea,
            R.string.suggest_type_certification,
            R.string.problems_credits,
            R.string.an_abuse,
            R.string.other
    };
    /**
     * Index 0, "-", is a placeholder that validation rejects; e.g. position 2 is sent as "idea".
     */
    private static final String[] typeValues = new String[]{"-", "error", "idea", "certification", "premium", "abuse", "other"};
    private EditText emailField;
    /**
     * Set just before each showValidationError call, which reads it.
     */
    private String errorMessage;
    private Spinner typeSpinner;
    /**
     * Empty unless the launching intent carried "preselected_type"; never null after onCreate.
     */
    private String preselectedType;
    private ProgressDialogFragment progressDialog;

    public FeedbackActivity() {
        super(true, "parametres", "suggestions");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFeedbackSend: {
                Feedback suggest = new Feedback();
                suggest.setFirstName(((EditText) findViewById(R.id.edtFeedbackFirstName)).getText().toString().trim());
                suggest.setLastName(((EditText) findViewById(R.id.edtFeedbackLastName)).getText().toString().trim());
                suggest.setDescription(((EditText) findViewById(R.id.edtFeedbackDescr)).getText().toString().trim());
                suggest.setEmail(emailField.getEditableText().toString().trim());
                // The trimmed email is saved before validation, so onCreate refills it next time
                // even if this send fails.
                prefs.edit().putString("feedback_email", suggest.getEmail()).apply();

                // A type is required unless the form is in "ban" mode, and spinner position 0 is
                // the placeholder. Names and description must be non-empty after trimming.
                if ((this.preselectedType.equals("ban") || typeSpinner.getSelectedItemPosition() >= 1) &&
                        !TextUtils.isEmpty(suggest.getFirstName()) && !TextUtils.isEmpty(suggest.getLastName()) &&
                        !TextUtils.isEmpty(suggest.getDescription())) {
                    // Email is checked on its own so its message is more specific than the generic
                    // all-fields one.
                    if (TextUtils.isEmpty(emailField.getText().toString())) {
                        errorMessage = getString(R.string.email_mandatory);
                        showValidationError();
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()){
                        errorMessage = getString(R.string.invalid_email_adress);
                        showValidationError();
                    } else {
                        // In "ban" mode the spinner has no adapter and is hidden, so the type is
                        // fixed and the device type and uid are sent with it.
                        if (this.preselectedType.equals("ban")) {
                            Device device = new Device();
                            device.setType("android");
                            device.setUid(App.getUid(this));

                            suggest.setDevice(device);
                            suggest.setType("ban");
                        } else {
                            // The spinner position maps straight into typeValues, e.g. position 3
                            // sends "certification".
                            suggest.setType(typeValues[typeSpinner.getSelectedItemPosition()]);
                        }

                        closeKeyboard(emailField);
                        // Kept in a field so onMessageEvent can dismiss it when the task reports
                        // back.
                        progressDialog = ProgressDialogFragment.newInstance(getString(R.string.send_in_progress), false);
                        showFragment(progressDialog, "send_progress");
                        new SendFeedbackTask(context, suggest).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    errorMessage = getString(R.string.all_fields_required);
                    showValidationError();
                }
            }
        }
    }

    /**
     * Passing "ban" hides the type picker; any other value that matches an entry of typeValues
     * preselects that spinner item.
     */
    public static Intent createIntent(Context context, String preselectedType) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("preselected_type", preselectedType);
        return intent;
    }
    /**
     * Without the extra, preselectedType stays empty and the full type picker is shown.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_activity);

        findViewById(R.id.btnFeedbackSend).setOnClickListener(this);

        emailField = (EditText) findViewById(R.id.edtFeedbackEmail);
        // Refills the email saved by the last send attempt, or leaves the field empty.
        emailField.setText(prefs.getString("feedback_email", ""));

        this.preselectedType = "";
        if (getIntent().hasExtra("preselected_type")) {
            this.preselectedType = getIntent().getStringExtra("preselected_type");
        }

        typeSpinner = (Spinner) findViewById(R.id.spnFeedbackType);

        if (this.preselectedType.equals("ban")) {
            findViewById(R.id.llFeedbackType).setVisibility(View.GONE);
        } else {
            // Resolves each label id to text in array order, so adapter positions match typeValues
            // indices.
            String[] typeLabels = new String[typeLabelIds.length];
            for (int i = 0; i < typeLabelIds.length; i++)
                typeLabels[i] = getString(typeLabelIds[i]);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.big_spinner_item, typeLabels);
            adapter.setDropDownViewResource(R.layout.big_spinner_item);
            typeSpinner.setAdapter(adapter);
            typeSpinner.setOnItemSelectedListener(this);

            // Selects the entry whose value equals the extra; if none matches, the spinner keeps
            // its first item, the placeholder.
            if (this.preselectedType.length() > 0) {
                for (int i = 0; i < typeValues.length; i++) {
                    if (typeValues[i].equals(getIntent().getStringExtra("preselected_type"))) {
                        typeSpinner.setSelection(i);
                    }
                }
            }
        }
    }

    /**
     * Falls back to a generic validation text when errorMessage was never set.
     */
    private void showValidationError() {
        showFragment(MessageDialog.newInstance(errorMessage != null ? errorMessage : getString(R.string.validation_error),
                getString(R.string.ok), "", null, null, "", null, true), "validation_error");
    }

    /**
     * Delivered on the main thread, so the dialog, toast and finish can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SendFeedbackTask.SendFeedbackResultEvent event) {
        // Null when no send was started from this instance.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (event.success) {
            makeToast(FeedbackActivity.this, R.string.suggestion_send, Toast.LENGTH_SHORT).show();
            finish();

        } else {
            showError(event.message);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Abuse is listed but can't be chosen here: the selection is pushed back to the
        // placeholder and a toast is shown. Resetting to 0 calls this method again, which then
        // does nothing because index 0 is "-".
        if (typeSpinner.getSelectedItemPosition() != -1 && typeValues[typeSpinner.getSelectedItemPosition()].equals("abuse")) {
            typeSpinner.setSelection(0);
            makeToast(FeedbackActivity.this, R.string.report_abuse_from_profile, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void handleIntent(Intent intent, int code) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
