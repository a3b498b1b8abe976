/*
 * Runs as a sticky, unbound service that watches the secure location-providers setting and reacts
 * to each change. onCreate builds the shared NotificationHelper and registers the inner observer.
 * On each change the observer reads the FINDER and ANTI_THEFT state through FeatureType, then
 * posts or cancels notification -29, requests an app update and broadcasts the change. onDestroy
 * unregisters the observer and then either cancels that notification or starts the service again
 * while either feature is active.
 */
package app.core;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.telteno.ms.telteno_pc.R;

public class AntiTheftService extends Service
{
  private LocationSettingsObserver settingsObserver = null;
  private NotificationHelper notifier;
  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before the observer is registered, because onChange reads service.notifier and may
    // fire as soon as registration succeeds.
    notifier = new NotificationHelper(this);
    ContentResolver resolver = getContentResolver();
    settingsObserver = new LocationSettingsObserver();
    
    // A failed registration is ignored, so the service still runs but gets no setting changes;
    // settingsObserver stays non-null either way.
    try {
      // Passing true also delivers changes to URIs below this path.
      resolver.registerContentObserver(Uri.withAppendedPath(
        Settings.Secure.CONTENT_URI, Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
        true, settingsObserver);
    } catch (Exception e) { }
  }
  @Override
  public IBinder onBind(Intent intent) {
    // Binding is refused; the service is driven only through startService.
    return null;
  }
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // START_STICKY lets the system recreate the service after it is killed; the intent is not
    // read, so a null intent on restart is harmless.
    return START_STICKY;
  }
  @Override
  public void onDestroy() {
    if (settingsObserver != null)
      getContentResolver().unregisterContentObserver(settingsObserver);
    if (!FeatureType.FINDER.isActive(this) && !FeatureType.ANTI_THEFT.isActive(this))
      new NotificationHelper(this).notificationManager.cancel(-29);
    else
      // Keep the service running while a location feature is active
      startService(new Intent(this, AntiTheftService.class));
    super.onDestroy();
  }
  final class LocationSettingsObserver extends ContentObserver {
    private AntiTheftService service;
    public LocationSettingsObserver()
    {
      // A Handler built without a Looper uses the creating thread's looper, which is the one
      // running onCreate, so onChange is delivered there.
      super(new Handler());
      service = AntiTheftService.this;
    }
    @Override
    public final void onChange(boolean selfChange) {
      super.onChange(selfChange);
      Context context = service;
      String message = null;
      boolean enabled;
      {
        FeatureType finder = FeatureType.FINDER;
        // FINDER counts as enabled when its primary or its secondary boolean resource is true and
        // the feature is available.
        enabled = context.getResources().getBoolean(finder.primaryResId) && finder.isAvailable(context);
        if (!enabled)
          enabled = context.getResources().getBoolean(finder.secondaryResId) && finder.isAvailable(context);
      }
      // Enabled and active gives the locate message with the app name, and enabled but inactive
      // gives null. Otherwise the disable message is used only if the Checker reports ANTI_THEFT
      // enabled.
      if (enabled)
        if (FeatureType.FINDER.isActive(context))
          message = service.getString(R.string.FINDER_NOTIFICATION_LOCATE,
            service.getString(R.string.APP_NAME));
        else
          message = null;
      else if (FeatureType.Checker.getInstance().isEnabled(context, FeatureType.ANTI_THEFT))
        message = service.getString(R.string.LOCATE_DISABLE_NOTIFICATION);
      else
        message = null;
      // A null or empty message means the change is ignored: no notification, update request or
      // broadcast.
      if (!TextUtils.isEmpty(message)) {
        AntiTheftManager instance = AntiTheftManager.getInstance();
        AccountHelper accountHelper = new AccountHelper(instance.app);
        // The notification is shown only without an account; with one, the same id is cancelled
        // instead.
        if (!accountHelper.hasAccount())
          service.notifier.showNotification(-29, new Object[] { message});
        else
          service.notifier.notificationManager.cancel(-29);
        // The update request and the broadcast run whether or not an account exists.
        AppUpdateManager.getInstance().requestUpdate(15000L);
        Intent intent = new Intent("BROADCAST_LOCATION_SETTINGS_CHANGED");
        service.sendBroadcast(intent);
      }
    }
  }
}
