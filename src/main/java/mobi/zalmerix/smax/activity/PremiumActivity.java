/*
 * Shows the premium store: a pager of feature slides, the user's free and paid credit counts, a
 * countdown to the next free credits, and buttons to buy credit packs or a weekly subscription.
 * Billing runs as a chain of EventBus events. startSetup posts a SetupEvent, whose handler queries
 * the inventory, and the query then posts an InventoryEvent that stores the inventory and binds
 * prices to the buttons. A purchase goes through the helper with request code 10001 and is checked
 * against a salted developer payload. It is then sent to the server by VerifyPurchaseTask, and the
 * result event consumes it and updates the counters. A handler-driven one-second countdown
 * triggers RefreshCreditsTask when free credits become due, and onPause and onDestroy stop or
 * disarm these callbacks.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.billing.IabHelper;
import mobi.zalmerix.Smax.billing.IabResult;
import mobi.zalmerix.Smax.billing.Inventory;
import mobi.zalmerix.Smax.billing.Purchase;
import mobi.zalmerix.Smax.billing.SkuDetails;
import mobi.zalmerix.Smax.entity.CreditsCounters;
import mobi.zalmerix.Smax.memory.MemoryCache;
import mobi.zalmerix.Smax.tasks.FetchCreditsTask;
import mobi.zalmerix.Smax.tasks.RefreshCreditsTask;
import mobi.zalmerix.Smax.tasks.VerifyPurchaseTask;
import mobi.zalmerix.Smax.ui.ProgressDialogFragment;
import mobi.zalmerix.Smax.util.CodecUtils;
import mobi.zalmerix.Smax.util.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class PremiumActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Each id here must also be the name of a view id in the layout, because refreshPrices finds
     * the buttons with getIdentifier and the id doubles as the button tag.
     */
    private static List<String> consumableProductIds = new ArrayList<>();

    static {
        consumableProductIds.add("credits_pack_small");
        consumableProductIds.add("credits_pack_mini");
        consumableProductIds.add("credits_pack_medium");
        consumableProductIds.add("credits_pack_big");
    }

    private static List<String> subscriptionProductIds = new ArrayList<>();

    static {
        subscriptionProductIds.add("subscription_weekly");
    }

    /**
     * The order sets the slide order, and the layout ids also act as page keys: the
     * selected-viewpager-page extra is matched against these values rather than taken as an index.
     */
    private static int[] pagerLayouts = new int[]{
            R.layout.premium_diapo_credits,
            R.layout.premium_diapo_visites,
            R.layout.premium_diapo_smaxed,
            R.layout.premium_diapo_code,
            R.layout.premium_diapo_pub
    };

    protected IabHelper billingHelper;
    protected Inventory inventory;
    protected View progressView;
    private TextView freeCreditsView;
    private TextView paidCreditsView;
    /**
     * Set when a purchase or subscription flow starts and cleared in purchaseFinishedListener, so
     * a second tap meanwhile is ignored.
     */
    private AtomicBoolean purchaseInProgress = new AtomicBoolean(false);
    /**
     * Replaced by the value from the credits fetch and passed on to UnsubscribeActivity.
     */
    private boolean subscriptionAutoRenewing = true;
    /**
     * One TextView per digit, in the order hours tens and units, minutes tens and units, seconds
     * tens and units.
     */
    private TextView[] countdownViews = new TextView[6];
    private long secondsUntilFreeCredits = 0;
    private boolean setupDone;
    private ViewPager subscriptionPager;
    private ImageView[] pageDots;
    private ProgressDialogFragment loadingDialog;
    private View unsubscribeButton;
    /**
     * Guards against calling startSetup twice while a setup is pending; it is cleared when the
     * SetupEvent arrives.
     */
    private boolean inventoryQueryInProgress;
    /**
     * Each run recomputes and redraws the countdown, and scheduleCountdown posts this runnable
     * again while time remains, which gives a one-second tick.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleCountdown();
        }
    };
    /**
     * Posted ten seconds after a refresh that still shows no free credits, so the server is polled
     * again.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            new RefreshCreditsTask(getApplicationContext(), session, serverUrl, apiKey).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    public static Intent createIntent(Context context, boolean returnAfterPurchase) {
        Intent i = new Intent(context, PremiumActivity.class);
        i.putExtra("return-after-purchase", returnAfterPurchase);
        return i;
    }

    /**
     * viewPagerPageId should be one of the pagerLayouts layout ids, such as
     * R.layout.premium_diapo_code, not a position; a value that matches none opens the first
     * slide.
     */
    public static Intent createIntentForPage(Context context, boolean returnAfterPurchase, int viewPagerPageId) {
        Intent i = new Intent(context, PremiumActivity.class);
        i.putExtra("return-after-purchase", returnAfterPurchase);
        i.putExtra("selected-viewpager-page", viewPagerPageId);
        return i;
    }

    public PremiumActivity() {
        super(true, "smax_plus", "mes_achats", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.premium_activity);

        setupDone = false;

        billingHelper = new IabHelper(this, App.getBillingKey());

        // The dots container must have exactly one child per slide. More children would overflow
        // this array, and fewer would leave null entries that onPageSelected dereferences.
        pageDots = new ImageView[pagerLayouts.length];
        ViewGroup dotsLinearLayout = (ViewGroup) findViewById(R.id.llvpDots);
        for (int i = 0; i < dotsLinearLayout.getChildCount(); i++) {
            pageDots[i] = (ImageView) dotsLinearLayout.getChildAt(i);
        }

        subscriptionPager = (ViewPager) findViewById(R.id.vpSubscription);
        // Each page is inflated fresh from its layout and gets the custom font; destroyItem
        // removes it again, and isViewFromObject works because the page view itself is returned as
        // the key.
        subscriptionPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pagerLayouts.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ViewGroup view = (ViewGroup) getLayoutInflater().inflate(pagerLayouts[position], null, false);
                TextView txt = ((TextView) view.findViewById(R.id.txt));
                txt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SunshineRegular.ttf"));
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt.getTextSize());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
        subscriptionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot, the one at the selected position, shows the "on" image.
                for (int i = 0; i < pageDots.length; i++) {
                    if (i == position) {
                        pageDots[i].setImageResource(R.drawable.rond_on);
                    } else {
                        pageDots[i].setImageResource(R.drawable.rond_off);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Example: with the extra R.layout.premium_diapo_smaxed, the loop stops at i = 2 and the
        // pager opens on the third slide.
        int presetPosition = 0;
        for (int i=0; i<pagerLayouts.length; i++) {
            if(getIntent().getIntExtra("selected-viewpager-page", 0) == pagerLayouts[i]){
                presetPosition = i;
                break;
            }
        }
        subscriptionPager.setCurrentItem(presetPosition);

        progressView = findViewById(R.id.progress);
        // The progress view stays visible until the inventory arrives or a credits event hides it.
        progressView.setVisibility(View.VISIBLE);

        freeCreditsView = (TextView) findViewById(R.id.nbFreecredits);
        paidCreditsView = (TextView) findViewById(R.id.nbPaidcredits);
        countdownViews[0] = (TextView) findViewById(R.id.txtHours1);
        countdownViews[1] = (TextView) findViewById(R.id.txtHours2);
        countdownViews[2] = (TextView) findViewById(R.id.txtMinutes1);
        countdownViews[3] = (TextView) findViewById(R.id.txtMinutes2);
        countdownViews[4] = (TextView) findViewById(R.id.txtSeconds1);
        countdownViews[5] = (TextView) findViewById(R.id.txtSeconds2);
        unsubscribeButton = findViewById(R.id.btnUnsubscribe);
        // Kept disabled until a FetchCreditsEvent has supplied the auto-renewing flag that the
        // button passes on.
        unsubscribeButton.setEnabled(false);

        setupBilling();

        findViewById(R.id.btnHelp).setOnClickListener(this);

        // When the current user's gender is "f", the whole subscription block is hidden, and only
        // the credit packs remain.
        if (App.currentUser.getGender().equals("f")) {
            findViewById(R.id.llSubscription).setVisibility(View.GONE);
        }

        updateSubscriptionViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both purchase flows use request code 10001. resultHandler sees the result first, then
        // the billing helper, and any other code goes to the superclass.
        if (requestCode == 10001) {
            if (resultHandler != null) {
                resultHandler.handleResult(requestCode, resultCode, data);
            }

            // Pass on the activity result to the helper for handling
            if (billingHelper == null) return;
            if (billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                App.log("Billing", "onActivityResult handled by IABUtil.");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRefresh() {
        updateSubscriptionViews();
    }

    protected void setupBilling() {
        // Once billing is set up and an inventory is held, only the prices are rebound, with no
        // new query.
        if (setupDone && inventory != null) {
            refreshPrices();
            return;
        }
        progressView.setVisibility(View.VISIBLE);

        // The progress view is still shown, so a second call while setup is pending waits for the
        // first setup's events.
        if (inventoryQueryInProgress) {
            return;
        }
        inventoryQueryInProgress = true;
        // Initialize the helper.
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                SetupEvent event = new SetupEvent();
                event.result = result;
                EventBus.getDefault().post(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SetupEvent event) {
        // The flag clears as soon as setup answers, success or failure, before the inventory query
        // starts.
        inventoryQueryInProgress = false;
        if (!event.result.isSuccess()) {
            progressView.setVisibility(View.INVISIBLE);
            showMessage(getString(R.string.billing_unavailable) + "[" + event.result + "]");
            return;
        }

        if (event.result.isSuccess()) {
            // setupDone is set before the disposal check, so setupBilling can skip setup later as
            // soon as an inventory also exists.
            setupDone = true;

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // The static SKU lists are copied into fresh lists, so the helper never gets the
            // shared static instances.
            List<String> additionalSkuList = new ArrayList<>();
            for (String consumableProductId : consumableProductIds) {
                additionalSkuList.add(consumableProductId);
            }
            List<String> additionalSubsSkuList = new ArrayList<>();
            for (String subscriptionProductId : subscriptionProductIds) {
                additionalSubsSkuList.add(subscriptionProductId);
            }
            try {
                // The listener may run off the main thread, so the result is re-posted as an
                // InventoryEvent and handled on the main thread.
                billingHelper.queryInventoryAsync(true, additionalSkuList, additionalSubsSkuList, new IabHelper.InventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
                        final InventoryEvent event = new InventoryEvent();
                        event.result = result;
                        event.inventory = inv;
                        EventBus.getDefault().post(event);
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                showMessage(getString(R.string.billing_unavailable));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final InventoryEvent event) {
        // progressView is nulled in onDestroy, so an inventory that arrives after destruction is
        // dropped here.
        if (progressView == null) {
            return;
        } else if (event.inventory == null) {
            showMessage(getString(R.string.billing_unavailable) + "[Inventory null]");
            return;
        }
        // Kept for refreshPrices and logPurchaseEvent, which both read SKU details from it.
        inventory = event.inventory;
        progressView.setVisibility(View.INVISIBLE);
        refreshPrices();
    }

    protected void launchPurchase(String sku) {
        // A tap while a flow is already running is dropped.
        if (purchaseInProgress.get()) {
            return;
        }
        purchaseInProgress.set(true);

        if (billingHelper != null)
            billingHelper.cancelPendingAsync();

        showLoadingDialog();

        try {
            // The payload sent with the purchase is the encoded salted digest of the SKU, and
            // verifyPurchase checks it when the result returns.
            billingHelper.launchPurchaseFlow(this, sku, 10001, purchaseFinishedListener, getDeveloperPayload(sku));
        } catch (IabHelper.IabAsyncInProgressException e) {
            showMessage(getString(R.string.billing_unavailable));
        }
    }

    protected void launchSubscription(String sku) {
        if (purchaseInProgress.get()) {
            return;
        }
        purchaseInProgress.set(true);

        if (billingHelper != null)
            billingHelper.cancelPendingAsync();

        showLoadingDialog();

        try {
            // This mirrors launchPurchase but starts the subscription flow, with the same request
            // code and listener.
            billingHelper.launchSubscriptionPurchaseFlow(this, sku, 10001, purchaseFinishedListener, getDeveloperPayload(sku));
        } catch (IabHelper.IabAsyncInProgressException e) {
            showMessage(getString(R.string.billing_unavailable));
        }
    }

    protected void showLoadingDialog() {
        loadingDialog = ProgressDialogFragment.newInstance(getString(R.string.loading), false);
        showDialog(loadingDialog, "progress");
    }

    protected void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Called by the billing helper when a flow ends, after onActivityResult has passed the result
     * on.
     */
    IabHelper.PurchaseFinishedListener purchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            App.log("Billing", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            // The in-progress flag is cleared before the outcome is checked, so every branch below
            // allows a new purchase.
            purchaseInProgress.set(false);

            // -1005: the purchase was cancelled
            if (result.getResponse() == -1005) {
                showMessage(getString(R.string.purchase_cancelled));
                hideLoadingDialog();
            } else if (result.isFailure()) {
                showMessage(getString(R.string.billing_unavailable) + " [" + result + "]");
                hideLoadingDialog();
            } else if (!verifyPurchase(purchase)) {
                showMessage(getString(R.string.billing_unavailable) + "[Authenticity verification failed.]");

                // A purchase whose payload fails the check is passed to consumePurchase and is not
                // sent to the server.
                consumePurchase(purchase.getSku(), false);

                hideLoadingDialog();
            } else {
                App.log("Billing", "Purchase successful.");
                hideLoadingDialog();
                // Only a purchase that is successful and verified reaches server verification.
                handlePurchase(purchase);
            }
        }
    };

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyPurchase(Purchase purchase) {
        String sku = purchase.getSku();
        try {
            // The check passes only when hashing the payload returned with the purchase equals the
            // salted digest computed now for the same SKU. Any exception counts as a failure.
            String developerPayload = CodecUtils.hash(purchase.getDeveloperPayload());
            String expectedHash = hashPayload(sku);
            return expectedHash.equals(developerPayload);
        } catch (Exception ex) {
            return false;
        }
    }

    private String getDeveloperPayload(String sku) {
        try {
            // If encoding fails, an empty payload is sent, which verifyPurchase is then expected
            // to reject.
            return CodecUtils.encode(hashPayload(sku));
        } catch (Exception ex) {
            return "";
        }
    }

    private String hashPayload(String sku) {
        // The digest depends on the app salt and the SKU, so different SKUs give different
        // payloads.
        String salt = App.getSalt(this);
        return DisplayUtils.digest(salt + sku);
    }

    @Override
    public void onDestroy() {
        // Late callbacks such as the inventory event, scheduleCountdown and updateCreditsDisplay
        // test these fields for null and return early after destruction.
        progressView = null;
        freeCreditsView = null;
        paidCreditsView = null;
        super.onDestroy();
    }

    @Override
    protected void fetchCredits() {
        super.fetchCredits();
        // The result comes back as a FetchCreditsEvent, which is handled further down.
        new FetchCreditsTask(getApplicationContext(), session, apiKey, deviceId, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The display is drawn only once the user and the credit counters are loaded; otherwise a
        // later credits event draws it.
        if (App.currentUser != null && App.currentUser.getCreditsCounters() != null) {
            updateCreditsDisplay();
        }
    }

    protected void refreshPrices() {
        // The subscription button stays hidden when the inventory has no details for the weekly
        // SKU.
        SkuDetails subscriptionSkuDetails = inventory.getSkuDetails("subscription_weekly");
        View subscriptionButton = findViewById(R.id.llSubscribe);
        if (subscriptionSkuDetails != null) {
            subscriptionButton.setVisibility(View.VISIBLE);
            subscriptionButton.setTag(subscriptionSkuDetails.getSku());
            ((TextView) subscriptionButton.findViewWithTag("price")).setText(subscriptionSkuDetails.getPrice());
            subscriptionButton.setOnClickListener(this);
            if (showSubscription) {
                updateSubscriptionViews();
            }
        }
        for (String productId : consumableProductIds) {
            // getIdentifier maps the product id to the view id of the same name; the button's tag
            // is set to the id so onClick knows which SKU to buy.
            ViewGroup button = (ViewGroup) findViewById(getResources().getIdentifier(productId, "id", getPackageName()));
            TextView priceTextView = (TextView) button.findViewWithTag("price");
            if ("release".equalsIgnoreCase("alpha")) {
                priceTextView.setText("debug");
            } else {
                // Each consumable SKU must be present in the inventory, because its details are
                // read without a null check.
                String price = inventory.getSkuDetails(productId).getPrice();
                priceTextView.setText(price);
            }
            button.setTag(productId);
            button.setOnClickListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(FetchCreditsTask.FetchCreditsEvent event) {
        super.onMessageEvent(event);
        // This flag is what the unsubscribe screen receives in onClick.
        subscriptionAutoRenewing = event.autoRenewing;
        unsubscribeButton.setEnabled(true);
        updateSubscriptionViews();
        progressView.setVisibility(View.INVISIBLE);
        if (event.finishActivity) {
            finish();
        }
    }

    private void updateSubscriptionViews() {
        // Exactly one of the subscribe block and the already-subscriber block is visible, and the
        // unsubscribe button follows the subscribed state.
        if (isSubscribed()) {
            unsubscribeButton.setVisibility(View.VISIBLE);
            unsubscribeButton.setOnClickListener(this);
            findViewById(R.id.llSubscribe).setVisibility(View.GONE);
            findViewById(R.id.llAlreadySubscriber).setVisibility(View.VISIBLE);
        } else {
            unsubscribeButton.setVisibility(View.GONE);
            findViewById(R.id.llSubscribe).setVisibility(View.VISIBLE);
            findViewById(R.id.llAlreadySubscriber).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the countdown tick and the delayed credit refresh from the handler.
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(refreshRunnable);
        // Clears the shared MemoryCache entries each time the screen pauses.
        MemoryCache.entries.clear();
    }

    private void updateCreditsDisplay() {
        // Any pending tick is cancelled first, so repeated calls do not start a second countdown
        // chain.
        handler.removeCallbacks(countdownRunnable);
        // The counters are read from App.currentUser, not from the event, so this runs the same
        // for any caller.
        if (freeCreditsView == null) {
            return;
        }
        freeCreditsView.setText(String.valueOf(App.currentUser.getCreditsCounters().getFree().intValue()));
        paidCreditsView.setText(String.valueOf(App.currentUser.getCreditsCounters().getPaid().intValue()));
        // The countdown runs whenever free credits are zero or less, whatever the paid count; only
        // the positive-free case hides the "no more free credits" views.
        if (App.currentUser.getCreditsCounters().getFree() > 0) {
            findViewById(R.id.noMoreFreeCredits).setVisibility(View.GONE);
            findViewById(R.id.nextFreeCredits).setVisibility(View.GONE);
            findViewById(R.id.llNoMoreFreeCredits).setVisibility(View.GONE);
        } else if (App.currentUser.getCreditsCounters().getPaid() > 0) {
            findViewById(R.id.noMoreFreeCredits).setVisibility(View.VISIBLE);
            findViewById(R.id.nextFreeCredits).setVisibility(View.VISIBLE);
            findViewById(R.id.llNoMoreFreeCredits).setVisibility(View.VISIBLE);
            scheduleCountdown();
        } else {
            findViewById(R.id.noMoreFreeCredits).setVisibility(View.VISIBLE);
            findViewById(R.id.nextFreeCredits).setVisibility(View.VISIBLE);
            findViewById(R.id.llNoMoreFreeCredits).setVisibility(View.VISIBLE);
            scheduleCountdown();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CreditsCounters.UpdatedEvent event) {
        updateCreditsDisplay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(RefreshCreditsTask.RefreshCreditsEvent event) {
        super.onMessageEvent(event);
        updateSubscriptionViews();
        // The timestamp is in milliseconds, so the difference is divided by 1000 to get whole
        // seconds.
        secondsUntilFreeCredits = (App.currentUser.getNextFreeCreditsTs() - System.currentTimeMillis()) / 1000;
        // If the server still reports no free credits after the due time, the task is polled again
        // after 10000 ms instead of restarting the countdown, which would fire a refresh at once.
        if (App.currentUser.getCreditsCounters().getFree() == 0 && secondsUntilFreeCredits <= 0) {
            handler.postDelayed(refreshRunnable, 10000);
        } else {
            progressView.setVisibility(View.INVISIBLE);
            updateCreditsDisplay();
        }
    }

    private void scheduleCountdown() {
        if (progressView == null) {
            return;
        }
        // Example: 3725 seconds left gives hours 3725 / 3600 = 1, minutes (3725 % 3600) / 60 = 125
        // / 60 = 2, seconds 125 % 60 = 5. This is formatted as "01", "02" and "05", so the six
        // views read 0 1 0 2 0 5.
        secondsUntilFreeCredits = (App.currentUser.getNextFreeCreditsTs() - System.currentTimeMillis()) / 1000;
        // Integer division already truncates here, so Math.floor does not change the result.
        long hours = (long) Math.floor(secondsUntilFreeCredits / 3600);
        long minutes = (long) Math.floor((secondsUntilFreeCredits % 3600) / 60);
        long seconds = (secondsUntilFreeCredits % 3600) % 60;
        String formattedHours = String.format("%02d", hours);
        String formattedMinutes = String.format("%02d", minutes);
        String formattedSeconds = String.format("%02d", seconds);
        // Each view shows one character, taken from the first two characters of its zero-padded
        // field.
        countdownViews[0].setText(formattedHours.substring(0, 1));
        countdownViews[1].setText(formattedHours.substring(1, 2));
        countdownViews[2].setText(formattedMinutes.substring(0, 1));
        countdownViews[3].setText(formattedMinutes.substring(1, 2));
        countdownViews[4].setText(formattedSeconds.substring(0, 1));
        countdownViews[5].setText(formattedSeconds.substring(1, 2));
        // When the due time is reached, the tick chain stops and a refresh starts; its event
        // either redraws the display or schedules a poll.
        if (secondsUntilFreeCredits <= 0) {
            progressView.setVisibility(View.VISIBLE);
            new RefreshCreditsTask(getApplicationContext(), session, serverUrl, apiKey).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHelp:
                startActivity(WebViewActivity.newIntent(this, getString(R.string.help_premium_url), "parametres", "aide"));
                break;
            case R.id.llSubscribe:
                launchSubscription("subscription_weekly");
                break;
            case R.id.btnUnsubscribe:
                Intent unsubscribeIntent = new Intent(this, UnsubscribeActivity.class);
                // The auto-renewing flag from the last credits fetch is passed on, and stays true
                // by default if no fetch has arrived yet.
                unsubscribeIntent.putExtra("subscription_auto_renewing", subscriptionAutoRenewing);
                startActivity(unsubscribeIntent);
                break;
            case R.id.credits_pack_small:
            case R.id.credits_pack_mini:
            case R.id.credits_pack_medium:
            case R.id.credits_pack_big:
                if ("release".equalsIgnoreCase("alpha")) {
                    debugFakePurchase((String) view.getTag());
                } else {
                    launchPurchase((String) view.getTag());
                }
                break;
        }
    }

    private void debugFakePurchase(String productId) {
        try {
            // Builds a Purchase from fixed JSON and sends it straight to VerifyPurchaseTask,
            // skipping the billing helper and payload verification.
            Purchase dummyPurchase = new Purchase("credits_pack_small",
                    "{\"orderId\": \"fake_debug_ff_" + UUID.randomUUID().toString()
                            + "\",\"packageName\":\"mobi.zalmerix.Smax\",\"productId\":\"subscription_weekly\",\"purchaseTime\":1462807753649,\"purchaseState\":0,\"developerPayload\":\"4KT8+lDSfIp6kK4tm2v6U1yBmoCWLhGFXf17cQ93hFIU\\/GcsMp+6ngG8VmZsaI2V\",\"purchaseToken\":\"lecoclgheegoemgkpndicplb.AO-J1Ow_59SCOBIhqO_pBXveh3eIF7h-VXIhTrLPLq3k1Vn2MRixJFN8LSNtH_CLfcgRGE4bkFW-peQ3ymy4WmNInkNj2Q-QaDSuJT0M-r6Zmqv1XGIeU6Utq5Mv8adaz\",\"autoRenewing\":true}",
                    "plop");
            new VerifyPurchaseTask(session, dummyPurchase).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the inventory query result from the billing listener to the main-thread handler.
     */
    public static class InventoryEvent {
        public IabResult result;
        public Inventory inventory;
    }

    /**
     * Carries the setup result from the billing listener to the main-thread handler.
     */
    public static class SetupEvent {
        public IabResult result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VerifyPurchaseTask.VerifyResultEvent event) {
        if (event.success) {
            try {
                // The credit counters are updated only inside the consume callback, and always
                // from the server's values in the event, whatever iabResult reports.
                billingHelper.consumeAsync(event.purchase, new IabHelper.ConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult iabResult) {
                        // Update credits to the value returned by the server.
                        App.currentUser.getCreditsCounters().setPaid(event.paidCredits);
                        App.currentUser.getCreditsCounters().setFree(event.freeCredits);
                        updateCreditsDisplay();
                        hideLoadingDialog();
                    }
                });
                // When the activity was started with return-after-purchase true, it finishes right
                // after starting the consume, without waiting for the callback.
                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("return-after-purchase")) {
                    if (getIntent().getExtras().getBoolean("return-after-purchase")) {
                        finish();
                    }
                }
            } catch (IabHelper.IabAsyncInProgressException e) {
                showMessageId(R.string.billing_unavailable);
            }
            // dismissProgress runs after the consume call on the success path, whether or not that
            // call threw.
            dismissProgress();
        } else {
            // A server rejection leaves the purchase unconsumed and the counters unchanged.
            hideLoadingDialog();
            showMessage(getString(R.string.billing_credits_server_error));
        }
    }

    protected void handlePurchase(Purchase purchase) {
        // The inline progress view is replaced by the modal loading dialog while the server
        // verifies.
        progressView.setVisibility(View.GONE);
        showLoadingDialog();

        // The purchase is logged for analytics before server verification, so it is recorded even
        // if the server later rejects it.
        logPurchaseEvent(purchase);

        // Send the purchase to the server
        new VerifyPurchaseTask(session, purchase).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void logPurchaseEvent(Purchase purchase) {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        // SKUs that are missing from the inventory are not logged.
        SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
        if (skuDetails != null) {
            // Example: 1990000 micros becomes 1.99. Because new BigDecimal is built from a double,
            // the value can carry a long binary fraction instead of exactly two decimals.
            logger.logPurchase(new BigDecimal(skuDetails.getPriceAmountMicros() / 1000000d), Currency.getInstance(skuDetails.getPriceCurrencyCode()));
        }
    }

    @Override
    public void onFragmentResult(String requestKey, String result) {
        // nothing
    }
}
