package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telteno.ms.ui.MainActivity;
import com.telteno.ms.ui.pagenavigation.IPageNavigator.PageType;

/**
 * Intents that open the app's screens from notifications and other screens.
 */
public final class NotificationResources {
    private NotificationResources() {
    }

    /** Opens the main screen on its home page, on top of any screens of the app still open. */
    public static Intent getHomeIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("pagetype", PageType.HOME.ordinal());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** Opens the main screen on the page that a notification id is about. */
    public static Intent createIntent(Context context, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("pagetype", pageFor(id).ordinal());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent buildIntent(Context context, int id) {
        return createIntent(context, id);
    }

    /** Where a feature that the licence does not allow leads: the expired-subscription page. */
    public static Intent buildIntent(Context context) {
        return createIntent(context, -20);
    }

    /** Starts the app the way the launcher does. */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent != null ? intent : getHomeIntent(context);
    }

    public static PendingIntent getContentIntent(Context context, int id) {
        return PendingIntent.getActivity(context, -id, createIntent(context, id),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The arguments fill the notification's text only; the screen it opens is the id's page. */
    public static PendingIntent getContentIntentWithArgs(Context context, int id, Object[] args) {
        return getContentIntent(context, id);
    }

    /** The page of each notification id of NotificationHelper; the others open the home page. */
    private static PageType pageFor(int id) {
        switch (id) {
            case -5: case -6: case -7: case -8: case -9: case -10: case -11: case -12:
            case -24: case -25: case -26: case -27:
                return PageType.ANTI_VIRUS;
            case -2: case -20: case -31: case -32: case -33: case -43:
                return PageType.SUBSCRIBE;
            case -13: case -14: case -41:
                return PageType.SAFE_BROWSER;
            case -23: case -44: case -45: case -46: case -47:
                return PageType.PARENTAL_CONTROL;
            case -29:
                return PageType.ANTI_THEFT;
            default:
                return PageType.HOME;
        }
    }
}
