package mobi.zalmerix.Smax.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;

import okhttp3.Credentials;

public class WebViewActivity extends BaseActivity2 {
    protected ProgressBar progressBar;
    protected WebView webView;
    protected TextView titleView;
    /**
     * Built in onCreate around the progress bar, so it can only exist once the views have been
     * looked up.
     */
    private WebViewActivity.PageClient pageClient;

    public WebViewActivity() {
        super(false, "", "", false);
    }

    /**
     * Routes the WebView's navigations. loadingView may be null, and then a finished page changes
     * nothing.
     */
    public static class PageClient extends WebViewClient {
        private Activity activity;
        private View loadingView;

        public PageClient(Activity activity, View loadingView) {
            super();
            this.activity = activity;
            this.loadingView = loadingView;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadingView == null) {
                return;
            }
            loadingView.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            App.log("WebViewActivity", url);
            // Only https links on a service host stay in the WebView.
            Uri uri = Uri.parse(url);

            if (url.startsWith("smax://")) {
                App.handleAppLink(activity, url);
                return true;
            }

            // Links outside the service's own hosts, or to them without https, open in an external app
            if (!isSmaxUri(uri) || !"https".equals(uri.getScheme())) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ex) {
                }
                return true;
            }

            // false lets the WebView load https service pages itself.
            return false;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Answers with the same login + "/android" and password that loadUrl puts in its
            // header; other hosts get WebViewClient's default handling.
            if (isSmaxHost(host)) {
                handler.proceed(App.getAuthLogin(activity) + "/android", App.getAuthPassword(activity));
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }
    }

    /**
     * Matches the host exactly or any subdomain. Because of the leading dot, a.service.example
     * passes but otherservice.example does not. host must not be null.
     */
    public static boolean isSmaxHost(String host) {
        return (host.equals("service.example") || host.endsWith(".service.example"));
    }

    /**
     * URIs without a host, such as mailto: links, count as outside the service.
     */
    public static boolean isSmaxUri(Uri uri) {
        return (uri.getHost() != null && isSmaxHost(uri.getHost()));
    }

    /**
     * The extras keys must match the ones onResume reads. An empty or null statGroup turns page
     * tracking off.
     */
    public static Intent newIntent(Context context, String url, String statGroup, String statPage) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("stat_group", statGroup);
        bundle.putString("stat_page", statPage);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onNavigationEvent(String group, String page) {
    }

    @Override
    public void onNavigationReset() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set and the views found before PageClient is built, since it takes
        // the progress bar.
        setContentView(R.layout.webview_activity);
        progressBar = findViewById(R.id.LoadingProgress);
        webView = findViewById(R.id.cwebview);
        titleView = findViewById(R.id.txtTitle);
        // Stays hidden until the chrome client below receives a page title.
        titleView.setVisibility(View.INVISIBLE);
        pageClient = new PageClient(this, progressBar);

        webView.setBackgroundColor(getResources().getColor(R.color.main_background));

        webView.setWebChromeClient(
            new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    titleView.setText(title);
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        );

        webView.setWebViewClient(pageClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(App.userAgent);
        // Logs the user agent the WebView reports after the override.
        App.log("User-Agent", webView.getSettings().getUserAgentString());

        webView.requestFocusFromTouch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            webView.destroy();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the intent carries extras, as newIntent provides. Because loading happens here,
        // the URL is loaded again on every resume, not only the first.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("stat_group"))) {
            BaseActivity.trackPageView(
                    this,
                    getIntent().getExtras().getString("stat_group"),
                    getIntent().getExtras().getString("stat_page")
            );
        }

        loadUrl(getIntent().getExtras().getString("url"));
    }

    protected void loadUrl(String url) {
        // Shown here and hidden again by PageClient.onPageFinished.
        progressBar.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(url);

        // Credentials are only sent to the service's own hosts over https
        if (isSmaxUri(uri) && uri.getScheme().equals("https")) {
            // Credentials.basic builds "Basic " followed by the Base64 of login/android:password,
            // the same pair onReceivedHttpAuthRequest answers with.
            Map<String, String> headers = new HashMap<>();
            headers.put(
                    "Authorization",
                    Credentials.basic(App.getAuthLogin(this) + "/android", App.getAuthPassword(this))
            );
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is
        // none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
