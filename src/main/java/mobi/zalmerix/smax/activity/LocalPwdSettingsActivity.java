package mobi.zalmerix.Smax.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.c.MessageDialog;

public class LocalPwdSettingsActivity extends BaseActivity2 implements View.OnClickListener {

	private EditText editCode;
	private EditText editCodeConfirm;

	public LocalPwdSettingsActivity() {
		super(true, "parametres", "code_perso", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.local_pwd_settings_activity);
		findViewById(R.id.BtnSetLocalPwdValue).setOnClickListener(this);
		editCode = (EditText) findViewById(R.id.edtCode);
		editCodeConfirm = (EditText) findViewById(R.id.edtCodeConfirm);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!canUseLocalPwd(this)) {
			showPremiumDialog();
		}
	}

	public static boolean canUseLocalPwd(BaseActivity activity) {
		return activity.isPremium() ||
				activity.hasPack("packprivacy") ||
				App.currentUser.getGender().equals("f");
	}

	@Override
	public void onFragmentResult(String tag, String action) {
		// nothing
	}

	@Override
	public void onDialogDismissed() {
		// nothing
	}

	private void showPremiumDialog() {
		showDialogFragment(MessageDialog.newInstance(getString(R.string.pack_privacy_needed),
				getString(R.string.btn_ok), getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(PremiumActivity.createIntent(LocalPwdSettingsActivity.this, true, R.layout.premium_diapo_code));
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				},
				"", null, false),
				"premium");
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.BtnSetLocalPwdValue) {

			String code = editCode.getText().toString();
			String confirm = editCodeConfirm.getText().toString();
			if (code.length() != 4) {
				showDialogFragment(MessageDialog.newInstance(getString(R.string.local_pwd_must_be_4_digits),
						getString(R.string.btn_ok), "", null, null, "", null, true),
						"error");
				editCode.getText().clear();
				editCodeConfirm.getText().clear();
			} else if (!code.equals(confirm)) {
				showDialogFragment(MessageDialog.newInstance(getString(R.string.local_pwd_confirm_not_matching),
						getString(R.string.btn_ok), "", null, null, "", null, true),
						"error");
				editCodeConfirm.getText().clear();
			} else {
				prefs.edit().putString("local_pwd_value", code).apply();
				prefs.edit().putBoolean("local_pwd_active", true).apply();
				App.localPwdValidated = true;
				BaseActivity.makeSnackbar(this, R.string.local_pwd_update_ok, -1).e();
				finish();
			}
		}
	}
}
