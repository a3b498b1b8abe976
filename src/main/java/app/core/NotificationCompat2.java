/*
 * Abstract description of a notification action: its icon, title, pending intent, remote inputs
 * given as dialog items, and extras. ActionExtender is an empty marker interface.
 */
package app.core;

import android.app.PendingIntent;
import android.os.Bundle;

public class NotificationCompat2 {
   public abstract static class Action {
      public abstract int getIcon();

      public abstract CharSequence getTitle();

      public abstract PendingIntent getActionIntent();

      public abstract DialogSpec.DialogItem[] getRemoteInputs();

      public abstract Bundle getExtras();

      public abstract static interface ActionExtender {
      }
   }
}
