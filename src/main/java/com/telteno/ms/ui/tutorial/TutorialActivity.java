/*
 * Shows a tutorial bundled as an HTML asset in a WebView and sends the user on from it. Once the
 * page finishes loading, the code calls the page's JavaScript start function with localized
 * strings and theme colors. The page calls back through the WebAppInterface object, exposed as
 * "Android": newUser and oldUser open SafeloginActivity in create-account or login mode, while
 * skipLogin and the back button go to MainActivity. The intent_start_scanning and
 * intent_show_upgrade_view extras this activity was started with are carried to whichever screen
 * comes next. Each exit path records tracking event 30 and finishes this activity.
 */
package com.telteno.ms.ui.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.BaseActivity;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.MainActivity;
import com.telteno.ms.ui.SafeloginActivity;
import com.telteno.ms.ui.UiHelper;

public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);
        UiHelper.setAdaptiveOrientation((Activity) this);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire for other URLs as well, so only the tutorial page itself
                // swaps the spinner for the WebView and receives the start call.
                if ("file:///android_asset/tutorial/index.html".equals(url)) {
                    // should show webview and hide loading progress
                    findViewById(R.id.webView).setVisibility(View.VISIBLE);
                    findViewById(R.id.progressLoading).setVisibility(View.GONE);

                    // render UI
                    String uiParams = String.format(
                            "start(" +
                                    "\"ANDROID\", " +
                                    "\"%s\", " +        // HOME_VIEW_STATUS_DEVICE_PROTECTED
                                    "\"%s\", " +        // TUTORIAL_CONTENT_PROTECT_OTHER_DEVICES
                                    "\"%s\", " +        // TUTORIAL_CONTENT_PROTECT_FAMILY
                                    "\"%s\", " +        // SAFE_LOGIN
                                    "\"%s\", " +        // TUTORIAL_CONTENT_SAFE_LOGIN
                                    "\"%s\", " +        // TUTORIAL_CONTENT_CREATE_ACCOUNT
                                    "\"%s\", " +        // TUTORIAL_CONTENT_ALREADY_HAVE_ACCOUNT
                                    "\"%s\", " +        // TUTORIAL_CONTENT_LOG_IN
                                    "\"%s\", " +        // TUTORIAL_CONTENT_SKIP
                                    "\"%s\", " +        // R.color.c1h2
                                    "\"%s\", " +        // R.color.c1h3
                                    "\"%s\", " +        // R.color.c2
                                    "\"%s\", " +        // R.color.c6
                                    "\"%s\", " +        // R.color.c7
                                    "%b)",

                            getString(R.string.HOME_VIEW_STATUS_DEVICE_PROTECTED),
                            getString(R.string.TUTORIAL_CONTENT_PROTECT_OTHER_DEVICES, getString(R.string.SAFE_SERVICE_NAME)),
                            getString(R.string.TUTORIAL_CONTENT_PROTECT_FAMILY, getString(R.string.SAFE_SERVICE_NAME)),
                            getString(R.string.SAFE_LOGIN),
                            getString(R.string.TUTORIAL_CONTENT_SAFE_LOGIN, getString(R.string.SAFE_SERVICE_NAME)),
                            getString(R.string.TUTORIAL_CONTENT_CREATE_ACCOUNT),
                            getString(R.string.TUTORIAL_CONTENT_ALREADY_HAVE_ACCOUNT, getString(R.string.SAFE_SERVICE_NAME)),
                            getString(R.string.TUTORIAL_CONTENT_LOG_IN),
                            getString(R.string.TUTORIAL_CONTENT_SKIP),
                            String.format("#%06X", (0xffffff & getResources().getColor(R.color.c1h2))),
                            String.format("#%06X", (0xffffff & getResources().getColor(R.color.c1h3))),
                            String.format("#%06X", (0xffffff & getResources().getColor(R.color.c2))),
                            String.format("#%06X", (0xffffff & getResources().getColor(R.color.c6))),
                            String.format("#%06X", (0xffffff & getResources().getColor(R.color.c7))),
                            false);

                    // A javascript: URL runs start in the already loaded page instead of
                    // navigating away from it.
                    webView.loadUrl("javascript:" + uiParams);
                }
            }

            // Any load error closes the tutorial without opening another screen.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // exit in case of error during loading file
                finish();
            }
        });
        webView.setHorizontalScrollBarEnabled(false);

        // JavaScript and the "Android" bridge are set up before the page load starts, so the
        // page's script can reach newUser, oldUser and skipLogin from the start.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(), "Android");
        webView.loadUrl("file:///android_asset/tutorial/index.html");
        // A fully transparent background lets the activity layout show through the page.
        webView.setBackgroundColor(0x00000000);
    }

    @Override
    public void onBackPressed() {
        // startMainActivity opens MainActivity and finishes this activity before the default back
        // handling runs; if the activity is already finishing, no new screen is started.
        startMainActivity(TutorialActivity.this);
        super.onBackPressed();
        TrackingHelper.getInstance().trackEvent(30, "skip");
    }

    public class WebAppInterface {
        /**
         * Holds the enclosing activity so the bridge methods can read its launch intent and finish
         * it.
         */
        private TutorialActivity activity = TutorialActivity.this;

        @JavascriptInterface
        public void log(String msg) {
        }

        @JavascriptInterface
        public void newUser() {
            TrackingHelper.getInstance().trackEvent(30, "create_account");
            // The isFinishing check stops a repeated click in the page from opening a second login
            // screen after the first one has started.
            if (!activity.isFinishing()) {
                Intent intent = new Intent(MobileSecurityApplication.getInstance(), SafeloginActivity.class);
                // Only this extra differs from oldUser: true asks SafeloginActivity for account
                // creation, and safe.start.main.on.back is set in both methods.
                intent.putExtra("safe.create.account", true);
                intent.putExtra("safe.start.main.on.back", true);
                intent.putExtra("intent_start_scanning",
                        activity.getIntent().getBooleanExtra("intent_start_scanning", false));
                intent.putExtra("intent_show_upgrade_view",
                        activity.getIntent().getBooleanExtra("intent_show_upgrade_view", false));
                activity.startActivity(intent);
                // Finishing removes the tutorial from the back stack, so back from the login
                // screen does not return here.
                activity.finish();
            }
        }

        @JavascriptInterface
        public void oldUser() {
            TrackingHelper.getInstance().trackEvent(30, "login");
            if (!activity.isFinishing()) {
                Intent intent = new Intent(MobileSecurityApplication.getInstance(), SafeloginActivity.class);
                // False selects the login mode of SafeloginActivity.
                intent.putExtra("safe.create.account", false);
                intent.putExtra("safe.start.main.on.back", true);
                intent.putExtra("intent_start_scanning",
                        activity.getIntent().getBooleanExtra("intent_start_scanning", false));
                intent.putExtra("intent_show_upgrade_view",
                        activity.getIntent().getBooleanExtra("intent_show_upgrade_view", false));
                activity.startActivity(intent);
                activity.finish();
            }
        }

        @JavascriptInterface
        public void skipLogin() {
            TrackingHelper.getInstance().trackEvent(30, "skip");
            startMainActivity(activity);
        }
    }

    /**
     * Static and typed to BaseActivity so it can be run against any such activity, using that
     * activity's own launch extras.
     */
    public static void startMainActivity(BaseActivity activity) {
        if (activity.isFinishing())
            return;
        String key = null;
        // Only one extra is forwarded, and the upgrade view wins: with both flags true,
        // MainActivity gets intent_show_upgrade_view only; with neither, it gets no extra.
        if (activity.getIntent().getBooleanExtra("intent_show_upgrade_view", false))
            key = "intent_show_upgrade_view";
        else if (activity.getIntent().getBooleanExtra("intent_start_scanning", false))
            key = "intent_start_scanning";

        Intent intent = new Intent(MobileSecurityApplication.getInstance(), MainActivity.class);
        if (key != null) {
            intent.putExtra(key, true);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
