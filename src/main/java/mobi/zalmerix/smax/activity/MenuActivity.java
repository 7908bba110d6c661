package mobi.zalmerix.Smax.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.j;
import androidx.viewpager.widget.ViewPager;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.MdService;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.c.MessageDialog;
import mobi.zalmerix.Smax.c.VoteDialogFragment;
import mobi.zalmerix.Smax.d.ChatsFragment;
import mobi.zalmerix.Smax.d.ExploreFragment;
import mobi.zalmerix.Smax.d.HomeFragment;
import mobi.zalmerix.Smax.entity.ActionBI;
import mobi.zalmerix.Smax.notification.NotificationScheduler;
import mobi.zalmerix.Smax.tasks.ActionBITask;
import mobi.zalmerix.Smax.tasks.FetchCreditsTask;

import org.greenrobot.eventbus.EventBus;

public class MenuActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private boolean dialogShown;

    private int pendingPage = -1;
    private int pendingHomePage = -1;

    public MenuActivity() {
        super(false, "", "", false);

        dialogShown = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);

        (new NotificationScheduler((App) getApplication())).schedule();

        viewPager = (ViewPager) findViewById(R.id.menu_viewpager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new j(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment a(int position) {
                switch (position) {
                    case 0:
                        return new ExploreFragment();
                    case 1:
                        return new HomeFragment();
                    case 2:
                        return new ChatsFragment();
                }
                return null;
            }
        });

        if(getIntent() != null && getIntent().hasExtra("selected_page")) {
            viewPager.setCurrentItem(getIntent().getIntExtra("selected_page", 1));
        } else {
            viewPager.setCurrentItem(1);
        }

        if(prefs.getBoolean("explore_enabled", false)) {
            BaseActivity.trackPage(this, "explorer", "explorer");
        } else {
            BaseActivity.trackPage(this, "home", "a_proximite");
        }

        handleStartIntent(getIntent());
    }

    @Override
    protected void setupRefresh() {
        super.setupRefresh();
        refreshTimer.setDelay(1_000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            handleStartIntent(MdService.createLocationRequest());
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        new FetchCreditsTask(getApplicationContext(), apiClient, prefs, dataStore, false)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkAdsConsent();
        showCompleteProfileDialog();

        if(prefs.getLong("foreground_usage_timer", 0) < App.usageTimer) {
            showPromoDialogs();
        }
        if (pendingPage >= 0) {
            viewPager.setCurrentItem(pendingPage);
            pendingPage = -1;
        }
        if (pendingHomePage >= 0) {
            HomeFragment.ScrollToTabEvent e = new HomeFragment.ScrollToTabEvent();
            e.tab = pendingHomePage;
            EventBus.getDefault().c(e);
            pendingHomePage = -1;
        }
    }

    private void showCompleteProfileDialog() {
        if (dialogShown) {
            return;
        }
        dialogShown = true;

        int nbAskCompleteProfile = prefs.getInt("nb_ask_complete_profile", 0);

        if (App.currentUser.needToBeeCompleted() && nbAskCompleteProfile < 2) {
            prefs.edit().putInt("nb_ask_complete_profile", nbAskCompleteProfile + 1).apply();

            showDialogFragment(MessageDialog.newInstance(getString(R.string.complete_your_profile),
                    getString(R.string.lets_do_it), getString(R.string.later),
                    this::openEditProfile,
                    (dialogInterface, i) -> dialogInterface.dismiss(),
                    "", null, true), "complete_profile");
        }
    }

    private void openEditProfile(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        startActivity(new Intent(this, EditProfileActivity.class));
    }

    private void checkAdsConsent() {
        if(hasAdsConsent()) {
            return;
        }

        dialogShown = true;
        com.lanrovo.cmp.consent.a_2.a().c();
    }

    private boolean hasAdsConsent() {
        String consentString = prefs.getString("ads_consent_string", "");
        App.log("consentString from Prefs", (TextUtils.isEmpty(consentString) ? "empty" : consentString));
        return consentString.length() > 0;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.hasExtra("selected_page")) {
            pendingPage = intent.getIntExtra("selected_page", 0);
        }
        if(intent.hasExtra("home_selected_page")) {
            pendingHomePage = intent.getIntExtra("home_selected_page", 0);
        }
        handleStartIntent(intent);
    }

    private boolean handleStartIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.getString("start") != null) {
            if (bundle.containsKey("notif_type") && !bundle.getString("notif_type").equals("reengagement")) {
                ActionBI a = new ActionBI();
                a.setAction(ActionBI.NOTIFICATION_OPEN);
                a.setNotificationType(bundle.getString("notif_type"));
                new ActionBITask(apiClient).execute(a);
            }
            String start = bundle.getString("start");
            bundle.remove("start");
            getIntent().removeExtra("start");
            if (start.equalsIgnoreCase("Smaxed")) {
                startActivity(AffinitiesActivity.createIntent(this, true));
                return true;
            }
            if (start.equalsIgnoreCase("Match")) {
                startActivity(MatchAlertActivity.createIntent(
                        this,
                        bundle.getString("pid"),
                        bundle.getString("pseudo"),
                        bundle.getString("avatar")));
                return true;
            }
            if (start.equalsIgnoreCase("Chat")) {
                startActivity(ChatActivity.createIntent(
                        this,
                        bundle.getString("pid"),
                        bundle.getString("pseudo"),
                        true));
                return true;
            }
            if (start.equalsIgnoreCase("matches")) {
                startActivity(AffinitiesActivity.createIntent(this, false));
                return true;
            }
            if (start.equalsIgnoreCase("affinities")) {
                viewPager.setCurrentItem(1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeFragment.ScrollToTabEvent e = new HomeFragment.ScrollToTabEvent();
                        e.tab = 1;
                        EventBus.getDefault().c(e);
                    }
                }, 100);
                return true;
            }
            if (start.equalsIgnoreCase("messages")) {
                prefs.edit().putInt("chats_lists_last_page_selected", 1).commit();
                viewPager.setCurrentItem(2);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatsFragment.ChatsTabEvent e = new ChatsFragment.ChatsTabEvent();
                        e.tab = 1;
                        EventBus.getDefault().c(e);
                    }
                }, 100);
                return true;
            }
            prefs.edit().putInt("home_page_selected", 0).commit();
            viewPager.setCurrentItem(1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeFragment.ScrollToTabEvent e = new HomeFragment.ScrollToTabEvent();
                    e.tab = 0;
                    EventBus.getDefault().c(e);
                }
            }, 100);
            return true;
        }
        if (intent.getData() != null) {
            Uri data = intent.getData();
            if (data.getHost().equals("app") && data.getPathSegments().size() > 0) {
                if (data.getPathSegments().get(0).equals("match") && data.getPathSegments().size() > 1) {
                    startActivity(MatchAlertActivity.createIntent(this, data.getPathSegments().get(1), "", ""));
                    return true;
                }
                if (data.getPathSegments().get(0).equals("messages")) {
                    if(data.getPathSegments().size() > 1) {
                        startActivity(ChatActivity.createIntent(this, data.getPathSegments().get(1), "", true));
                    } else {
                        prefs.edit().putInt("chats_lists_last_page_selected", 1).commit();
                        viewPager.setCurrentItem(2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ChatsFragment.ChatsTabEvent e = new ChatsFragment.ChatsTabEvent();
                                e.tab = 1;
                                EventBus.getDefault().c(e);
                            }
                        }, 100);
                    }
                    return true;
                }
                if (data.getPathSegments().get(0).equals("likes")) {
                    startActivity(AffinitiesActivity.createIntent(this, true));
                    return true;
                }
                if (data.getPathSegments().get(0).equals("matches")) {
                    startActivity(AffinitiesActivity.createIntent(this, false));
                    return true;
                }
                if (data.getPathSegments().get(0).equals("certification")) {
                    startActivity(new Intent(this, EditProfileActivity.class));
                    return true;
                }
                if (data.getPathSegments().get(0).equals("affinities")) {
                    viewPager.setCurrentItem(1);
                    handler.postDelayed(MenuActivity::selectAffinitiesPage, 100);
                    return true;
                }

                prefs.edit().putInt("home_page_selected", 0).commit();
                viewPager.setCurrentItem(1);
                handler.postDelayed(MenuActivity::selectHomePage, 100);
                return true;
            }
        }
        return false;
    }

    private static void selectAffinitiesPage() {
        HomeFragment.ScrollToTabEvent e = new HomeFragment.ScrollToTabEvent();
        e.tab = 1;
        EventBus.getDefault().c(e);
    }

    private static void selectHomePage() {
        HomeFragment.ScrollToTabEvent e = new HomeFragment.ScrollToTabEvent();
        e.tab = 0;
        EventBus.getDefault().c(e);
    }

    private void hideKeyboard() {
        if(getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    public void switchFragment(Fragment fragment, boolean forwardFlow, int viewId) {
        hideKeyboard();

        String name = fragment.getClass().getCanonicalName();

        if(fragment.l() != null) {
            name = name + fragment.l().hashCode();
        }

        FragmentTransaction transaction = getSupportFragmentManager().a();

        transaction.a(R.anim.fade_in, R.anim.fade_out,
                              R.anim.fade_in, R.anim.fade_out);
        transaction.b(viewId, fragment);

        if(forwardFlow) {
            transaction.a(name);
        }

        transaction.c();

        updateHeader();
    }

    private void showPromoDialogs() {
        if (dialogShown) {
            return;
        }

        int showDialogVoteFor = prefs.getInt("show_dialog_vote_for", 0);

        if (App.currentUser != null && !prefs.getBoolean("promo_certif_shown", false) &&
            !App.currentUser.isCertified() && App.appVersion.equals("30.4")) {
            prefs.edit().putBoolean("promo_certif_shown", true).apply();

            showDialogFragment(MessageDialog.newInstance(getString(App.currentUser.getGender().equals("m") ?
                            R.string.promo_certif_man : R.string.promo_certif_woman),
                    getString(R.string.ok), getString(R.string.later),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(MenuActivity.this, CertificationActivity.class));
                        }
                    }, null, "", null, true), "promo");

            dialogShown = true;
        } else if (showDialogVoteFor > 0 && showDialogVoteFor % 7 == 0) {
            showDialogFragment(new VoteDialogFragment(), "vote_dialog");
            dialogShown = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Empty
    }

    @Override
    public void onPageSelected(int position) {
        final PageSelectedEvent pageSelectedEvent = new PageSelectedEvent();
        pageSelectedEvent.pageIndex = position;
        EventBus.getDefault().c(pageSelectedEvent);
        updateHeader();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            EventBus.getDefault().c(new DragStartedEvent());
        }
    }

    public void scrollToFirstPage() {
        viewPager.a(0, true);
    }

    public void scrollToLastPage() {
        viewPager.a(2, true);
    }

    public void scrollToMiddlePage() {
        viewPager.a(1, true);
    }

    @Override
    public void onBackPressed() {
        if(viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
        } else {
            finish();
        }
    }

    public static class PageSelectedEvent {
        public int pageIndex;
    }

    public static class EmptyEvent {
        //Empty
    }

    public static class DragStartedEvent {
        //Empty
    }

    @Override
    public void onFragmentResult(String tag, String action) {
        //Empty
    }

    @Override
    public void onDialogDismissed() {
        //Empty
    }
}
