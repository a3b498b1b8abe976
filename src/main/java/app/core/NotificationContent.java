package app.core;

import android.app.PendingIntent;

import com.telteno.ms.telteno_pc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What one notification shows, filled in by NotificationHelper per notification id before it is
 * built: icon, texts, the intent its tap sends, its flags and sound defaults, and its actions.
 */
public final class NotificationContent {
    /** The app's generic notification icon unless the id sets its own. */
    public int iconRes = R.drawable.icon_notification_generic;
    public String title;
    public String ticker;
    public String text;
    public String bigText;
    public PendingIntent contentIntent;
    public int flags;
    public int defaults;
    public final List<NotificationSupport.NotificationAction> actions = new ArrayList<NotificationSupport.NotificationAction>();
}
