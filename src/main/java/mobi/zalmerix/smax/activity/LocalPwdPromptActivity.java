/*
 * Asks for the local code and unlocks the app when it matches. The trimmed input is compared with
 * the stored local_pwd_value, which is empty when none is stored. A match sets
 * App.localPwdUnlocked and closes the screen; otherwise an error dialog is shown.
 */
package mobi.zalmerix.Smax.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.ui.MessageDialog;

public class LocalPwdPromptActivity extends BaseActivity2 implements View.OnClickListener {
	private EditText codeField;
	private Button submitButton;
	
	public LocalPwdPromptActivity() {
		super(true, "parametres", "code_perso", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.BtnLocalPwd:
				if (prefs.getString("local_pwd_value", "").equals(codeField.getText().toString().trim())) {
					App.localPwdUnlocked = true;
					finish();
					
				} else {
					showWrongPasswordDialog();
				}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.local_pwd_prompt_activity);
		
		codeField = (EditText) findViewById(R.id.edtCode);
		submitButton = (Button) findViewById(R.id.BtnLocalPwd);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen starts with an empty, focused field, and the soft keyboard is
		// forced visible once the field has focus.
		codeField.setText("");
		codeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(hasFocus) {
		            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        }
		    }
		});
		codeField.requestFocus();
	}
	
	private void showWrongPasswordDialog() {
		MessageDialog dlg = MessageDialog.newInstance(getString(R.string.error_local_pwd), getString(R.string.btn_ok), "", null,
				null, "", null, true);
		showFragment(dlg, "error_pwd");
	}
	
	@Override
	public void onDialogResult(String tag, String number) {
	}

	@Override
	public void onDialogCancel() {
	}
}
