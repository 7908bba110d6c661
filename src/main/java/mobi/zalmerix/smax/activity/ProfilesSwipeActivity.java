/*
 * Pages through profiles read as a cursor from the local database, opening at the position passed
 * in the intent. A loader fetches the cursor off the main thread when the activity resumes or a
 * successful ProfileLoadEvent arrives; onLoadFinished then swaps it into the pager adapter and
 * moves back to the remembered page. currentPosition is shared between these paths: each page
 * selection updates it and each reload restores it. Selections schedule delayed tracking on one
 * Handler, which is cleared on the next selection and on pause.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.adapter.ProfilePagerAdapter;
import mobi.zalmerix.Smax.tasks.ProfileLoadTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfilesSwipeActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private ProfilePagerAdapter adapter;
	private Handler handler;
	private int currentPosition = 0;

	public ProfilesSwipeActivity() {
		super(false, "", "", false);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	public static Intent createIntent(Context context, int type, int currentPosition) {
		Intent intent = new Intent(context, ProfilesSwipeActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("position", currentPosition);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiles_swipe_activity);
		handler = new Handler();

		findViewById(R.id.prgViewProfile).setVisibility(View.INVISIBLE);

		currentPosition = getIntent().getIntExtra("position", 0);
		pager = ((ViewPager) findViewById(R.id.pager));

		adapter = new ProfilePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(this);
		// Called by hand so the opening page gets the same delayed tracking as a page swiped to;
		// the cursor is not loaded yet at this point, which the count check in the visit timer
		// allows for.
		onPageSelected(currentPosition);
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {
	}

	@Override
	public void onPageSelected(final int position) {
		currentPosition = position;
		// Clearing every pending callback first means only a page that stays selected is tracked:
		// swiping from page 2 to page 3 after 2 seconds cancels page 2's visit hit and restarts
		// both timers for page 3.
		handler.removeCallbacksAndMessages(null);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BaseActivity.trackPage(ProfilesSwipeActivity.this, "profils", "fiches_profils");
			}
		}, 1000);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// When the 3-second timer fires the cursor may hold fewer rows, or none yet, so
				// the index is checked against the count before the fragment is fetched.
				if (position < adapter.getCount()) {
					adapter.getProfileFragment(position).sendVisitHit(api, "profile");
				}
			}
		}, 3000);
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			// Loader id 0 with this activity as callbacks, the same arguments the event handler
			// uses; onCreateLoader ignores both id and args.
			getSupportLoaderManager().a(0, null, this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A page left by pausing within 3 seconds sends no visit hit, and onResume does not
		// schedule the timers again.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void handleDialogResult(String buttonPressed, String tag) {
	}

	@Override
	public void onDialogDismissed() {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ProfileLoadTask.ProfileLoadEvent event) {
		if (event.success) {
			getSupportLoaderManager().a(0, null, this);
		} else {
			// A failed load only shows its message; the cursor already in the adapter stays.
			showErrorMessage(event.message);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<Cursor>(this) {
			// An AsyncTaskLoader loads only when asked, so each start of the loader asks for a load.
			@Override
			protected void onStartLoading() {
				forceLoad();
			}

			@Override
			public Cursor loadInBackground() {
				return database.getProfilesCursor();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (adapter == null) {
			return;
		}
		adapter.swapCursor(data);
		// The jump happens without animation after every swap, so a reload keeps the user on the
		// page they were viewing.
		pager.setCurrentItem(currentPosition, false);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter == null) {
			return;
		}
		// The loader's cursor is about to become unusable, so the adapter is given null in its
		// place.
		adapter.swapCursor(null);
	}
}
