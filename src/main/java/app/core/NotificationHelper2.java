/*
 * Fills the given Notification with a title, text and tap intent through setLatestEventInfo, sets
 * its full-screen intent, and returns the same object it was passed.
 */
package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

class NotificationHelper2 {
    public static Notification createNotification(Notification notification, Context context, CharSequence contentTitle, CharSequence contentText, PendingIntent contentIntent, PendingIntent fullScreenIntent) {
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        notification.fullScreenIntent = fullScreenIntent;
        return notification;
    }
}
