/*
 * Rebuilds a platform Notification.Builder from an existing Notification plus separately passed
 * fields, then produces the final Notification. The holder's constructor copies sound, lights,
 * flags and intents from the notification and the rest from its arguments, and it keeps its own
 * extras bundle. The caller adds actions through addAction, which converts
 * NotificationCompat2.Action objects and their remote inputs into platform actions.
 * buildNotification attaches the extras and builds, so it should come after every addAction call.
 */
package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

class NotificationBuilderCompat
{
	public static class NotificationBuilderHolder implements ActionAdder, NotificationExtendable
	{
		/**
		 * Fully set up by the constructor and shared by addAction, getBuilder and
		 * buildNotification.
		 */
		private Notification.Builder	builder;
		/**
		 * Private copy of the extras that goes onto the builder only in buildNotification.
		 */
		private Bundle	extras;

		public NotificationBuilderHolder(Context context, Notification notification, CharSequence contentTitle,
				CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number,
				PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax,
				int progress, boolean progressIndeterminate, boolean showWhen, boolean useChronometer, int priority,
				CharSequence subText, boolean localOnly, ArrayList<String> peopleList, Bundle extras,
				String groupKey, boolean groupSummary, String sortKey)
		{
			// Each setter returns the builder, so reassigning keeps one chain over a single
			// builder instance.
			Notification.Builder builder = new Notification.Builder(context);
			builder = builder.setWhen(notification.when);
			builder = builder.setShowWhen(showWhen);
			builder = builder.setSmallIcon(notification.icon, notification.iconLevel);
			builder = builder.setContent(notification.contentView);
			builder = builder.setTicker(notification.tickerText, tickerView);
			builder = builder.setSound(notification.sound, notification.audioStreamType);
			builder = builder.setVibrate(notification.vibrate);
            builder = builder.setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS);
            builder = builder.setOngoing((notification.flags & 2) != 0);
            builder = builder.setOnlyAlertOnce((notification.flags & 8) != 0);
            builder = builder.setAutoCancel((notification.flags & 16) != 0);
            builder = builder.setDefaults(notification.defaults);
            builder = builder.setContentTitle(contentTitle);
            builder = builder.setContentText(contentText);
            builder = builder.setSubText(subText);
            builder = builder.setContentInfo(contentInfo);
			builder = builder.setContentIntent(contentIntent);
            builder = builder.setDeleteIntent(notification.deleteIntent);
            builder = builder.setFullScreenIntent(fullScreenIntent, (notification.flags & 128) != 0);
			builder = builder.setLargeIcon(largeIcon);
			builder = builder.setNumber(number);
			builder = builder.setUsesChronometer(useChronometer);
			builder = builder.setPriority(priority);
			builder = builder.setProgress(progressMax, progress, progressIndeterminate);
			builder = builder.setLocalOnly(localOnly);
			builder = builder.setGroup(groupKey);
			builder = builder.setGroupSummary(groupSummary);
			builder = builder.setSortKey(sortKey);
			this.builder = builder;
			// A fresh bundle is made, so adding the people entry below leaves the caller's extras
			// bundle unchanged.
			this.extras = new Bundle();
			if (extras != null)
			{
				this.extras.putAll(extras);
			}
			if (peopleList != null && !peopleList.isEmpty())
			{
				// This is written after putAll, so it overrides any "android.people" entry in the
				// passed extras. A null or empty people list writes nothing.
				this.extras.putStringArray("android.people", peopleList.toArray(new String[peopleList.size()]));
			}
		}
		@Override
		public void addAction(NotificationCompat2.Action action)
		{
			NotificationBuilderCompat.addAction(builder, action);
		}
		@Override
		public Notification.Builder getBuilder()
		{
			return builder;
		}
		@Override
		public Notification buildNotification()
		{
			Notification buildedNotification;
			// Extras are set only here, so anything put on the builder's extras through getBuilder
			// before this call is replaced by this bundle.
			builder.setExtras(extras);
			buildedNotification = builder.build();
			return buildedNotification;
		}
	}

    public static void addAction(Notification.Builder builder, NotificationCompat2.Action action)
    {
        // The icon, title and intent come from the compat action, and remote inputs and extras are
        // added only when they are non-null.
        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(action.getIcon(), action.getTitle(), action.getActionIntent());
        if (action.getRemoteInputs() != null)
        {
            // Compat remote inputs are converted to platform RemoteInput objects and added in
            // order.
            RemoteInput[] remoteInputs = RemoteInputConverter.toRemoteInputs(action.getRemoteInputs());
            for (RemoteInput remoteInput : remoteInputs)
            {
                actionBuilder.addRemoteInput(remoteInput);
            }
        }
        if (action.getExtras() != null)
        {
            actionBuilder.addExtras(action.getExtras());
        }
        builder.addAction(actionBuilder.build());
    }
}
