/*
 * Links each toast kind to the FsmsNotification setting whose isEnabled gates the toast and whose
 * setEnabled the toast's checkbox writes.
 */
package com.telteno.ms.ui.toasts;

import com.telteno.ms.settings.FsmsNotification;

public enum FsmsToastType {

    TOAST_BANKING(FsmsNotification.SHOW_TRUSTED_BANKING_SITE_NOTIFICATION),
    TOAST_SAFE_APP(FsmsNotification.SHOW_INSTALLED_APP_IS_SAFE_NOTIFICATION),
    TOAST_BROWSER_ENFORCEMENT(FsmsNotification.SHOW_BROWSER_ENFORCEMENT_NOTIFICATION);

    public final FsmsNotification notification;

    private FsmsToastType(final FsmsNotification notification) {
        this.notification = notification;
    }
}
