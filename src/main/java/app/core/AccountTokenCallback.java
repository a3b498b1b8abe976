package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.web.WebView;

/**
 * Receives the auth token for a browser tab's auto login. On failure it parks itself on the tab so
 * loading waits.
 */
public final class AccountTokenCallback implements AccountManagerCallback<Bundle> {
    AutoLoginView pendingTask;
    String token;
    final BrowserActivity activity;
    Account[] accounts;
    int attempts = 0;
    final TabController loader;
    private final WebView webView;
    final TabInfo tab;
    final AccountManager accountManager;

    public interface CompletionCallback {
        void onComplete();
    }

    @Override
    public final void run(AccountManagerFuture<Bundle> future) {
        try {
            // A null token and any failure of getResult, including cancellation, both go to
            // fallback.
            String token = future.getResult().getString("authtoken");
            if (token == null) {
                fallback();
                return;
            }

            webView.loadUrlAlternate(token);
            // The pending callback is cleared before resume so the tab is no longer held back.
            tab.pendingCallback = null;
            if (tab.active) {
                loader.resume(tab);
            }
        } catch (Exception e) {
            fallback();
        }
    }

    public AccountTokenCallback(BrowserActivity activity, WebView webView, TabInfo tab, TabController loader) {
        this.activity = activity;
        this.webView = webView;
        this.tab = tab;
        this.loader = loader;
        this.accountManager = AccountManager.get(activity);
    }

    private void fallback() {
        // attempts is set to 1, not incremented.
        attempts = 1;
        // If another callback is already pending on the tab, only pendingTask is notified and this
        // instance does not replace it.
        if (tab.pendingCallback != null) {
            if (pendingTask != null) {
                pendingTask.onComplete();
            }
        } else {
            tab.pendingCallback = this;
            if (tab.active) {
                loader.pause(tab);
            }
        }
    }

    /**
     * accounts must be set before this call, or it throws NullPointerException.
     */
    public final String[] getAccountNames() {
        String[] names = new String[accounts.length];

        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }

        return names;
    }
}
