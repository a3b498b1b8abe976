/*
 * Handles the result of an AccountManager auth-token request for one browser tab. run() reads the
 * "authtoken" string from the future. With a token, it loads that token into the WebView through
 * loadUrlAlternate, clears the tab's pendingSave, and resumes the tab through the ToolbarSettings
 * if the tab is active. A null token or any exception from the future goes to fallback().
 * fallback() parks this callback on the tab as pendingSave and pauses an active tab, or, when
 * another callback is already parked, only notifies completionCallback.
 */
package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.web.WebView;

public final class AccountTokenCallback implements AccountManagerCallback<Bundle> {
    AutoLoginView completionCallback;
    String authTokenType;
    final BrowserActivity activity;
    /**
     * Must be assigned before getAccountNames is called, since that method reads its length
     * directly.
     */
    Account[] accounts;
    /**
     * Set to 1 by fallback() on every failed token request.
     */
    int attempts = 0;
    final ToolbarSettings tabManager;
    private final WebView webView;
    final BrowserTab tab;
    final AccountManager accountManager;

    public interface CompletionCallback {
        void onComplete();
    }

    @Override
    public final void run(AccountManagerFuture<Bundle> future) {
        try {
            String token = future.getResult().getString("authtoken");
            if (token == null) {
                fallback();
                return;
            }

            webView.loadUrlAlternate(token);
            // Clearing pendingSave here lets a later fallback on this tab park a new callback
            // instead of only notifying completionCallback.
            tab.pendingSave = null;
            if (tab.active) {
                tabManager.resume(tab);
            }
        } catch (Exception e) {
            fallback();
        }
    }

    public AccountTokenCallback(BrowserActivity activity, WebView webView, BrowserTab tab, ToolbarSettings loader) {
        this.activity = activity;
        this.webView = webView;
        this.tab = tab;
        this.tabManager = loader;
        this.accountManager = AccountManager.get(activity);
    }

    private void fallback() {
        attempts = 1;
        // If another callback is already pending on the tab, only completionCallback is notified and this
        // instance does not replace it.
        if (tab.pendingSave != null) {
            if (completionCallback != null) {
                completionCallback.onComplete();
            }
        } else {
            tab.pendingSave = this;
            if (tab.active) {
                tabManager.pause(tab);
            }
        }
    }

    /**
     * Copies each account's name, in order, into an array of the same length; an empty accounts
     * array yields an empty array.
     */
    public final String[] getAccountNames() {
        String[] names = new String[accounts.length];

        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }

        return names;
    }
}
