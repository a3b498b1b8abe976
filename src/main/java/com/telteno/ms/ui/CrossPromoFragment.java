/*
 * Shows a cross-promotion web page in a WebView that is built on demand and placed in a
 * placeholder FrameLayout. showState switches the view between loading, loaded and error, and
 * records the current state in state. The WebViewClient callbacks move the view to loaded or
 * error, and the retry button reloads after a one-second delayed handler message. The WebView is
 * destroyed on every pause and rebuilt on resume, and market links are handed to an external
 * activity.
 */
package com.telteno.ms.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.SslErrorHandler;
import com.telteno.ms.web.WebSettings;
import com.telteno.ms.web.WebView;
import com.telteno.ms.web.WebViewClient;

public class CrossPromoFragment extends BaseFeatureView implements View.OnClickListener {

    private View rootView;
    private WebView webView;
    private FrameLayout webContainer;
    /**
     * Last value passed to showState; onPageFinished reads it so that an earlier error view is not
     * replaced by content.
     */
    private int state;

    private final String tag = "CrossPromoFragment";

    /**
     * Values passed to showState; any other value is stored in state but changes no views.
     */
    private static final int STATE_INITIALIZING = 0;
    private static final int STATE_CONTENT_LOADED = 1;
    private static final int STATE_ERROR = 600;

    @Override
    final String getStatePrefix() {
        return "CrossPromoFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.view_cross_promo, container, false);
        UiHelper.readTag(rootView);
        rootView.findViewById(R.id.retryBtn).setOnClickListener(this);

        // Must be looked up before showState, which toggles this container's visibility.
        webContainer = (FrameLayout) rootView.findViewById(R.id.wvPlaceHolder);

        // The spinner is shown before loading starts, so the page callbacks always begin from
        // STATE_INITIALIZING.
        showState(STATE_INITIALIZING);
        loadPromoPage();
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On the first resume after onCreateView the WebView still exists, so only its timers
        // restart. After a pause it is null, so the page is rebuilt and reloaded.
        if (webView != null) {
            webView.resumeTimers();
        } else if (rootView != null) {
            showState(STATE_INITIALIZING);
            loadPromoPage();
        }
    }

    @Override
    public final void onStop() {
        if (webView != null) {
            // Only runs when a WebView still exists at stop time.
            webView.pauseTimers();
        }
        super.onStop();
    }

    @Override
    public final void onPause() {
        if (webView != null) {
            // The WebView is destroyed on every pause. After that, webView stays null until
            // loadPromoPage runs again from onCreateView, onResume or a retry.
            webContainer.removeView(webView.getViewGroup());
            webView.destroy();
            webView = null;
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        showState(STATE_INITIALIZING);
        handler.sendEmptyMessageDelayed(100, 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                loadPromoPage();
                return true;
            default:
                return false;
        }
    }

    private void showState(int i) {
        state = i;
        switch (i) {
            case STATE_INITIALIZING:
                webContainer.setVisibility(View.GONE);

                rootView.findViewById(R.id.progresslayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.loadingSafeLoginPrg).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.failedText).setVisibility(View.GONE);
                rootView.findViewById(R.id.retryBtn).setVisibility(View.GONE);
                break;

            // Only the container and the outer progress layout are toggled here, so the spinner,
            // text and retry button keep whatever visibility they had.
            case STATE_CONTENT_LOADED:
                webContainer.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.progresslayout).setVisibility(View.GONE);
                break;

            case STATE_ERROR:
                webContainer.setVisibility(View.GONE);

                rootView.findViewById(R.id.progresslayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.loadingSafeLoginPrg).setVisibility(View.GONE);
                rootView.findViewById(R.id.failedText).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.retryBtn).setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void loadPromoPage() {

        // An existing WebView is reused and just reloads the URL. A new one is built, configured
        // and added to the container only after a pause destroyed the last one, or on first
        // creation.
        if (webView == null) {

            webView = new WebView(getContext(), null);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setScrollBarOutsideOverlay();
            webView.enableScrollbarFading();

            configureWebSettings();

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                }

                @Override
                public final void onPageFinished(WebView webView, String str) {
                    // safe guard for cases where ReceivedError happens before PageFinished
                    if (STATE_ERROR != state) {
                        showState(STATE_CONTENT_LOADED);
                    }
                }

                @Override
                public final void onReceivedError(WebView webView, int j, String s, String s1) {
                    // Any load error shows the error view, and because state is then STATE_ERROR,
                    // a later onPageFinished leaves it in place.
                    showState(STATE_ERROR);
                }

                @Override
                public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslerror) {
                    sslerror.getUrl();
                    sslerror.getPrimaryError();
                    // After the base class handles the SSL error, the error view with its retry
                    // button is shown.
                    super.onReceivedSslError(webView, sslErrorHandler, sslerror);
                    showState(STATE_ERROR);
                }

                @Override
                public final boolean shouldOverrideUrlLoading(WebView webView, String s) {
                    // A market link is opened with ACTION_VIEW, and returning true stops the
                    // WebView from loading it. If no activity can handle it, false lets the
                    // WebView try the URL itself.
                    if (Uri.parse(s).getScheme().equals("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(s));
                            getActivity().startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            return false;
                        }
                    }
                    return false;
                }
            });

            // The WebView's wrapper view group is what goes into the container, and onPause
            // removes the same view group.
            webContainer.addView(webView.getViewGroup());
        }

        // The URL comes from a string resource and is loaded on every call, including when the
        // WebView is reused.
        String url = getResources().getString(R.string.CROSS_PROMO_URL);
        webView.loadUrlAlternate(url);
    }

    /**
     * JavaScript is on, scripts cannot open windows on their own, and zoom support is off.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportZoom(false);
        settings.enableZoom();
        settings.resetZoomSettings();
        settings.setLoadsImagesAutomatically(true);
    }
}
