package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.telteno.browser.BrowserActivity;

/**
 * Builds the broadcast that asks the home screen for a shortcut to a page.
 */
final class ShortcutHelper {
    private ShortcutHelper() {
    }

    /**
     * The shortcut opens url in the browser under the title; the touch icon, else the favicon,
     * is its picture.
     */
    static Intent createShortcutIntent(Context context, String url, String title, Bitmap touchIcon, Bitmap favicon) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        open.setClass(context, BrowserActivity.class);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        Bitmap icon = touchIcon != null ? touchIcon : favicon;
        if (icon != null) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        }
        return shortcut;
    }
}
