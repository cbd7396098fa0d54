/*
 * Hosts a WebView that opens the url passed through newInstance and keeps navigation inside the
 * fragment. UrlHandlerClient intercepts every link: payment, store, PDF, phone, mail and non-http
 * links go to other apps, and http links are reloaded with the app-id header. ProgressChromeClient
 * drives the progress bar. onPageFinished records the page title that gates the options menu.
 * Logout loads the site's logout page, then clears cookies and cache through CookieClearTask and
 * reloads settings before the fragment closes. Back presses step through web history first.
 */
package com.lorlazo.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenrirex.app.CoreFragment;
import com.zenrirex.modules.ActivityModuleFacebook;
import com.zenrirex.net.WebRequest;
import com.zenrirex.util.BaseAsyncTask;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.util.Logger;
import com.lorlazo.app.api.ApiClient;
import com.lorlazo.app.api.ApiModels;
import com.lorlazo.app1086.R;

import java.util.HashMap;

public class WebViewFragment extends BaseFragment {

    /**
     * Message passed to startActivitySafely for links that no installed app handles.
     */
    private static final String NO_APP_FOR_LINK = "No application found to open this link";

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set only when the initial url's host contains "staging.example". Together with sslErrorHost,
     * it limits accepted certificate errors to that one host.
     */
    private boolean allowSslErrors;
    private String sslErrorHost;
    private String url;
    private HashMap<String, String> headers;
    /**
     * Stays null until the first page finishes loading; it serves as the title and as the
     * condition for building the options menu.
     */
    private String pageTitle;
    private boolean isAccountPage;
    /**
     * Set by logout and cleared in onPageFinished once the logout page has loaded.
     */
    private boolean logoutPending;

    @Override
    @NonNull
    public String getName() {
        return "FragmentWebView";
    }

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("ARG_KEY_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        webView = (WebView) findView(R.id.webView);
        progressBar = (ProgressBar) findView(R.id.progressBar);
    }

    @Override
    public String getTitle(Context context) {
        return pageTitle == null ? super.getTitle(context) : pageTitle;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onViewReady(Bundle savedInstanceState, CoreFragment.ViewState viewState) {
        super.onViewReady(savedInstanceState, viewState);

        // Views and clients are set up on every call, whether or not the view was restored.
        initViews();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " SCAPP");
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new UrlHandlerClient());

        // Get initial url from arguments and load.
        url = getArguments().getString("ARG_KEY_URL");
        if (url != null) {
            // Check to allow self-signed certificate.
            String host = Uri.parse(url).getHost();
            if (host != null && host.contains("staging.example")) {
                allowSslErrors = true;
                sslErrorHost = host;
            }

            if (url.contains("my-account.php")) {
                isAccountPage = true;
            }

            // Add authentication headers.
            headers = new HashMap<>();
            headers.put("X-SC-APP-ID", "1086");

            loadUrl(url);

        }
    }

    private void loadUrl(String url) {
        if (url != null) webView.loadUrl(url, headers);
    }

    public void logout() {
        activity.showLoading();
        // The flag is set before the logout page loads so that onPageFinished for that page clears
        // cookies and closes the fragment.
        logoutPending = true;
        loadUrl(MyApplication.get(activity).site.baseUrl + "logout.php");
    }

    public void share() {
        String title = pageTitle;
        // Shares the page title and the WebView's current url as one text, separated by a space.
        String url = webView.getUrl();
        IntentUtils.share(activity, null, title + " " + url);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only on page load.
        if (pageTitle != null) {
            // Logout is only offered on the account page once logged in; otherwise the account
            // page shows no menu.
            if (isAccountPage && activity.isLoggedIn())
                inflater.inflate(R.menu.menu_with_logout, menu);
            else if (!isAccountPage)
                inflater.inflate(R.menu.menu_with_share, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share and logout are consumed here; home and other ids may fall back to the base class.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_share:
                share();
                break;

            case R.id.action_logout:
                logout();
                break;

            case android.R.id.home: {
                // On these pages, leave without going back through the web history.
                String url = getArguments().getString("ARG_KEY_URL");
                if (url != null && (url.contains("/cal.php")
                        || url.contains("/login.php")
                        || url.contains("/members/"))) {
                    super.onBack();
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            }

            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }

    @Override
    public void onBack() {
        // Hides any loading indicator, then walks back through web history; only with no history
        // left does the base class handle back.
        activity.hideLoading();

        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBack();
        }
    }

    @Override
    public boolean hasBackHandling() {
        return true;
    }

    private class UrlHandlerClient extends WebViewClient {

        // Implement API 24+.

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl());
        }

        // Older API levels.

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(Uri.parse(url));
        }

        // Shared among both APIs.

        private boolean handleUrl(Uri uri) {
            // Always returns true, so the WebView never navigates on its own; http and https links
            // are reloaded through loadUrl so they keep the app-id header. Checks run in order:
            // payment.php, Play store and .pdf links open outside, tel: opens the dialer, mailto:
            // the mail app, and other non-http schemes a view intent. Example: a .pdf link goes
            // out, tel:123 dials, and a page.php link loads in place.
            String url = uri.toString();
            if (url.contains("payment.php")||url.contains("play.google")||url.endsWith(".pdf")) {
                IntentUtils.openUrl(activity, url);
            }
            else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                IntentUtils.startActivitySafely(activity, intent, NO_APP_FOR_LINK);
            }
            else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                IntentUtils.startActivitySafely(activity, intent, NO_APP_FOR_LINK);
            }
            else {
                String facebookAppId = "0";

                // With an app id other than "0" and a mobile Facebook OAuth dialog url, native
                // Facebook login replaces the dialog. The token is sent to the server, and on
                // login_status true the fragment's initial url is reloaded; otherwise the result
                // is shown as an error.
                if (facebookAppId != null && !facebookAppId.equals("0") && url.contains("https://m.facebook.com/dialog/oauth") && activity.getSiddurModule().getFacebookModule() != null) {
                    // Handle facebook links.
                    activity.getSiddurModule().getFacebookModule().login(true, false, false, true,new ActivityModuleFacebook.LoginCallback() {

                        @Override
                        public void onLoggedIn(String accessToken) {
                            // Send token back to server for recognition.
                            activity.showLoading();
                            ApiClient.loginWithFacebook(activity, accessToken)
                                    .execute(new WebRequest.Callback<ApiModels.ApiResult>() {
                                        @Override
                                        public void onResult(ApiModels.ApiResult res) {
                                            activity.hideLoading();
                                            if (res != null && !res.isError() && res.getData() != null && res.getData().optBoolean("login_status")) {
                                                // Reload the initial page.
                                                loadUrl(WebViewFragment.this.url);
                                            } else {
                                                activity.showError(res);
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
                }
                else if (!url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    IntentUtils.startActivitySafely(activity, intent, NO_APP_FOR_LINK);
                    return true;
                }
                else {
                    loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.error("onReceivedSslError");
            String errorUrl = error != null ? error.getUrl() : null;
            String errorHost = errorUrl != null ? Uri.parse(errorUrl).getHost() : null;
            // Accepts the error only for the host recorded from the initial url, compared without
            // case. An error with no url, or on any other host, gets the default WebViewClient
            // handling.
            if (allowSslErrors && errorHost != null && errorHost.equalsIgnoreCase(sslErrorHost)) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.error("onReceivedError");
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            activity.hideLoading();
            // The title is recorded here and the menu invalidated at the end, so
            // onCreateOptionsMenu shows its items once a page has loaded.
            pageTitle = view.getTitle();

            // If logout was pending let the main activity know.
            if (logoutPending) {
                // Cookies are cleared only after the logout page finishes, so its requests still
                // carry the session. Settings are then reloaded before the fragment closes through
                // the base back handling, which skips web history.
                CookieClearTask.clearCookies(activity);
                logoutPending = false;

                // Tell activity to clean up.
                activity.loadSettings(new Runnable() {
                    @Override
                    public void run() {
                        // Close fragment.
                        WebViewFragment.super.onBack();
                    }
                });
            }

            // When the account page loads before login, settings are fetched again; if they then
            // show the user logged in, history is cleared so back cannot return to pre-login
            // pages.
            if (url.contains("my-account.php") && !activity.isLoggedIn()) {
                activity.showLoading();
                // Download latest settings.
                activity.loadSettings(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        if (activity.isLoggedIn()) {
                            view.clearHistory();
                            activity.supportInvalidateOptionsMenu();
                        }
                    }
                });
            }

            activity.supportInvalidateOptionsMenu();
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar shows while progress is below 100 and hides at 100.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            }
            else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private static class CookieClearTask extends BaseAsyncTask {
        private CookieSyncManager syncManager;

        @Override
        protected Object doInBackground(Object[] params) {
            return flushCookies((Void[]) params);
        }

        public static void clearCookies(Context context) {
            try {
                // Clear the WebView cache.
                WebView wv = new WebView(context.getApplicationContext());
                wv.clearCache(true);
                wv.destroy();

                // Create singleton cookie manager (not needed for API 21+).
                CookieSyncManager syncManager = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? CookieSyncManager.createInstance(context) : null;

                // Flush cookies.
                new CookieClearTask(syncManager).flushCookies(new Void[]{null});

            } catch (Exception e) {
                Logger.error("FragmentWebView", e);
            }
        }

        CookieClearTask(CookieSyncManager manager) {
            syncManager = manager;
        }

        protected Void flushCookies(Void... params) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                // When no cookies are stored, nothing is removed or flushed.
                if (cookieManager != null && cookieManager.hasCookies()) {
                    cookieManager.setAcceptCookie(true);

                    // API 21 compliant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.removeAllCookies(null);
                        cookieManager.removeSessionCookies(null);
                        cookieManager.flush();
                    }
                    else {
                        syncManager.startSync();
                        cookieManager.removeAllCookie();
                        cookieManager.removeSessionCookie();
                        syncManager.stopSync();
                        syncManager.sync();
                    }

                    Logger.debug("FragmentWebView", "cookies flushed");

                }
            } catch (Exception e) {
                Logger.error("FragmentWebView", e);
            }
            return null;
        }
    }

}
