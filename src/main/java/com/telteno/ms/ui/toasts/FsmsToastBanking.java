/*
 * Default-text toast for the banking type; its message is the trusted banking site notification
 * string.
 */
package com.telteno.ms.ui.toasts;

import android.content.Context;

import com.telteno.ms.telteno_pc.R;

public class FsmsToastBanking extends FsmsToastDefault {

    public FsmsToastBanking(final Context ctx) {
        super(FsmsToastType.TOAST_BANKING, ctx.getString(R.string.SAFE_BANKING_TRUSTED_ENTER_NOTIFICATION));
    }
}
