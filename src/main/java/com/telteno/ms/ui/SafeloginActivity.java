/*
 * Shows the account and activation web page in a WebView and turns the page's final redirect into
 * stored activation data. buildActivationUrl gives the page a random redirect host. When
 * onPageStarted sees that host with shared_secret, user_uuid and license_uuid, the values go
 * through the Handler as MESSAGE_TRIGGER_ACTIVATION, which stores them in ApplicationSettings. The
 * resulting activation code change leads to MESSAGE_FINISH_ACTIVATION, which opens
 * WelcomeScreenActivity, sets result 1 and finishes. setLoadingState switches between the
 * progress, error and web views; WebView errors and failed background connection checks end in
 * PROGRESS_ERROR, and the retry button reloads the page after one second.
 */
package com.telteno.ms.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettingsNotifier;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.tutorial.TutorialActivity;
import com.telteno.ms.web.CookieManager;
import com.telteno.ms.web.FsmsWeb;
import com.telteno.ms.web.SslErrorHandler;
import com.telteno.ms.web.WebSettings;
import com.telteno.ms.web.WebView;
import com.telteno.ms.web.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import app.core.AndroidVersion;
import app.core.Activity2;
import app.core.CertificateTrust;

public class SafeloginActivity extends Activity2 implements View.OnClickListener,
        ApplicationSettingsNotifier.OnSettingsChangedListener, Handler.Callback {

    /**
     * These intent extras are read in onCreate, and PARAM_SHOW_HOME and CREATE_ACCOUNT are also
     * used as keys for the saved instance state.
     */
    public static final String PARAM_REFERRER = "safe.referrer";

    public static final String PARAM_ATTRIBUTION_ID = "safe.attribution.id";

    public static final String CREATE_ACCOUNT = "safe.create.account";

    private static final String PARAM_SHOW_HOME = "safe.show.home";

    /**
     * This key is read in onBackPressed; when it is true, pressing back also starts the main
     * activity through TutorialActivity.
     */
    public static final String ALLOW_BUILT_IN = "safe.start.main.on.back";

    /**
     * The loading states are kept in loadingState, and setLoadingState replaces PROGRESS_START
     * with PROGRESS_LOADING.
     */
    private static final int PROGRESS_START = 0;

    private static final int PROGRESS_LOADING = 1;

    private static final int PROGRESS_SHOWING = 2;

    private static final int PROGRESS_REDIRECT = 3;

    /**
     * While loadingState holds this value, onPageStarted and onPageFinished ignore page events, so
     * the error view stays until the user retries.
     */
    private static final int PROGRESS_ERROR = 600;

    /**
     * Single-thread executor for the host connection checks. onPageStarted creates it lazily, and
     * it is shut down on MESSAGE_SSL_ERROR and in onDestroy.
     */
    ExecutorService executor;

    /**
     * Message codes dispatched in handleMessage.
     */
    private static final int MESSAGE_TRIGGER_LOAD_WEBVIEW = 100;

    private static final int MESSAGE_TRIGGER_ACTIVATION = 101;

    private static final int MESSAGE_FINISH_ACTIVATION = 102;

    private static final int MESSAGE_SSL_ERROR = 103;

    /**
     * loadWebView creates the WebView lazily and releaseWebView sets it back to null, so code
     * outside loadWebView's creation path checks it for null.
     */
    WebView webView;
    private FrameLayout webViewContainer;
    int loadingState;

    boolean showHome;

    /**
     * Random UUID set by buildActivationUrl. It stays null in home mode, where no page authority
     * can match it.
     */
    String redirectHost;
    private String referrer;

    private String attributionId;

    private boolean createAccount;
    Handler handler;

    /**
     * Socket factory for the host connection checks; it stays null if CertificateTrust.create
     * throws.
     */
    CertificateTrust sslSocketFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FsmsWeb.setup(this);

        UiHelper.setPortraitIfSmall(this);

        getString(R.string.SAFE_ACTIVATION_URL);

        setContentView(R.layout.safe_login);
        // The Handler is created on the main thread, so every message runs there, including
        // MESSAGE_SSL_ERROR posted from the executor thread.
        handler = new Handler(this);

        findViewById(R.id.loginRetryBtn).setOnClickListener(this);
        webViewContainer = (FrameLayout)findViewById(R.id.wvPlaceHolder);

        attributionId = getIntent().getStringExtra(PARAM_ATTRIBUTION_ID);
        referrer = getIntent().getStringExtra(PARAM_REFERRER);
        createAccount = getIntent().getBooleanExtra(CREATE_ACCOUNT, false);
        showHome = getIntent().getBooleanExtra(PARAM_SHOW_HOME, false);

        try {
            sslSocketFactory = CertificateTrust.create();
        } catch (Exception e) {
        }

        // A stored activation code, outside home mode, finishes the screen after one second
        // without loading any page.
        if (!showHome
                && ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE) != null) {
            handler.sendEmptyMessageDelayed(MESSAGE_FINISH_ACTIVATION, 1000);
        } else {
            // A fresh start builds and loads the page at once. On recreation, loadingState and the
            // flags come back in onRestoreInstanceState, and the page is loaded again afterwards.
            if (savedInstanceState == null) {
                setLoadingState(PROGRESS_START);
                loadWebView();
            } else {
                handler.sendEmptyMessage(MESSAGE_TRIGGER_LOAD_WEBVIEW);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView timers are paused in onPause and resumed here.
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.pauseTimers();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending reload messages are removed so that handleMessage does not build a WebView after
        // destruction, and shutdownNow tries to stop a host check that is still running.
        handler.removeMessages(MESSAGE_TRIGGER_LOAD_WEBVIEW);
        releaseWebView();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (webView != null) {
            // WebView history is saved into the same bundle as the state fields.
            webView.saveState(outState);
        }
        outState.putInt("loading_state", loadingState);
        outState.putBoolean(PARAM_SHOW_HOME, showHome);
        outState.putBoolean(CREATE_ACCOUNT, createAccount);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // On recreation, onCreate only posts MESSAGE_TRIGGER_LOAD_WEBVIEW, so this restored state
        // is replaced by PROGRESS_LOADING once that message runs.
        loadingState = savedInstanceState.getInt("loading_state");

        showHome = savedInstanceState.getBoolean(PARAM_SHOW_HOME);
        createAccount = savedInstanceState.getBoolean(CREATE_ACCOUNT);

        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(ALLOW_BUILT_IN, false)) {
            TutorialActivity.startMainActivity(this);
        }

        super.onBackPressed();
    }

    /**
     * Only the retry button uses this listener: it shows the progress view and reloads the page
     * one second later through the Handler.
     */
    public void onClick(View v) {
        setLoadingState(PROGRESS_LOADING);
        handler.sendEmptyMessageDelayed(MESSAGE_TRIGGER_LOAD_WEBVIEW, 1000);
    }

    /**
     * Stores the state and shows the matching views. Error shows the failure text and the retry
     * button, showing reveals the WebView, and start, redirect and loading show the spinner. Any
     * other value only updates the field.
     */
    private void setLoadingState(int state) {
        loadingState = state;
        switch (loadingState) {
            case PROGRESS_ERROR:
                webViewContainer.setVisibility(View.GONE);
                findViewById(R.id.progresslayout).setVisibility(View.VISIBLE);
                findViewById(R.id.loadingSafeLoginPrg).setVisibility(View.GONE);
                findViewById(R.id.failedText).setVisibility(View.VISIBLE);
                findViewById(R.id.loginRetryBtn).setVisibility(View.VISIBLE);
                break;
            case PROGRESS_SHOWING:
                webViewContainer.setVisibility(View.VISIBLE);
                findViewById(R.id.progresslayout).setVisibility(View.GONE);
                break;
            case PROGRESS_START:
                loadingState = PROGRESS_LOADING;
                // falls through to the loading view
            case PROGRESS_REDIRECT:
            case PROGRESS_LOADING:
                webViewContainer.setVisibility(View.GONE);
                findViewById(R.id.progresslayout).setVisibility(View.VISIBLE);
                findViewById(R.id.loadingSafeLoginPrg).setVisibility(View.VISIBLE);
                findViewById(R.id.failedText).setVisibility(View.GONE);
                findViewById(R.id.loginRetryBtn).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the WebView only once, setting up its settings, cookies and page callbacks, and adds
     * it to the placeholder. Every call, including repeated ones, then loads the URL from
     * buildActivationUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView() {
        if (webView == null) {
            webView = new WebView(this, null);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

            webView.setScrollBarOutsideOverlay();
            webView.enableScrollbarFading();
            configureWebSettings();

            CookieManager.getInstance().setAcceptCookie(true);
            // Cookies are accepted, including third-party cookies for this WebView.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onPageStarted(WebView view, final String pageUrl, Bitmap bitmap) {
                    // After an error, and always in home mode, page starts are ignored, so neither
                    // redirect detection nor host checks run.
                    if (loadingState == PROGRESS_ERROR || showHome) {
                        return;
                    }

                    Uri responseUri = Uri.parse(pageUrl);

                    // Only the random redirect host is treated as the login result. If all three
                    // values are present, the page is stopped and the data goes to the Handler. An
                    // error_code, or any missing value, falls through to PROGRESS_ERROR.
                    if (responseUri.getAuthority() != null && responseUri.getAuthority().equals(redirectHost)) {
                        final String errorCode = responseUri.getQueryParameter("error_code");
                        if (errorCode != null) {
                            responseUri.getQueryParameter("error_description");
                        } else {
                            final String secret = responseUri.getQueryParameter("shared_secret");
                            final String userUuid = responseUri.getQueryParameter("user_uuid");
                            final String licenseUuid = responseUri.getQueryParameter("license_uuid");

                            if (secret != null
                                    && userUuid != null
                                    && licenseUuid != null) {
                                TrackingHelper.getInstance().trackEvent(31);

                                setLoadingState(PROGRESS_REDIRECT);

                                if (webView != null) {
                                    webView.stopLoading();
                                }

                                // The secret is normalized by UiHelper, and the activation message
                                // is delivered one second later on the main thread.
                                Message message = handler.obtainMessage(MESSAGE_TRIGGER_ACTIVATION, new ActivationData(
                                    UiHelper.normalizeActivationCode(secret),
                                    userUuid,
                                    licenseUuid));
                                handler.sendMessageDelayed(message, 1000);
                                return;
                            }
                        }

                        setLoadingState(PROGRESS_ERROR);
                    }

                    // A page URL that java.net.URL cannot parse is handled the same way as an SSL
                    // error.
                    URL pageUrlObject;
                    try {
                        pageUrlObject = new URL(pageUrl);
                    } catch (MalformedURLException e) {
                        handler.sendEmptyMessage(MESSAGE_SSL_ERROR);
                        return;
                    }

                    // Service hosts are also connected to with the own socket factory; a failure aborts loading.
                    String host = pageUrlObject.getHost().toLowerCase();
                    // Hosts are compared by suffix after lowercasing, so subdomains match too. The
                    // check runs on the executor, and only an exception, such as a failed
                    // handshake with sslSocketFactory, posts MESSAGE_SSL_ERROR.
                    if (host.endsWith("vendor.example") || host.endsWith("vendor-api.example")) {
                        if (executor == null) {
                            executor = Executors.newSingleThreadExecutor();
                        }
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    HttpsURLConnection connection = (HttpsURLConnection) new URL(pageUrl).openConnection();
                                    connection.setSSLSocketFactory(sslSocketFactory);
                                    connection.connect();
                                    connection.disconnect();

                                } catch (Exception e) {
                                    if (handler != null) {
                                        handler.sendEmptyMessage(MESSAGE_SSL_ERROR);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public final void onPageFinished(WebView view, String url) {
                    // An error view that is already shown is not replaced by the WebView when the
                    // failed page finishes.
                    if (loadingState == PROGRESS_ERROR) {
                        return;
                    }

                    setLoadingState(PROGRESS_SHOWING);
                }

                @Override
                public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Any load error reported by the WebView shows the failure text and the retry
                    // button.
                    setLoadingState(PROGRESS_ERROR);
                }

                @Override
                public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    error.getUrl();
                    error.getPrimaryError();

                    getResources();

                    // Every SSL error cancels the load and shows the error view.
                    handler.cancel();
                    setLoadingState(PROGRESS_ERROR);
                }

            });

            // Outside home mode, stored cookies are cleared before the first page load.
            if (!showHome) {
                CookieManager.getInstance();
                CookieManager.clearCookies();
            }

            webViewContainer.addView(webView.getViewGroup());
        }

        // buildActivationUrl also sets redirectHost, which onPageStarted compares against, and it
        // runs here before the load starts.
        webView.loadUrlAlternate(buildActivationUrl());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        // JavaScript is enabled, scripts may not open windows, and images load automatically; the
        // zoom calls go through the wrapper's WebSettings.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportZoom(false);
        webSettings.enableZoom();
        webSettings.resetZoomSettings();
        webSettings.setLoadsImagesAutomatically(true);
    }

    /**
     * In home mode this returns the home URL with language parameters. Otherwise each call creates
     * a new random redirect host, so a redirect from an earlier load no longer matches. The URL is
     * built from the base address, then the operator segment, then provision_license, followed by
     * the fixed parameters, the locale and the optional create_account, attribution and referrer
     * parameters.
     */
    private String buildActivationUrl() {
        if (showHome) {
            return Uri.parse(UiHelper.appendLanguageParams(getString(R.string.SAFE_HOME_URL))).toString();
        }

        redirectHost = UUID.randomUUID().toString();
        String filePath = getString(R.string.SAFE_ACTIVATION_URL);
        Uri uri = Uri.parse(filePath);
        Uri.Builder builder = uri.buildUpon();

        String scheme = uri.getScheme();
        // A base URL without a scheme gets https.
        if (scheme == null) {
            scheme = "https";
        }
        builder.scheme(scheme);

        String operator = getString(R.string.SAFE_OPERATOR);
        // An empty SAFE_OPERATOR string returns null, and no path or parameters are added.
        if (!operator.isEmpty()) {
            builder.appendPath(operator);
            builder.appendPath("provision_license");
            builder.appendQueryParameter("client_os", "mob-android");
            builder.appendQueryParameter("redirect_url", "https://" + redirectHost);
            builder.appendQueryParameter("product_category", "SECURITY");
            builder.appendQueryParameter("locale", AndroidVersion.getLocale(this));

            if (createAccount) {
                builder.appendQueryParameter("initial_view", "create_account");
            }

            if (!TextUtils.isEmpty(attributionId)) {
                builder.appendQueryParameter("attribution_id", attributionId);
            }

            if (!TextUtils.isEmpty(referrer)) {
                builder.appendQueryParameter("referrer", referrer);
            }

            Uri resultUri = builder.build();
            return resultUri.toString();
        }

        return null;
    }

    @Override
    public final void onSettingChanged(ApplicationSettings.Key key) {
        // Only a change of SAFE_ACTIVATION_CODE finishes activation. The listener is added in
        // MESSAGE_TRIGGER_ACTIVATION and removed in MESSAGE_FINISH_ACTIVATION.
        if (ApplicationSettings.Key.SAFE_ACTIVATION_CODE == key) {
            handler.sendEmptyMessage(MESSAGE_FINISH_ACTIVATION);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_TRIGGER_LOAD_WEBVIEW:
                setLoadingState(PROGRESS_LOADING);
                loadWebView();
                return true;
            case MESSAGE_TRIGGER_ACTIVATION: {
                    ActivationData data = (ActivationData)msg.obj;

                    // The listener is added before the activation code is written, so that write
                    // reaches onSettingChanged. Because onSettingChanged only queues
                    // MESSAGE_FINISH_ACTIVATION, the license UUID is also stored before the finish
                    // message runs.
                    ApplicationSettings.getInstance().setString(ApplicationSettings.Key.SAFE_USER_UUID, data.userUuid);

                    ApplicationSettingsNotifier.getInstance().addListener(this);
                    ApplicationSettings.getInstance().setString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE,
                        data.sharedSecret);
                    ApplicationSettings.getInstance().setString(ApplicationSettings.Key.SAFE_LICENSE_UUID,
                        data.licenseUuid);

                    // Once the data is stored, the WebView is removed and destroyed.
                    releaseWebView();
                }
                return true;

            case MESSAGE_FINISH_ACTIVATION:
                ApplicationSettingsNotifier.getInstance().removeListener(this);
                // Result 1 makes SafeWelcomeActivity close as well.
                startActivity(new Intent(getApplicationContext(), WelcomeScreenActivity.class));
                setResult(1);
                finish();
                return true;

            case MESSAGE_SSL_ERROR:
                // Stops further host checks and the page load, then shows the retry view; a later
                // host check creates a new executor.
                if (executor != null) {
                    executor.shutdownNow();
                    executor = null;
                }
                if (webView != null) {
                    webView.stopLoading();
                }

                setLoadingState(PROGRESS_ERROR);
                return true;

            default:
                return false;
        }
    }

    /**
     * Detaches the WebView from the placeholder before destroying it, and the null field lets
     * loadWebView build a new one later.
     */
    private void releaseWebView() {
        if (webView != null) {
            webViewContainer.removeView(webView.getViewGroup());
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Holds the three redirect values while the activation message waits in the Handler queue.
     */
    private class ActivationData {
        final String sharedSecret;
        final String userUuid;
        final String licenseUuid;

        ActivationData(String sharedSecret, String userUuid, String licenseUuid) {
            super();
            this.sharedSecret = sharedSecret;
            this.userUuid = userUuid;
            this.licenseUuid = licenseUuid;
        }
    }

}
