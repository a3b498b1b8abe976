/*
 * Adapts the platform Notification.Builder for the compat notification layer. CompatBuilder fills
 * a platform builder once at construction from fields of an existing Notification plus explicit
 * arguments. Callers can then add actions through NotificationBuilderCompat, reach the builder
 * directly, or build the final Notification.
 */
package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

class NotificationBuilders
{
    /**
     * Its builder is fully configured in the constructor, so actions added later are included when
     * buildNotification runs.
     */
    public static class CompatBuilder
        implements ActionAdder, NotificationExtendable
    {

        @Override
        public void addAction(NotificationCompat2.Action actionspec)
        {
            NotificationBuilderCompat.addAction(mBuilder, actionspec);
        }

        @Override
        public android.app.Notification.Builder getBuilder()
        {
            return mBuilder;
        }

        @Override
        public Notification buildNotification()
        {
            return mBuilder.build();
        }

        private android.app.Notification.Builder mBuilder;

        public CompatBuilder(Context context, Notification notification, CharSequence charsequence, CharSequence charsequence1, CharSequence charsequence2, RemoteViews remoteviews, 
                int i, PendingIntent pendingintent, PendingIntent pendingintent1, 
                Bitmap bitmap, int j, int k, boolean flag, boolean flag1, boolean flag2, 
                int l, CharSequence charsequence3, boolean flag3, String s, 
                ArrayList<String> arraylist, Bundle bundle, int i1, int j1, Notification notification1, 
                String s1, boolean flag4, String s2)
        {
            // Notification flag bits map to setters: 2 ongoing, 8 alert once, 0x10 auto-cancel,
            // and 0x80 decides whether the full-screen intent is high priority. The remoteviews
            // argument becomes the ticker view, while the content view comes from the notification
            // itself.
            mBuilder = (new android.app.Notification.Builder(context)).setWhen(notification.when).setShowWhen(flag1).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, remoteviews).setSound(notification.sound, notification.audioStreamType).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & 2) != 0).setOnlyAlertOnce((notification.flags & 8) != 0).setAutoCancel((notification.flags & 0x10) != 0).setDefaults(notification.defaults).setContentTitle(charsequence).setContentText(charsequence1).setSubText(charsequence3).setContentInfo(charsequence2).setContentIntent(pendingintent).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(pendingintent1, (notification.flags & 0x80) != 0).setLargeIcon(bitmap).setNumber(i).setUsesChronometer(flag2).setPriority(l).setProgress(j, k, flag).setLocalOnly(flag3).setExtras(bundle).setGroup(s1).setGroupSummary(flag4).setSortKey(s2).setCategory(s).setColor(i1).setVisibility(j1).setPublicVersion(notification1);
            // arraylist must be non-null; each entry is added as a person, in list order.
            for(String s3 : arraylist)
                mBuilder.addPerson(s3);
        }
    }


    /**
     * The outer class has no members of its own; it only groups the nested builder.
     */
    NotificationBuilders()
    {
    }
}
