/*
 * Default-text toast for the browser enforcement type; its message is the enforcement string
 * formatted with the parental control and safe browser feature names.
 */
package com.telteno.ms.ui.toasts;

import android.content.Context;

import com.telteno.ms.telteno_pc.R;

public class FsmsToastSecureBrowserEnforcement extends FsmsToastDefault {

    public FsmsToastSecureBrowserEnforcement(final Context ctx) {
        super(FsmsToastType.TOAST_BROWSER_ENFORCEMENT,
              ctx.getString(R.string.SECURE_BROWSER_ENFORCEMENT_NOTIFICATION,
                            ctx.getString(R.string.PARENTAL_CONTROL_FEATURE_NAME),
                            ctx.getString(R.string.FEATURE_SAFE_BROWSER)));
    }
}
