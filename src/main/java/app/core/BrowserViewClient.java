/*
 * Connects one BrowserTab to its web view's callbacks. Page start, resource loads and page finish
 * update the tab's progress, security state and navigation state. Errors, authentication, logins,
 * keys and intercepted requests are passed on to the tab's manager, the engine or ResourceLoader.
 * A navigation to a different host, port or scheme is reloaded through loadUrlAlternate, with the
 * tab marked REDIRECT and the old URL kept as the view's tag; the RESTORING state later clears
 * that tag. The two resubmission messages are shared with the dialog listeners, which consume
 * them, and while the tab isn't ready no dialog or prompt is shown.
 */
package app.core;

import android.accounts.Account;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;

import com.telteno.ms.web.HttpAuthHandler;
import com.telteno.ms.web.SslErrorHandler;
import com.telteno.ms.web.WebView;
import com.telteno.ms.web.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

final class BrowserViewClient extends WebViewClient {
    /**
     * The message pair from onFormResubmission, held while the resubmission dialog is open; a
     * non-null resendMessage means such a dialog is already showing. The fields are
     * package-private so the dialog listeners can send and clear them.
     */
    Message dontResendMessage;
    /**
     * Set by onPageFinished; on SDK below 21 the next shouldOverrideUrlLoading consumes it and
     * treats that one navigation as same-origin.
     */
    private boolean pageFinished;
    Message resendMessage;
    final BrowserTab tab;

    BrowserViewClient(BrowserTab browserTab) {
        this.tab = browserTab;
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        SafeSearchRewriter.handleWebView(webView);
        // Leaving RESTORING drops the URL kept in the view's tag by an earlier cross-origin
        // reload.
        if (this.tab.navState == BrowserTab.NavigationState.RESTORING) {
            webView.setTag((String) null);
            this.tab.navState = BrowserTab.NavigationState.IDLE;
        }
        this.tab.pageStarted = true;
        this.tab.showProgress = true;
        this.tab.progress = 5;
        this.tab.currentPage = new BrowserTab.PageInfo(webView.isPrivateBrowsingEnabled(), str, bitmap);
        // The running history task is detached by clearing its owner link, then forgotten.
        if (this.tab.historyTask != null) {
            this.tab.historyTask.owner = null;
            this.tab.historyTask = null;
        }
        if (this.tab.toggleOwner != null) {
            ToggleOwner toggleOwner = this.tab.toggleOwner;
            // When an adapter is in use, the list is emptied through it with a change
            // notification; otherwise only the plain fallback list is cleared.
            if (toggleOwner.useAdapter) {
                ToggleOwner.Holder.ItemAdapter listAdapter = toggleOwner.holder.adapter;
                listAdapter.items.clear();
                listAdapter.notifyDataSetChanged();
            } else if (toggleOwner.fallbackList != null) {
                toggleOwner.fallbackList.clear();
            }
            if (this.tab.tabManager.isLoadingIndicatorEnabled()) {
                this.tab.toggleOwner.showLoading(2);
            }
        }
        // pendingSave holds the AccountTokenCallback parked by onReceivedLoginRequest; a new page
        // abandons that pending login, and the manager restores the tab.
        if (this.tab.pendingSave != null) {
            this.tab.pendingSave.tab.pendingSave = null;
            BrowserTab.clearPendingSave(this.tab);
            this.tab.tabManager.restoreTab(this.tab);
        }
        this.tab.tabManager.onPageStarted(this.tab, webView, bitmap);
        this.tab.updateToolbar();
    }

    @Override
    public final void onLoadResource(String str) {
        if (str != null && str.length() > 0 && this.tab.currentPage.state == BrowserTab.LoadState.SECURE && !URLUtil.isHttpsUrl(str) && !URLUtil.isDataUrl(str) && !URLUtil.isAboutUrl(str)) {
            this.tab.currentPage.state = BrowserTab.LoadState.INSECURE;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        BrowserTab.finishLoading(this.tab);
        this.pageFinished = true;
        // navState serves as a 1-based index into NavigationStateMap.VALUES: a mapped value of 1
        // moves the tab to LOADING, 2 moves it to RESTORING, and any other value leaves navState
        // as it is.
        switch (NavigationStateMap.VALUES[this.tab.navState - 1]) {
            case 1:
                this.tab.navState = BrowserTab.NavigationState.LOADING;
                break;
            case 2:
                this.tab.navState = BrowserTab.NavigationState.RESTORING;
                break;
        }
        BrowserTab.updateFromWebView(this.tab, webView);
        this.tab.tabManager.onPageFinished(this.tab);
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        // These five codes are dropped without any change to the tab; every other code goes to
        // handleLoadError with its description. The failing URL is not used.
        switch (i) {
            case -13:
            case -12:
            case -10:
            case -6:
            case -2:
                return;
            default:
                BrowserTab.handleLoadError(this.tab, i, str);
                return;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Returning false lets the view load the URL itself. That happens when the tab is blocked
        // or not ready, or when the manager's shouldOverride returns true.
        if (this.tab.blocked || !this.tab.ready || this.tab.tabManager.shouldOverride(this.tab, webView, str)) {
            return false;
        }
        boolean isDifferentOrigin = BrowserViewClient.isDifferentOrigin(webView, str);
        // On SDK below 21, the first check after a page finishes counts as same-origin, and the
        // flag is reset so that only this one check is affected.
        if (AndroidVersion.getSdkInt() < 21 && this.pageFinished) {
            isDifferentOrigin = false;
            this.pageFinished = false;
        }
        boolean handleUrl;
        if (isDifferentOrigin) {
            this.tab.navState = BrowserTab.NavigationState.REDIRECT;
            webView.setTag(webView.getUrl());
            webView.loadUrlAlternate(str);
            handleUrl = true;
        } else {
            // Same-origin URLs are left to the engine's handleUrl, whose answer is returned; a
            // leftover RESTORING state is reset to IDLE with the tag cleared.
            handleUrl = EngineHolder.getInstance().engine.handleUrl(this.tab, str);
            if (this.tab.navState == BrowserTab.NavigationState.RESTORING) {
                webView.setTag((String) null);
                this.tab.navState = BrowserTab.NavigationState.IDLE;
            }
        }
        return handleUrl;
    }

    @Override
    public final void onFormResubmission(WebView webView, Message message, Message message2) {
        // message resends the form and message2 declines to. A tab that isn't ready resends at
        // once, and so does a second request that arrives while a dialog is already pending.
        if (!this.tab.ready) {
            message.sendToTarget();
        } else if (this.resendMessage != null) {
            message.sendToTarget();
        } else {
            this.resendMessage = message;
            this.dontResendMessage = message2;
            // Each listener receives this client so it can send and clear the stored messages;
            // cancelling the dialog resends the form through ResendCancelListener.
            new AlertDialog.Builder(this.tab.context).setTitle(com.telteno.ms.telteno_pc.R.string.browserFrameFormResubmitLabel).setMessage(com.telteno.ms.telteno_pc.R.string.browserFrameFormResubmitMessage).setPositiveButton(com.telteno.ms.telteno_pc.R.string.ok, new PositiveClickListener(this)).setNegativeButton(com.telteno.ms.telteno_pc.R.string.cancel, new DialogClickListener(this)).setOnCancelListener(new ResendCancelListener(this)).show();
        }
    }

    @Override
    public final void doUpdateVisitedHistory(WebView webView, String str, boolean z) {
        // Every history update is forwarded to the manager; the URL and the reload flag are not
        // passed on.
        this.tab.tabManager.onHistoryUpdated(this.tab);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // A tab that isn't ready cancels the load and is marked ERROR. Otherwise the
        // "show_security_warnings" preference, true when unset, decides between a dialog offering
        // continue, view certificate or go back, and proceeding with no prompt.
        if (!this.tab.ready) {
            sslErrorHandler.cancel();
            BrowserTab.setLoadState(this.tab, BrowserTab.LoadState.ERROR);
        } else if (this.tab.settings.preferences.getBoolean("show_security_warnings", true)) {
            new AlertDialog.Builder(this.tab.context).setTitle(com.telteno.ms.telteno_pc.R.string.security_warning).setMessage(com.telteno.ms.telteno_pc.R.string.ssl_warnings_header).setIconAttribute(android.R.attr.alertDialogIcon).setPositiveButton(com.telteno.ms.telteno_pc.R.string.ssl_continue, new SslErrorClickListener(this, sslErrorHandler, sslError)).setNeutralButton(com.telteno.ms.telteno_pc.R.string.view_certificate, new ViewCertificateListener(this, webView, sslErrorHandler, sslError)).setNegativeButton(com.telteno.ms.telteno_pc.R.string.ssl_go_back, new NegativeClickListener(this)).setOnCancelListener(new CancelListener(this, sslErrorHandler)).show();
        } else {
            sslErrorHandler.proceed();
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String str, String str2) {
        this.tab.tabManager.onHttpAuth(this.tab, webView, httpAuthHandler, str, str2);
    }

    @Override
    public final WebResourceResponse shouldInterceptUrlWithFlag(String str, boolean z) {
        // Flagged requests go to the engine first. served is reset to false on each such call and
        // set true only when the engine returns a response. Unflagged requests, and flagged ones
        // the engine doesn't answer, fall through to shouldInterceptUrl.
        if (z) {
            this.tab.served = false;
            WebResourceResponse handleRequest = EngineHolder.getInstance().engine.handleRequest(this.tab, str);
            if (handleRequest != null) {
                this.tab.served = true;
                return handleRequest;
            }
        }
        return shouldInterceptUrl(str);
    }

    @Override
    public final WebResourceResponse shouldInterceptUrl(String str) {
        // URLs that ResourceLoader blocks skip the file check and go straight to loadResource.
        if (!ResourceLoader.isBlocked(str)) {
            Uri parse = Uri.parse(str);
            if (parse.getScheme().toLowerCase().equals("file")) {
                File file = new File(parse.getPath());
                // getCanonicalPath resolves ".." segments and symbolic links, so a path that
                // climbs into the data directory by a detour still matches the prefix.
                try {
                    // Files inside the app's private data directory are served as an empty page
                    if (file.getCanonicalPath().startsWith(this.tab.context.getApplicationContext().getApplicationInfo().dataDir)) {
                        return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("<html><body></body></html>".getBytes("UTF-8")));
                    }
                } catch (Exception unused) {
                    // A path that can't be resolved gets the same empty page; only an encoding
                    // failure here falls through to loadResource.
                    try {
                        return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("<html><body></body></html>".getBytes("UTF-8")));
                    } catch (UnsupportedEncodingException unused2) {
                    }
                }
            }
        }
        return ResourceLoader.loadResource(this.tab.context, str);
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        // Keys are offered to the manager only while the tab is ready; otherwise false leaves them
        // to the view.
        return this.tab.ready && this.tab.tabManager.handleKey(keyEvent);
    }

    @Override
    public final void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        // The superclass sees the key only when the tab is ready and the manager didn't handle it;
        // while the tab isn't ready, the key is dropped.
        if (this.tab.ready && !this.tab.tabManager.handleUnhandledKey(keyEvent)) {
            super.onUnhandledKeyEvent(webView, keyEvent);
        }
    }

    @Override
    public final void onReceivedLoginRequest(WebView webView, String str, String str2, String str3) {
        // str is the account type, str2 the account name to match, and str3 goes into the token
        // type: for example, args "abc" give "weblogin:abc".
        AccountTokenCallback callback = new AccountTokenCallback(this.tab.tabManager.getActivity(), webView, this.tab, this.tab.tabManager);
        callback.accounts = callback.accountManager.getAccountsByType(str);
        callback.authTokenType = "weblogin:" + str3;
        // If there are no accounts of that type, nothing happens. A matching name requests its
        // token with the callback as the receiver. With no match, the callback is parked in
        // pendingSave, and the login prompt is shown only if the tab is ready.
        if (callback.accounts.length != 0) {
            for (Account account : callback.accounts) {
                if (account.name.equals(str2)) {
                    callback.accountManager.getAuthToken(account, callback.authTokenType, null, callback.activity, callback, null);
                    return;
                }
            }
            callback.tab.pendingSave = callback;
            if (callback.tab.ready) {
                callback.tabManager.showLoginPrompt(callback.tab);
            }
        }
    }

    /**
     * The re-send question was answered: the pending re-send message is spent.
     */
    final void resyncHeaders() {
        this.resendMessage = null;
    }

    /**
     * The re-send question was answered: the pending do-not-re-send message is spent, so the next
     * re-send asks again.
     */
    final void launchEvents() {
        this.dontResendMessage = null;
    }

    /**
     * Reports whether host, port or scheme differ; null inputs or an unparseable URL count as
     * same-origin. Ports are compared as parsed, so an omitted port (-1) differs from an explicit
     * 443.
     */
    private static boolean isDifferentOrigin(WebView webView, String str) {
        if (str == null || webView == null || webView.getUrl() == null) {
            return false;
        }
        URI uri;
        URI uri2;
        try {
            uri = new URI(str);
            uri2 = new URI(webView.getUrl());
        } catch (URISyntaxException unused) {
            return false;
        }
        return !TextUtils.equals(uri.getHost(), uri2.getHost()) || uri.getPort() != uri2.getPort()
                || !TextUtils.equals(uri.getScheme(), uri2.getScheme());
    }
}
