/*
 * Tells a subscriber how to cancel, and shows a different layout depending on whether the
 * subscription still auto-renews. The starting value comes from an intent extra, and
 * FetchCreditsTask refreshes it on resume (when a billing client exists) and on reloadData. The
 * credits event swaps the layout only when the value changes. The unsubscribe button opens the
 * store's subscriptions page.
 */
package mobi.zalmerix.Smax.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.tasks.FetchCreditsTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnsubscribeActivity extends BaseActivity2 implements View.OnClickListener {

    private boolean autoRenewing = false;

    public UnsubscribeActivity() {
        super(false, "", "", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent the default is true, so the unsubscribe layout is shown.
        autoRenewing = getIntent().getBooleanExtra("subscription_auto_renewing", true);

        showContent();
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        new FetchCreditsTask(getApplicationContext(), apiClient, preferences, billingClient, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (billingClient != null) {
            new FetchCreditsTask(getApplicationContext(), apiClient, preferences, billingClient, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FetchCreditsTask.FetchCreditsEvent event) {
        // setContentView replaces the whole view tree, and the button listener must be bound again
        // after it. That is why the layout is rebuilt only when the flag actually changes.
        if (event.autoRenewing != autoRenewing) {
            autoRenewing = event.autoRenewing;
            showContent();
        }
    }

    private void showContent() {
        if (autoRenewing) {
            setContentView(R.layout.unsubscribe_activity);
            findViewById(R.id.btnUnsubscribe).setOnClickListener(this);
        } else {
            setContentView(R.layout.unsubscribe_pending_activity);
        }
    }

    @Override
    public void onClick(View v) {
        // The action string equals Intent.ACTION_VIEW, so the system picks an app to open the
        // subscriptions URL.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(getString(R.string.play_store_subscriptions_url)));
        startActivity(intent);
    }


    @Override
    public void onDialogResult(String tag, String result) {

    }

    @Override
    public void onDialogDismissed() {

    }
}
