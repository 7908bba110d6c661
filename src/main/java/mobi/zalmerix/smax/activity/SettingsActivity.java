/*
 * Shows the app settings screen and keeps its toggles in step with the stored user state. onCreate
 * wires the buttons. onResume sets each toggle from App.currentUser or the local-password state
 * before attaching the listener, and onPause detaches it again. Changing the local-password toggle
 * either opens a setup or premium screen or clears the preference. Changing any notification
 * toggle sends all four notification flags through ProfileUpdateTask behind a progress dialog. The
 * task's event, delivered on the main thread, closes the dialog and, only on success, copies the
 * toggle states into App.currentUser.
 */
package mobi.zalmerix.Smax.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Locale;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.dialog.AppUtils;
import mobi.zalmerix.Smax.dialog.ProgressDialogFragment;
import mobi.zalmerix.Smax.dialog.TermsFragment;
import mobi.zalmerix.Smax.entity.NotificationsSettings;
import mobi.zalmerix.Smax.entity.ProfileSelf;
import mobi.zalmerix.Smax.tasks.ProfileUpdateTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ToggleButton localPwdToggle;
    private ToggleButton newMessagesToggle;
    private ToggleButton matchesToggle;
    private ToggleButton newsToggle;
    private ToggleButton smaxedByToggle;
    private ProgressDialogFragment progressDialog;

    public SettingsActivity() {
        super(true, "parametres", "parametres", true);
    }

    // #region SETTINGS EVENTS HANDLERS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // Locale.FRANCE means French language with country France, so both must match. Only those
        // users who have never chosen units get no units button; for everyone else it opens the
        // chooser.
        if (Locale.getDefault().equals(Locale.FRANCE) && !preferences.contains("measurement_units")) {
            findViewById(R.id.btnUnits).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnUnits).setOnClickListener(this);
        }
        findViewById(R.id.btnHelp).setOnClickListener(this);
        findViewById(R.id.btnFeedback).setOnClickListener(this);
        findViewById(R.id.btnDeleteProfile).setOnClickListener(this);
        findViewById(R.id.btnCGU).setOnClickListener(this);
        findViewById(R.id.btnAdsParams).setOnClickListener(this);
        findViewById(R.id.btnBlacklist).setOnClickListener(this);

        localPwdToggle = (ToggleButton)findViewById(R.id.tglLocalPwd);
        newMessagesToggle = (ToggleButton)findViewById(R.id.tglNotifNewMessages);
        matchesToggle = (ToggleButton)findViewById(R.id.tglAffinityMatchesNotif);
        smaxedByToggle = (ToggleButton)findViewById(R.id.tglSmaxedByNotif);
        newsToggle = (ToggleButton) findViewById(R.id.tglSmaxNewsNotif);

        ((TextView)findViewById(R.id.txtVersion)).setText(String.format("%s version %s (build %d)",
                getString(R.string.app_name),
                App.versionName,
                App.versionCode
        ));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each toggle is set before its listener is attached, and onPause removed the listener, so
        // this initial setChecked does not fire onCheckedChanged or send a profile update.
        localPwdToggle.setChecked(isLocalPwdActive());
        localPwdToggle.setOnCheckedChangeListener(this);
        newMessagesToggle.setChecked(App.currentUser.getNotificationsSettings().getMessageReceived());
        newMessagesToggle.setOnCheckedChangeListener(this);
        matchesToggle.setChecked(App.currentUser.getNotificationsSettings().getMatches());
        matchesToggle.setOnCheckedChangeListener(this);
        newsToggle.setChecked(App.currentUser.getNotificationsSettings().getNews());
        newsToggle.setOnCheckedChangeListener(this);
        smaxedByToggle.setChecked(App.currentUser.getNotificationsSettings().getMatchedBy());
        // Only gender "m" gets a listener on this toggle; for others the row is hidden. Its
        // checked state is still set, so later updates from the other notification toggles resend
        // the stored value.
        if (App.currentUser.getGender().equals("m")) {
            smaxedByToggle.setOnCheckedChangeListener(this);
        } else {
            findViewById(R.id.llSmaxedBy).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the listeners here means the setChecked calls in the next onResume run with no
        // listener attached, so restoring state never counts as a user change.
        localPwdToggle.setOnCheckedChangeListener(null);
        newMessagesToggle.setOnCheckedChangeListener(null);
        matchesToggle.setOnCheckedChangeListener(null);
        newsToggle.setOnCheckedChangeListener(null);
        smaxedByToggle.setOnCheckedChangeListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUnits:
                String[] units = new String[]{
                        getString(R.string.kilometers_cm_kg),
                        getString(R.string.miles_inches_pounds)
                };
                // The "which" index follows the order of the units array: 0 stores "Metric" and
                // any other index stores "Imperial".
                showDialogFragment(AppUtils.createListDialog(getString(R.string.units), units, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0) {
                            preferences.edit().putString("measurement_units", "Metric").apply();
                        } else {
                            preferences.edit().putString("measurement_units", "Imperial").apply();
                        }
                    }
                }), "units");
                break;
            case R.id.btnHelp:
                startActivity(WebViewActivity.newIntent(this, getString(R.string.help_url), "parametres", "aide"));
                break;
            case R.id.btnFeedback:
                startActivity(FeedbackActivity.createIntent(this));
                break;
            case R.id.btnDeleteProfile:
                // The account-deletion screen is started for a result with request code 13.
                startActivityForResult(new Intent(this, DeleteAccountActivity.class), 13);
                break;
            case R.id.btnCGU:
                showDialogFragment(new TermsFragment(), "cgu");
                break;
            case R.id.btnAdsParams:
                com.lanrovo.cmp.consent.a_2.a().c();
                break;
            case R.id.btnBlacklist:
                startActivity(new Intent(this, BlacklistActivity.class));
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.tglLocalPwd) {
            // Switching on does not write the preference here: setup happens in
            // LocalPwdSettingsActivity, or the premium page is shown when canUseLocalPwd refuses.
            // onResume re-reads isLocalPwdActive, so on return the toggle shows whatever that
            // reports. Switching off clears "local_pwd_active" at once.
            if (isChecked) {
                if (LocalPwdSettingsActivity.canUseLocalPwd(this)) {
                    startActivity(new Intent(this, LocalPwdSettingsActivity.class));
                } else {
                    startActivity(PremiumActivity.createIntentForPage(this, true, R.layout.premium_diapo_code));
                }
            } else {
                preferences.edit().putBoolean("local_pwd_active", false).apply();
            }
        } else {
            // A fresh ProfileSelf carries only notification settings. All four current toggle
            // states are sent, not just the one that changed.
            ProfileSelf profile = new ProfileSelf();
            NotificationsSettings settings = new NotificationsSettings();
            settings.setMessageReceived(newMessagesToggle.isChecked());
            settings.setMatches(matchesToggle.isChecked());
            settings.setSmaxedBy(smaxedByToggle.isChecked());
            settings.setNews(newsToggle.isChecked());
            profile.setNotifSettings(settings);

            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.update_profile_progress), false);
            showDialogFragment(progressDialog, "progress");

            new ProfileUpdateTask(getApplicationContext(), apiClient).execute(profile);
        }
    }

    /**
     * On failure the toggles keep the user's change but App.currentUser does not, so the next
     * onResume puts them back to the last saved values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProfileUpdateTask.ProfileUpdateEvent event) {
        if (progressDialog != null) {
            progressDialog.close();
        }
        if (event.success) {
            App.currentUser.getNotificationsSettings().setMessageReceived(newMessagesToggle.isChecked());
            App.currentUser.getNotificationsSettings().setMatches(matchesToggle.isChecked());
            App.currentUser.getNotificationsSettings().setSmaxedBy(smaxedByToggle.isChecked());
            App.currentUser.getNotificationsSettings().setNews(newsToggle.isChecked());
        } else {
            showError(event.error);
        }
    }
    // #endregion




    @Override
    public void onDialogResult(String tag, String result) {

    }

    @Override
    public void onDialogDismissed() {

    }
}
