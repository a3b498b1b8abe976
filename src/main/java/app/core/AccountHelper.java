package app.core;

import android.accounts.AccountManager;

import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * Whether the device has an account (such as a Google account) through which it can be found.
 */
public final class AccountHelper {
    private final MobileSecurityApplication app;

    public AccountHelper(MobileSecurityApplication app) {
        this.app = app;
    }

    public boolean hasAccount() {
        try {
            return AccountManager.get(app).getAccounts().length > 0;
        } catch (SecurityException e) {
            return false;
        }
    }
}
