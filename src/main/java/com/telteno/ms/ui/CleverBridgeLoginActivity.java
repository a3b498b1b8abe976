/*
 * Runs a web-based activation page and waits for it to navigate to a launch-intent link that
 * carries a subscription code. onCreate loads the page, or skips it when the app is locked or a
 * code is already stored. The WebViewClient moves loadingState between the progress, page and
 * error views, and on a matching link it hands the code to the Handler. Handler messages run in
 * sequence. Message 100 reloads the page after a retry; 101 stores the code and sends 102; 102
 * opens WelcomeScreenActivity, sets result 1 and finishes. loadingState and the web view's state
 * are carried across recreation in the saved bundle.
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
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.tutorial.TutorialActivity;
import com.telteno.ms.web.CookieManager;
import com.telteno.ms.web.FsmsWeb;
import com.telteno.ms.web.SslErrorHandler;
import com.telteno.ms.web.WebSettings;
import com.telteno.ms.web.WebView;
import com.telteno.ms.web.WebViewClient;

import java.util.List;

import app.core.AndroidVersion;
import app.core.AppState;
import app.core.Activity2;

public class CleverBridgeLoginActivity extends Activity2 implements View.OnClickListener, Handler.Callback
{
    /**
     * Created lazily in loadLoginPage and set back to null once a code is captured, so every
     * lifecycle method here checks it for null.
     */
    private WebView webView;
    /**
     * Handles messages 100, 101 and 102; the one-second delays are posted through it.
     */
    private Handler handler;
    private FrameLayout webContainer;
    /**
     * setLoadingState turns 0 into 1, so 0 is not kept when set through it.
     */
    private int loadingState;
    /**
     * The prefix is 71 characters long, so in a matching 89-character URL the code sits at indexes
     * 71 to 84 and four characters follow it.
     */
    private String launchIntentPrefix;
    /**
     * Authority of the most recently finished page; it stays null until the first page finishes.
     */
    private String host;
    
    public CleverBridgeLoginActivity() {
        this.launchIntentPrefix = "intent:#Intent;action=com.telteno.ms.ACTION_LAUNCH;S.SUBSCRIPTION_CODE=";
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        FsmsWeb.setup(this);
        UiHelper.setPortraitIfSmall(this);
        this.getString(R.string.SAFE_ACTIVATION_URL);
        this.setContentView(R.layout.safe_login);
        this.handler = new Handler(this);
        this.findViewById(R.id.loginRetryBtn).setOnClickListener(this);
        this.webContainer = (FrameLayout)this.findViewById(R.id.wvPlaceHolder);
        AppState.getInstance();
        // When locked or already activated, the page is skipped and message 102 opens the welcome
        // screen after one second.
        if (AppState.isLocked() || !TextUtils.isEmpty(ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE))) {
            this.handler.sendEmptyMessageDelayed(102, 1000L);
            return;
        }
        // The first creation starts at state 0; a recreated activity takes loading_state from
        // the saved bundle. Both load the page.
        if (bundle == null) {
            this.setLoadingState(0);
            this.loadLoginPage();
        }
        else {
            // onRestoreInstanceState runs after this and sets loadingState again. It also restores
            // the saved web view state into the view created here.
            this.setLoadingState(bundle.getInt("loading_state"));
            this.loadLoginPage();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.resumeTimers();
        }
    }
    
    @Override
    protected void onPause() {
        if (this.webView != null) {
            this.webView.pauseTimers();
        }
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        if (this.webView != null) {
            // The view is detached from its container before it is destroyed.
            this.webContainer.removeView(this.webView.getViewGroup());
            this.webView.destroy();
        }
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        if (this.webView != null) {
            this.webView.saveState(bundle);
        }
        bundle.putInt("loading_state", this.loadingState);
        super.onSaveInstanceState(bundle);
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.loadingState = bundle.getInt("loading_state");
        if (this.webView != null) {
            this.webView.restoreState(bundle);
        }
    }
    
    @Override
    public void onBackPressed() {
        // With safe.start.main.on.back set, the main activity is started before the default back
        // handling.
        if (this.getIntent().getBooleanExtra("safe.start.main.on.back", false)) {
            TutorialActivity.startMainActivity(this);
        }
        super.onBackPressed();
    }
    
    @Override
    public void onClick(final View view) {
        // Retry shows the progress view at once and reloads through message 100 one second later.
        // Leaving state 600 here is also what lets the next onPageFinished show the page.
        this.setLoadingState(1);
        this.handler.sendEmptyMessageDelayed(100, 1000L);
    }
    
    // 0 and 1 show the progress view, 2 shows the page, 3 is used after the code was received, 600 shows the error view.
    private void setLoadingState(final int loadingState) {
        // Example: passing 0 stores 1 and falls through to the progress layout, as 1 and 3 do.
        // States 2 and 600 set their own views and return. Any other value is stored but changes
        // no view.
        this.loadingState = loadingState;
        switch (this.loadingState) {
            case 0: {
                this.loadingState = 1;
                break;
            }
            case 1:
            case 3: {
                break;
            }
            case 2: {
                this.webContainer.setVisibility(0);
                this.findViewById(R.id.progresslayout).setVisibility(8);
                return;
            }
            case 600: {
                this.webContainer.setVisibility(8);
                this.findViewById(R.id.progresslayout).setVisibility(0);
                this.findViewById(R.id.loadingSafeLoginPrg).setVisibility(8);
                this.findViewById(R.id.failedText).setVisibility(0);
                this.findViewById(R.id.loginRetryBtn).setVisibility(0);
                return;
            }
            default: {
                return;
            }
        }
        this.webContainer.setVisibility(8);
        this.findViewById(R.id.progresslayout).setVisibility(0);
        this.findViewById(R.id.loadingSafeLoginPrg).setVisibility(0);
        this.findViewById(R.id.failedText).setVisibility(8);
        this.findViewById(R.id.loginRetryBtn).setVisibility(8);
    }
    
    @SuppressLint({ "SetJavaScriptEnabled" })
    private void loadLoginPage() {
        // The web view and its client are built once and reused on retry; every call, new view or
        // reused, loads the activation URL.
        if (this.webView == null) {
            this.webView = new WebView(this, null);
            this.webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            this.webView.setScrollBarOutsideOverlay();
            this.webView.enableScrollbarFading();
            this.configureWebSettings();
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
                    // In the error state, navigation is ignored until a retry moves loadingState
                    // away from 600.
                    if (CleverBridgeLoginActivity.this.loadingState == 600) {
                        return;
                    }
                    // The link is accepted only when it is exactly 89 characters and the last
                    // finished page was on the store URL's host. Before any page has finished,
                    // host is null and the check fails.
                    if (s != null && s.startsWith(CleverBridgeLoginActivity.this.launchIntentPrefix) && s.length() == 89 && Uri.parse(UiHelper.buildStoreUrl()).getAuthority().equals(CleverBridgeLoginActivity.this.host)) {
                        // The subscription code follows the launch intent prefix.
                        final String decodeSubscriptionCode = AndroidVersion.decodeSubscriptionCode(s.substring(71, 85));
                        TrackingHelper.getInstance().trackEvent(31, new Object[0]);
                        // The web view is torn down and nulled so later lifecycle calls skip it.
                        // The code is stored one second later through message 101.
                        CleverBridgeLoginActivity.this.setLoadingState(3);
                        if (CleverBridgeLoginActivity.this.webView != null) {
                            CleverBridgeLoginActivity.this.webContainer.removeView(CleverBridgeLoginActivity.this.webView.getViewGroup());
                            CleverBridgeLoginActivity.this.webView.destroy();
                            CleverBridgeLoginActivity.this.webView = null;
                        }
                        CleverBridgeLoginActivity.this.handler.sendMessageDelayed(CleverBridgeLoginActivity.this.handler.obtainMessage(101, decodeSubscriptionCode), 1000L);
                    }
                }
                
                @Override
                public final void onPageFinished(final WebView webView, final String s) {
                    if (s != null) {
                        // Every finished URL updates host, including in the error state.
                        CleverBridgeLoginActivity.this.host = Uri.parse(s).getAuthority();
                    }
                    if (CleverBridgeLoginActivity.this.loadingState == 600) {
                        return;
                    }
                    // Skipped in the error state, so a failed load keeps the error view even if a
                    // page then finishes.
                    CleverBridgeLoginActivity.this.setLoadingState(2);
                }
                
                @Override
                public final void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
                    // Any load error switches to the error view with its retry button.
                    CleverBridgeLoginActivity.this.setLoadingState(600);
                }
                
                @Override
                public final void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
                    sslError.getUrl();
                    sslError.getPrimaryError();
                    CleverBridgeLoginActivity.this.setLoadingState(600);
                }
            });
            CookieManager.getInstance();
            CookieManager.flush();
            // The view is added to the container only when it is created, so a reused view is not
            // added twice.
            this.webContainer.addView(this.webView.getViewGroup());
        }
        this.webView.loadUrlAlternate(buildActivationUrl().toString());
    }
    
    @SuppressLint({ "SetJavaScriptEnabled" })
    private void configureWebSettings() {
        final WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportZoom(false);
        settings.enableZoom();
        settings.resetZoomSettings();
        settings.setLoadsImagesAutomatically(true);
    }
    
    private static Uri buildActivationUrl() {
        final Uri.Builder builder = new Uri.Builder();
        final Uri parse = Uri.parse(UiHelper.buildStoreUrl());
        final String scheme = parse.getScheme();
        String scheme2;
        if (scheme == null) {
            scheme2 = "https";
        }
        else {
            scheme2 = scheme;
        }
        builder.scheme(scheme2);
        builder.authority(parse.getAuthority());
        final List<String> pathSegments = parse.getPathSegments();
        if (pathSegments != null) {
            for (final String segment : pathSegments) {
                builder.appendPath(segment);
            }
        }
        return builder.build();
    }
    
    @Override
    public boolean handleMessage(final Message message) {
        switch (message.what) {
            case 100: {
                this.loadLoginPage();
                break;
            }
            case 101: {
                final String s = (String)message.obj;
                // The stored code is what makes a later onCreate skip the page.
                ApplicationSettings.getInstance().setString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE, s);
                this.handler.sendEmptyMessage(102);
                break;
            }
            case 102: {
                this.startActivity(new Intent(this.getApplicationContext(), WelcomeScreenActivity.class));
                // Result 1 is set before finishing so the caller receives it.
                this.setResult(1);
                this.finish();
                break;
            }
            // Other message codes return false and are left unhandled.
            default: {
                return false;
            }
        }
        return true;
    }
}
