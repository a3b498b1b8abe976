package app.core;

import android.app.Notification;

/** Gives the platform builder behind a compat builder, and the notification it builds. */
interface NotificationExtendable {
    Notification.Builder getBuilder();

    Notification buildNotification();
}
