/*
 * Shows the first consent dialog, sized and labelled from CmpPreferences, and saves through
 * ConsentManager either directly or after the settings screen returns. Accept stores every
 * purpose, vendor and fake vendor id held in preferences; refuse stores three empty lists; both
 * then finish. Settings, vendors and single-vendor clicks open ConsentSettingsActivity with a
 * redirection string, and its RESULT_OK reply is turned into a saveConsent call with the source
 * number it reports. The back button does nothing, and dismiss calls dismissConsent without
 * finishing the activity.
 */
package com.lanrovo.cmp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.lanrovo.cmp.R;
import com.lanrovo.cmp.models.Purpose;
import com.lanrovo.cmp.models.Vendor;
import com.lanrovo.cmp.consent.ConsentManager;
import com.lanrovo.cmp.utils.CmpPreferences;
import com.lanrovo.cmp.utils.ConsentLayout;

import java.util.ArrayList;
import java.util.List;

public class ConsentToolActivity extends Activity {

    private static final int SETTINGS_REQUEST_CODE = 320;

    // Values passed to ConsentManager.saveConsent as the consent source
    private static final int SAVE_CONSENT_SOURCE_DIALOG = 0;
    private static final int SAVE_CONSENT_SOURCE_DIALOG_SETTINGS = 1;

    /**
     * Assigned in setupLayout, which onCreate calls before setting the listener, so it is non-null
     * inside every callback.
     */
    private ConsentLayout consentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_tool);
        setupLayout();

        consentLayout.setClickListener(new ConsentLayout.ConsentLayoutListener() {
            @Override
            public void onSettingsClicked() {
                openSettings(null);
            }

            @Override
            public void onAcceptClicked() {
                // Each collector returns an empty list instead of failing when preferences cannot
                // be read.
                ConsentManager.getInstance().saveConsent(SAVE_CONSENT_SOURCE_DIALOG, collectPurposeIds(), collectVendorIds(), collectFakeVendorIds());
                finish();
            }

            @Override
            public void onRefuseClicked() {
                // One empty list instance is passed for purposes, vendors and fake vendors alike.
                ArrayList<Integer> empty = new ArrayList<>();
                ConsentManager.getInstance().saveConsent(SAVE_CONSENT_SOURCE_DIALOG, empty, empty, empty);
                finish();
            }

            @Override
            public void onDismissClicked() {
                ConsentManager.getInstance().dismissConsent();
            }

            @Override
            public void onVendorsClicked() {
                openSettings("vendors");
            }

            @Override
            public void onVendorClicked(int id) {
                // For id 7 this sends "vendor/7", which ConsentSettingsActivity turns back into
                // vendor id "7".
                openSettings("vendor/"+id);
            }
        });
    }

    private void openSettings(String redirection) {
        Intent intent = new Intent(ConsentToolActivity.this, ConsentSettingsActivity.class);
        // A null redirection is stored as a null extra, which the settings screen reads as no
        // redirection.
        intent.putExtra("consent_tool_redirection", redirection);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        // ignored on purpose
    }

    /**
     * Returns the id of every stored purpose in stored order, or an empty list if reading them
     * throws.
     */
    private List<Integer> collectPurposeIds() {
        List<Integer> purposes = new ArrayList<>();
        List<Purpose> allPurposes;
        try {
            allPurposes = CmpPreferences.getInstance(this).getPurposes();
        } catch (Exception e) {
            return purposes;
        }
        for (int i = 0; i < allPurposes.size(); i++) {
            purposes.add(allPurposes.get(i).getId());
        }
        return purposes;
    }

    /**
     * Same pattern as collectPurposeIds, applied to stored vendors.
     */
    private List<Integer> collectVendorIds() {
        List<Integer> purposes = new ArrayList<>();
        List<Vendor> allPurposes;
        try {
            allPurposes = CmpPreferences.getInstance(this).getVendors();
        } catch (Exception e) {
            return purposes;
        }
        for (int i = 0; i < allPurposes.size(); i++) {
            purposes.add(allPurposes.get(i).getId());
        }
        return purposes;
    }

    /**
     * Same pattern again, applied to stored fake vendors.
     */
    private List<Integer> collectFakeVendorIds() {
        List<Integer> purposes = new ArrayList<>();
        List<Vendor> allPurposes;
        try {
            allPurposes = CmpPreferences.getInstance(this).getFakeVendors();
        } catch (Exception e) {
            return purposes;
        }
        for (int i = 0; i < allPurposes.size(); i++) {
            purposes.add(allPurposes.get(i).getId());
        }
        return purposes;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SETTINGS_REQUEST_CODE:
                // Missing lists become empty, so a reply from data management, which sends no
                // lists, saves empty purpose and vendor lists.
                if (resultCode == RESULT_OK) {
                    List<Integer> consentPurposes = data.getIntegerArrayListExtra("consent_tool_purposes");
                    if(consentPurposes == null) {
                        consentPurposes = new ArrayList<>();
                    }

                    List<Integer> consentVendors = data.getIntegerArrayListExtra("consent_tool_vendors");
                    if(consentVendors == null) {
                        consentVendors = new ArrayList<>();
                    }

                    List<Integer> fakeConsentVendors = data.getIntegerArrayListExtra("consent_tool_fake_vendors");
                    if(fakeConsentVendors == null) {
                        fakeConsentVendors = new ArrayList<>();
                    }

                    // Defaults to 1 when absent; the settings screen sends 1 from its save button
                    // and 2 from data management.
                    int source = data.getIntExtra("consent_tool_consent_screen", SAVE_CONSENT_SOURCE_DIALOG_SETTINGS);

                    ConsentManager.getInstance().saveConsent(source, consentPurposes, consentVendors, fakeConsentVendors);
                    finish();
                }
                break;
        }
    }

    private void setupLayout() {
        consentLayout = (ConsentLayout) findViewById(R.id.dialog_consent_layout);
        CmpPreferences cmpPreferences = CmpPreferences.getInstance(this);
        // If the size cannot be read or the params are not RelativeLayout params, the layout keeps
        // the size set in XML.
        try {
            int width = CmpPreferences.getInstance(this).getWidth();
            int height = CmpPreferences.getInstance(this).getHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)consentLayout.getLayoutParams();
            params.height = height;
            params.width = width;
            params.setMargins(0, 0, 0, 0);
        }catch (Exception e)  { }

        // loadText turns a missing or non-String value into empty text, while the refuse label and
        // background below are set only when they can be read.
        consentLayout.setTitle(loadText("ConsentToolTitle"));
        consentLayout.setContent(loadText("ConsentToolText"));

        consentLayout.setAcceptText(loadText("ConsentToolAcceptButtonTitle"));
        consentLayout.setSettingsText(loadText("ConsentToolSettingsButtonTitle"));

        try {
            String refuseButton = (String) CmpPreferences.getInstance(this).get("ConsentToolRefuseButtonTitle");
            consentLayout.setRefuseText(refuseButton);
        } catch (Exception e) {
        }

        try {
            int backgroundResource = cmpPreferences.getBackgroundResource();
            consentLayout.setBackgroundResource(backgroundResource);
        } catch (Exception e) {
        }

        // Called after every setter so it renders with the final texts and background.
        consentLayout.render();
    }

    private String loadText(String key) {
        try {
            return (String) CmpPreferences.getInstance(this).get(key);
        } catch (Exception e) {
            return "";
        }
    }
}
