/*
 * Collects a reason for deleting the user's account, asks for confirmation and then runs the
 * deletion. onCreate builds a radio group of reasons chosen by the profile's gender: "x" comes
 * first, "o" comes last and the rest are shuffled. onCheckedChanged records the checked button in
 * selectedReason and shows the free-text field only while "o" is checked. The OK button checks the
 * input, and confirmDelete opens a dialog whose OK starts DeleteAccountTask with the reason tag
 * and text. onMessageEvent receives the task's result on the main thread and, on success, resets
 * App.profile and returns to Launch.
 */
package mobi.zalmerix.Smax.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.Launch;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.entity.Device;
import mobi.zalmerix.Smax.entity.NotificationsSettings;
import mobi.zalmerix.Smax.entity.ProfileSelf;
import mobi.zalmerix.Smax.tasks.DeleteAccountTask;
import mobi.zalmerix.Smax.ui.MessageDialog;
import mobi.zalmerix.Smax.ui.ProgressDialogFragment;
import mobi.zalmerix.Smax.util.DisplayUtils;
import mobi.zalmerix.Smax.view.RadioButtonWithPaddingFix;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeleteAccountActivity extends BaseActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText reasonEdit;

    private ProgressDialogFragment progressDialog;

    private RadioGroup reasonsContainer;

    /**
     * Set only when a button becomes checked and never cleared, so it holds the last checked
     * reason; onClick treats null as no choice made yet.
     */
    private CompoundButton selectedReason = null;

    /**
     * Maps each reason tag to a string resource, with one map per gender. Both maps share "d",
     * "i", "n" and "a"; "p" appears only for men and "v" only for women.
     */
    private static Map<String, Integer> reasonsForMale;
    private static Map<String, Integer> reasonsForFemale;

    static {
        reasonsForMale = new LinkedHashMap<String, Integer>();
        reasonsForMale.put("d", R.string.i_found_woman_of_my_life);
        reasonsForMale.put("i", R.string.i_dont_find_woman);
        reasonsForMale.put("p", R.string.i_want_to_create_another_account);
        reasonsForMale.put("n", R.string.i_dont_want_notifications);
        reasonsForMale.put("a", R.string.too_much_ads);

        reasonsForFemale = new LinkedHashMap<String, Integer>();
        reasonsForFemale.put("d", R.string.i_found_man_of_my_life);
        reasonsForFemale.put("i", R.string.i_dont_find_man);
        reasonsForFemale.put("v", R.string.i_received_too_much_messages);
        reasonsForFemale.put("n", R.string.i_dont_want_notifications);
        reasonsForFemale.put("a", R.string.too_much_ads);
    }

    public DeleteAccountActivity() {
        super(true, "parametres", "supprimer_profil", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_account_activity);

        // Any gender other than "f" uses the male list; App.profile and its gender must be
        // non-null here, or equals throws.
        Map<String, Integer> reasons = reasonsForMale;
        if (App.profile.getGender().equals("f")) {
            reasons = reasonsForFemale;
        }

        findViewById(R.id.btnOK).setOnClickListener(this);

        reasonEdit = findViewById(R.id.edtReason);
        // The free-text box stays hidden until the "o" button is checked.
        reasonEdit.setVisibility(View.GONE);

        reasonsContainer = findViewById(R.id.llReasonsContainer);
        // One LayoutParams object is shared by every button added below, with a 5dp margin on each
        // side converted to pixels.
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        int m = DisplayUtils.dpToPx(this, 5);
        lp.setMargins(m, m, m, m);

        // Copies the keys into an ArrayList because shuffle needs a mutable list; the order is new
        // on each onCreate, so the male keys d,i,p,n,a could come out as n,d,a,p,i.
        List<String> keys = new ArrayList<String>(reasons.keySet());
        Collections.shuffle(keys);

        // "x" (no reason) first and "o" (other, with free text) last, the rest shuffled in between
        addReasonButton(lp, "x", R.string.no_reason);
        for (String key : keys) {
            addReasonButton(lp, key, reasons.get(key));
        }
        addReasonButton(lp, "o", R.string.other);
    }

    private void addReasonButton(RadioGroup.LayoutParams lp, String value, int textId) {
        // Inflated without a parent, so the button's layout comes from the params passed to
        // addView; the tag is the reason code later read by onCheckedChanged, onClick and the
        // delete task.
        RadioButtonWithPaddingFix btn = (RadioButtonWithPaddingFix) getLayoutInflater().inflate(R.layout.delete_account_reason, null);
        btn.setText(getString(textId));
        btn.setTag(value);
        btn.setOnCheckedChangeListener(this);
        reasonsContainer.addView(btn, lp);
    }

    @Override
    public void onDialogResult(String tag, String data) {

    }

    @Override
    public void onDialogDismissed() {

    }

    private void confirmDelete() {
        // Puts the total credit count into the confirmation text; loyal customers also get an
        // extra warning paragraph.
        String msg = String.format(getString(R.string.confirm_profil_delete), App.profile.getCreditsCounters().getTotal());
        if (App.profile.isLoyalCustomer())
            msg += "\n\n" + getString(R.string.loyal_customer_delete_profile_credits_warning);
        MessageDialog dlg = MessageDialog.newInstance(msg, getString(R.string.btn_ok), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The progress dialog is kept in a field so that onMessageEvent can close it when
                // the task reports back.
                progressDialog = ProgressDialogFragment.newInstance(getString(R.string.delete_progress), false);
                showDialog(progressDialog, "delete_profile");
                // Sends the checked button's tag and the text box's content; for reasons other
                // than "o" the text comes from the hidden box.
                new DeleteAccountTask(apiClient, eventBus, preferences, (String) selectedReason.getTag(), reasonEdit.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, null, "", null, true);
        showDialog(dlg, "confirm_delete");
    }

    /**
     * Receives the result posted by DeleteAccountTask; ThreadMode.MAIN lets the handler touch
     * views and start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteAccountTask.DeleteAccountEvent e) {
        if (progressDialog != null)
            progressDialog.close();
        if (e.success) {
            // On success a fresh ProfileSelf replaces the deleted one, keeping only this device's
            // uid, type "android" and default notification settings.
            App.profile = new ProfileSelf();
            Device d = new Device();
            d.setUid(App.getDeviceUid(getApplicationContext()));
            d.setType("android");
            App.profile.setDevice(d);
            App.profile.setNotifSettings(new NotificationsSettings());
            MessageBar.make(this, R.string.account_deleted, 0).show();
            Intent i = new Intent(this, Launch.class);
            // With CLEAR_TOP, any activities above an existing Launch in the back stack are
            // removed; finish then closes this screen as well.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            String msg = getString(R.string.error_server_incorrect_response);
            MessageDialog dlg = MessageDialog.newInstance(msg, getString(R.string.ok), "", null, null, "", null, true);
            showDialog(dlg, "error");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // RadioGroup calls this for both the newly checked and the just-unchecked button; only the
        // checked call updates selectedReason.
        if (checked)
            selectedReason = compoundButton;
        if (compoundButton.getTag().equals("o")) {
            if (checked)
                reasonEdit.setVisibility(View.VISIBLE);
            else
                reasonEdit.setVisibility(View.GONE);
        } else {
            // Picking "n" offers to open the settings screen, and the selection stays in place
            // whichever button is pressed.
            if (checked && compoundButton.getTag().equals("n")) {
                MessageDialog dlg = MessageDialog.newInstance(getString(R.string.ask_for_remove_notifications), getString(R.string.btn_ok), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(DeleteAccountActivity.this, SettingsActivity.class));
                    }
                }, null, "", null, true);
                showDialog(dlg, "set_notifs");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOK:
                // A reason must be chosen, and the "o" reason also needs non-empty text before the
                // confirmation is shown.
                if (selectedReason == null || (selectedReason.getTag().equals("o") && TextUtils.isEmpty(reasonEdit.getText().toString())))
                    MessageBar.make(this, R.string.reason_is_mandatory, -1).show();
                else
                    confirmDelete();
                break;
        }
    }
}
