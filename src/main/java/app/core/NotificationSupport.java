package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Small builder for the status notifications NotificationHelper posts. It is backed by
 * Notification.Builder; from API 26 on every notification goes to one "status" channel, which
 * is created on first use.
 */
public final class NotificationSupport {

    /** Channel every status notification is posted to on API 26 and up. */
    public static final String CHANNEL_ID = "status";

    private NotificationSupport() {
    }

    /** One button under a notification: icon, label and the intent it fires. */
    public static final class NotificationAction {
        public final int icon;
        public final CharSequence title;
        public final PendingIntent actionIntent;

        public NotificationAction(int icon, CharSequence title, PendingIntent actionIntent) {
            this.icon = icon;
            this.title = title;
            this.actionIntent = actionIntent;
        }
    }

    /** Expanded text shown when the notification is opened. */
    public static final class BigTextStyle {
        CharSequence bigText;

        public BigTextStyle bigText(CharSequence text) {
            this.bigText = text;
            return this;
        }
    }

    public static final class NotificationBuilder {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public NotificationBuilder(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getApplicationInfo().loadLabel(context.getPackageManager()),
                            NotificationManager.IMPORTANCE_LOW));
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public NotificationBuilder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public NotificationBuilder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public NotificationBuilder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public NotificationBuilder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public NotificationBuilder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public NotificationBuilder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        public NotificationBuilder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        @SuppressWarnings("deprecation")
        public NotificationBuilder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public NotificationBuilder setStyle(BigTextStyle style) {
            if (style != null && style.bigText != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
            }
            return this;
        }

        @SuppressWarnings("deprecation")
        public NotificationBuilder addAction(NotificationAction action) {
            builder.addAction(action.icon, action.title, action.actionIntent);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
