package app.core;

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
}
