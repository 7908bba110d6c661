/*
 * Lets the user switch individual purposes on or off, pick vendors on a second screen, or jump to
 * stored-data management, then hands the result back to the activity that started it through
 * setResult. onCreate parses the stored consent string, builds the purpose list from preferences,
 * wires the buttons and finally honours a "consent_tool_redirection" extra by opening the vendor
 * screen at once. Vendor choices come back through onActivityResult into consentVendors and
 * fakeVendors, which both the save button and later vendor-screen launches reuse. The saved result
 * carries purpose ids, vendor ids, fake vendor ids and a number naming which screen saved.
 */
package com.lanrovo.cmp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrovo.cmp.R;
import com.lanrovo.cmp.adapters.ItemClickListener;
import com.lanrovo.cmp.adapters.PurposeAdapter;
import com.lanrovo.cmp.dialogs.MessageDialog;
import com.lanrovo.cmp.models.Purpose;
import com.lanrovo.cmp.consent.ConsentManager;
import com.lanrovo.cmp.consent.consentUtils.Consent;
import com.lanrovo.cmp.consent.consentUtils.ConsentStringParser;
import com.lanrovo.cmp.utils.CmpPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ConsentSettingsActivity extends Activity {

    /**
     * Request codes let onActivityResult tell a return from the vendor screen apart from a return
     * from the data-management screen.
     */
    private static final int VENDOR_LIST_REQUEST_CODE = 533;
    private static final int MANAGE_DATA_REQUEST_CODE = 633;

    // Values passed back as "consent_tool_consent_screen"
    private static final int SAVE_CONSENT_SOURCE_SETTINGS = 1;
    private static final int SAVE_CONSENT_SOURCE_MANAGE_DATA = 2;

    /**
     * Built in setupPurposes; it stays null if loading purposes throws, which is why onCreate
     * returns early in that case.
     */
    private PurposeAdapter purposeAdapter;

    /**
     * Null until the vendor screen returns RESULT_OK with extras; while null, save leaves the
     * extra out and openVendorList falls back to the parsed consent or preferences.
     */
    private List<Integer> consentVendors;
    private List<Integer> fakeVendors;

    /**
     * Stays null when the stored string cannot be parsed; both PurposeAdapter and openVendorList
     * accept it as is.
     */
    private Consent consent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_settings);

        // Runs after setContentView because it looks up the button views to set their labels.
        loadTexts();

        try {
            // Parsed before setupPurposes so the adapter can be built with the current consent.
            consent = ConsentStringParser.parse(CmpPreferences.getInstance(this).getConsentString());
        } catch (Exception e) {
            Log.e("ConsentOptionsTAG", "Error getting consent String: " + e);
        }

        try {
            List<Purpose> purposes = CmpPreferences.getInstance(this).getPurposes();
            setupPurposes(purposes);
        } catch (Exception e) {
            Log.e("ConsentOptionsTAG", "Error getting purpose list", e);
            // finish() does not stop onCreate by itself; return so the listeners and
            // applyRedirection below never run with a null purposeAdapter.
            finish();
            return;
        }

        findViewById(R.id.settings_accept_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purposeAdapter.acceptAll();
            }
        });
        findViewById(R.id.settings_reject_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purposeAdapter.rejectAll();
            }
        });

        findViewById(R.id.settings_show_vendor_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVendorList(null);
            }
        });
        findViewById(R.id.settings_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.settings_save_and_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // putIntegerArrayListExtra needs an ArrayList, so this cast throws
                // ClassCastException unless getSelectedPurposeIds returns one.
                intent.putIntegerArrayListExtra("consent_tool_purposes", (ArrayList<Integer>) purposeAdapter.getSelectedPurposeIds());
                if (consentVendors != null) {
                    intent.putIntegerArrayListExtra("consent_tool_vendors", (ArrayList<Integer>) consentVendors);
                }
                if (fakeVendors != null) {
                    intent.putIntegerArrayListExtra("consent_tool_fake_vendors", (ArrayList<Integer>) fakeVendors);
                }
                // ConsentToolActivity passes this number on unchanged as the source argument of
                // saveConsent.
                intent.putExtra("consent_tool_consent_screen", SAVE_CONSENT_SOURCE_SETTINGS);

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.settings_manage_stored_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConsentSettingsActivity.this, ManagePersonalDataActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the screen forward rather than
                // stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, MANAGE_DATA_REQUEST_CODE);
            }
        });

        // Called last so that purposeAdapter and the listeners exist before openVendorList reads
        // the selected purposes.
        applyRedirection();
    }

    /**
     * A null vendorId opens the whole list; otherwise the id goes along as "vendor_id_extra". The
     * vendors shown come from the list edited here, else from the parsed consent, else none. Fake
     * vendors come from the edited list, else from the authorized fake vendors in preferences; if
     * that read throws JSONException, the extra is left out. The current purpose selection is
     * always sent along.
     */
    private void openVendorList(String vendorId) {
        Intent intent = new Intent(this, VendorsActivity.class);
        if (vendorId != null) {
            intent.putExtra("vendor_id_extra", vendorId);
        }
        if (consentVendors != null) {
            intent.putIntegerArrayListExtra("consent_settings_vendors_extra", (ArrayList<Integer>) consentVendors);
        } else if (consent != null) {
            intent.putIntegerArrayListExtra("consent_settings_vendors_extra", (ArrayList<Integer>) consent.getVendorIds());
        }
        if (fakeVendors != null) {
            intent.putIntegerArrayListExtra("consent_settings_fake_vendors_extra", (ArrayList<Integer>) fakeVendors);
        } else {
            try {
                intent.putIntegerArrayListExtra("consent_settings_fake_vendors_extra", (ArrayList<Integer>) CmpPreferences.getInstance(this).getAuthorizedFakeVendors());
            } catch (JSONException e) {
                Log.e("ConsentOptionsTAG", "not able to get authorized fake vendors.");
            }
        }
        intent.putIntegerArrayListExtra("consent_settings_purposes_extra", (ArrayList<Integer>) purposeAdapter.getSelectedPurposeIds());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, VENDOR_LIST_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as backing out of the vendor screen, keeps earlier edits
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case VENDOR_LIST_REQUEST_CODE:
                    if (data != null && data.getExtras()!= null) {
                        // Both fields are replaced together; a key missing from the bundle sets
                        // its field back to null, so the next vendor-screen launch uses the
                        // fallback again.
                        consentVendors = data.getExtras().getIntegerArrayList("consent_settings_vendors_result");
                        fakeVendors = data.getExtras().getIntegerArrayList("consent_settings_vendors_fake_result");
                    }
                    break;
                case MANAGE_DATA_REQUEST_CODE:
                    // Returning OK from data management closes this screen at once with source 2
                    // and no id lists, which the caller then replaces with empty lists.
                    Intent intent = new Intent();
                    intent.putExtra("consent_tool_consent_screen", SAVE_CONSENT_SOURCE_MANAGE_DATA);

                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A value of "vendors" opens the full list, and "vendor/12" opens it with vendor id "12"; any
     * other value is ignored. replace removes every "vendor/" in the string, not only the leading
     * one.
     */
    private void applyRedirection() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            String redirection = getIntent().getExtras().getString("consent_tool_redirection");
            if (redirection != null) {
                if ("vendors".equals(redirection)) {
                    openVendorList((String)null);
                } else if (redirection.startsWith("vendor/")) {
                    openVendorList(redirection.replace("vendor/", ""));
                }
            }
        }
    }

    /**
     * Any exception, such as a missing key or a value that is not a String, stops the method
     * silently, so later labels and the visibility rule are skipped.
     */
    private void loadTexts() {
        CmpPreferences cmpPreferences = CmpPreferences.getInstance(this);
        try {
            String acceptAllButtonTitle = (String) cmpPreferences.get("ConsentManagementAcceptAllButtonTitle");
            String rejectAllButtonTitle = (String) cmpPreferences.get("ConsentManagementRejectAllButtonTitle");
            String cancelButtonTitle = (String) cmpPreferences.get("ConsentManagementCancelButtonTitle");
            String saveButtonTitle = (String) cmpPreferences.get("ConsentManagementSaveButtonTitle");
            String vendorsButtonTitle = (String) cmpPreferences.get("ConsentManagementVendorsButtonTitle");
            String consentManagementTitle = (String) cmpPreferences.get("ConsentManagementTitle");
            String manageStoredData = (String) cmpPreferences.get("ConsentManagementStoredData");

            TextView acceptAllButton = findViewById(R.id.settings_accept_all);
            TextView rejectAllButton = findViewById(R.id.settings_reject_all);
            TextView cancelButton = findViewById(R.id.settings_cancel);
            TextView saveButton = findViewById(R.id.settings_save_and_exit);
            TextView vendorListButton = findViewById(R.id.settings_show_vendor_list);
            TextView title = findViewById(R.id.setting_title);
            TextView settingsManageStoredData = findViewById(R.id.settings_manage_stored_data);

            acceptAllButton.setText(acceptAllButtonTitle);
            rejectAllButton.setText(rejectAllButtonTitle);
            cancelButton.setText(cancelButtonTitle);
            saveButton.setText(saveButtonTitle);
            vendorListButton.setText(vendorsButtonTitle);
            title.setText(consentManagementTitle);
            settingsManageStoredData.setText(manageStoredData);

            // The stored-data button shows only when the manager's status is not -1 and it holds
            // consent data.
            if (ConsentManager.getInstance().getStatus() == -1 || ConsentManager.getInstance().getConsentData() == null) {
                settingsManageStoredData.setVisibility(View.GONE);
            } else {
                settingsManageStoredData.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Clicking a purpose row opens a dialog with that purpose's name and description.
     */
    private void setupPurposes(List<Purpose> purposes) {
        RecyclerView recyclerView = findViewById(R.id.settings_purpose_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        purposeAdapter = new PurposeAdapter(this, consent, purposes, new ItemClickListener<Purpose>() {
            @Override
            public void onItemClick(Purpose purpose) {
                new MessageDialog(ConsentSettingsActivity.this, purpose.getName(), purpose.getDescription()).show();
            }
        });

        recyclerView.setAdapter(purposeAdapter);
    }
}
