/*
 * Shows one profile screen by putting a fragment from ProfileFragmentFactory into the content
 * container, choosing the fragment from the launching intent's extras. The static builders write
 * those extras in one of two shapes: a Gson JSON string of a Profile under "profile", or an id
 * with pseudo and two flags. onCreate checks "profile" first, so an intent carrying both shapes
 * takes the JSON path. Each builder that takes no biContext passes "profile" as that value.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.fragment.ProfileFragmentFactory;
import mobi.zalmerix.Smax.entity.Profile;

public class ProfileActivity extends BaseActivity2 {
	public ProfileActivity() {
		super(false, "", "", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);

		// On the JSON path the fromChat and goToPrivatePicture extras are not read; only the JSON
		// string and biContext reach the factory.
		if (getIntent().hasExtra("profile")) {
			showFragment(ProfileFragmentFactory.fromProfileJson(getIntent().getStringExtra("profile"), getIntent().getStringExtra("biContext")));
		} else {
			// Absent boolean extras fall back to false and absent strings come back null, so an
			// intent with no extras at all still reaches fromPid, with a null id and pseudo.
			showFragment(ProfileFragmentFactory.fromPid(getIntent().getStringExtra("pid"), getIntent().getStringExtra("pseudo"),
					getIntent().getBooleanExtra("fromChat", false), getIntent()
							.getBooleanExtra("goToPrivatePicture", false), getIntent().getStringExtra("biContext")));
		}
	}

	public static Intent createIntentWithPid(Context context, String pid, String pseudo, boolean fromChat, boolean goToPrivatePicture) {
		return createIntentWithPidAndContext(context, pid, pseudo, fromChat, goToPrivatePicture, "profile");
	}

	public static Intent createIntentWithPidAndContext(Context context, String pid, String pseudo, boolean fromChat, boolean goToPrivatePicture,
			String biContext) {
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("pseudo", pseudo);
		intent.putExtra("fromChat", fromChat);
		intent.putExtra("goToPrivatePicture", goToPrivatePicture);
		intent.putExtra("biContext", biContext);
		return intent;
	}

	public static Intent createIntentWithProfile(Context context, Profile profile, boolean fromChat, boolean goToPrivatePicture) {
		return createIntentWithProfileAndContext(context, profile, fromChat, goToPrivatePicture, "profile");
	}

	public static Intent createIntentWithProfileAndContext(Context context, Profile profile, boolean fromChat, boolean goToPrivatePicture,
			String biContext) {
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra("profile", App.getGson().toJson(profile));
		intent.putExtra("fromChat", fromChat);
		intent.putExtra("goToPrivatePicture", goToPrivatePicture);
		intent.putExtra("biContext", biContext);
		return intent;
	}

	public static Intent createIntentForProfile(Context context, Profile profile) {
		return createIntentForProfileWithContext(context, profile, "profile");
	}

	/**
	 * This builder writes no flag extras, which changes nothing because the JSON path never reads
	 * them.
	 */
	public static Intent createIntentForProfileWithContext(Context context, Profile profile, String biContext) {
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra("profile", App.getGson().toJson(profile));
		intent.putExtra("biContext", biContext);
		return intent;
	}

	/**
	 * Runs one transaction on R.id.content and commits it without a back-stack entry; onCreate
	 * calls it on every creation, including recreation.
	 */
	public void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.a(R.id.content, fragment);
		transaction.c();
	}

	/**
	 * Both dialog callbacks are empty, so a dialog shown over this screen has no effect when
	 * answered or dismissed.
	 */
	@Override
	public void handleDialogResult(String buttonPressed, String tag) {
	}

	@Override
	public void onDialogDismissed() {
	}
}
