/*
 * Offers internal settings: the API host, the list sort and backend strings, resetting stored
 * prompt and tutorial flags, resetting quotas and charging credits. Host choices are radio buttons
 * whose tag holds the URL; checking one copies it into the URL field, and only the save button
 * applies it. Saving stores the host, points the shared Retrofit instance at it, clears the
 * session, caches and paging state, then restarts the app. Sort and backend are loaded from
 * ListFilterByPreferences in onResume and written back in onPause, with blank text stored as null.
 */
package mobi.zalmerix.Smax.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.lang.reflect.Field;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.entity.ListFilterByPreferences;
import mobi.zalmerix.Smax.tasks.ChargeCreditsTask;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;

public class HiddenParamsActivity extends BaseActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText                    sortField;
    private EditText                    backendField;
    private EditText                    urlField;
    private EditText creditsField;
    private ListFilterByPreferences     filterPrefs;
    private RadioGroup                  hostRadioGroup;

    public HiddenParamsActivity() {
        super(false, "", "", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hidden_params_activity);

        filterPrefs = new ListFilterByPreferences(prefs);
        sortField = (EditText) findViewById(R.id.edtSort);
        backendField = (EditText) findViewById(R.id.edtBackend);
        hostRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        creditsField = (EditText) findViewById(R.id.edtNbCredits);

        urlField = (EditText) findViewById(R.id.edtUrl);
        // Starts with the host in use; checking a radio option overwrites it.
        urlField.setText(App.apiHost);

        // Ids 1 to 3 become the radio button ids, and each option's URL is also its tag.
        addHostOption(1, "https://api-v2.service.example:443/v2/");
        addHostOption(2, "https://api-pp-trunk.service.example:443/v2/");
        addHostOption(3, "https://api-dev-apps.service.example:443/v2/");

        findViewById(R.id.btnResetTutos).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnDecredit).setOnClickListener(this);
        findViewById(R.id.btnDeleteAskPrivatePictureAuth).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDecredit:
                // Only a non-empty count starts the task; its outcome comes back through
                // onMessageEvent.
                String nbCredits = creditsField.getText().toString().trim();
                if (nbCredits.length() > 0) {
                    new ChargeCreditsTask(context, dataManager, "", Integer.parseInt(nbCredits)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.btnDeleteAskPrivatePictureAuth:
                dataManager.resetQuotas();
                BaseActivity.makeToast(this, "Quotas réinitalisés", -1).show();
                break;
            case R.id.btnResetTutos:
                // Clears the stored consent string, prompt counter, first-dialog flags and the
                // chat list seen counters for indexes 1 to 3, then closes the screen.
                prefs.edit().remove("ads_consent_string").
                        remove("nb_ask_complete_profile").
                        remove("zapping_first_next_dialog_shown").
                        remove("zapping_first_smax_dialog_shown").
                        remove("list_chats_seen_count_" + String.valueOf(3)).
                        remove("list_chats_seen_count_" + String.valueOf(2)).
                        remove("list_chats_seen_count_" + String.valueOf(1)).apply();
                finish();
                break;

            case R.id.btnSave:
                // Save custom url and clear cache
                String customApiHost = urlField.getText().toString().trim();
                prefs.edit().putString("custom_api_host", customApiHost).
                        apply();

                // App.apiHost is updated first because the reflective write below reads it.
                App.apiHost = customApiHost;
                // Retrofit keeps its base URL in a private field, so reflection writes the new
                // value into the shared instance; any failure is printed and the save goes on.
                try {
                    // Hack to change baseUrl endpoint presets
                    Field field = Retrofit.class.getDeclaredField("baseUrl");
                    field.setAccessible(true);
                    HttpUrl newBaseUrl = HttpUrl.e(App.apiHost);
                    field.set(retrofit, newBaseUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The session, caches and paging keys are dropped before the restart so none of
                // them carries over to the new host.
                getSession().clear();

                App.cache.clear();
                dataManager.clearCache();
                prefs.edit().remove("load_near_has_more")
                        .remove("load_near_current_page").apply();
                App.restart(this);

                setResult(99);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        sortField.setText(filterPrefs.getSortBy());
        backendField.setText(filterPrefs.getBackend());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Blank text is stored as null rather than as an empty string.
        if (sortField != null) {
            String sort = sortField.getText().toString().trim();
            if (sort.length() == 0) {
                sort = null;
            }
            filterPrefs.setSortBy(sort);
        }

        if (backendField != null) {
            String backend = backendField.getText().toString().trim();
            if (backend.length() == 0) {
                backend = null;
            }
            filterPrefs.setBackend(backend);
        }
    }

    @Override
    public void onDialogResult(String tag, String number) {
    }

    @Override
    public void onDialogCancel() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChargeCreditsTask.ChargeCreditsEvent event) {
        // Only a success with an empty error text shows a toast; anything else shows nothing here.
        if (event.success && event.error.length() == 0) {
            BaseActivity.makeToast(this, "Crédits décrementés", -1).show();
        }
    }

    private void addHostOption(int id, String host) {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.report_checkbox_margin), 0, 0);

        RadioButton r = new RadioButton(this);
        r.setId(id);
        r.setTag(host);
        r.setTextColor(getResources().getColor(R.color.main_text_color));
        r.setText(host);
        r.setChecked(host.equals(App.apiHost));
        // This second call sets the final state: the option is checked when it equals the saved
        // custom host, or App.apiHost when none is saved.
        r.setChecked(host.equals(prefs.getString("custom_api_host", App.apiHost)));
        // Attached after the initial check, so building the list doesn't copy a tag into the URL
        // field.
        r.setOnCheckedChangeListener(this);
        hostRadioGroup.addView(r, params);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button acts; the button being unchecked also calls here, with
        // false.
        if (isChecked) {
            String newUrl = (String) buttonView.getTag();
            urlField.setText(newUrl);
        }
    }
}
