package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.telteno.activitymonitor.TaskInfo;

import java.util.ArrayList;

/**
 * The secure-browser rule: while it is on, other installed browsers are intercepted, so that web
 * pages are opened in the app's own protected browser. The browser list is read again when apps
 * are installed or removed.
 */
final class LauncherActivities extends TaskWatcher {
    BroadcastReceiver receiver;
    private volatile ArrayList browsers;

    LauncherActivities(Context context) {
        super(context);
        reload();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reload();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    private void reload() {
        browsers = PackageHelper.getInstalledBrowsers((ContextWrapper) context, true);
    }

    @Override
    protected boolean isAllowed(TaskInfo task) {
        return !browsers.contains(task.topActivity.getPackageName());
    }

    @Override
    public void onTaskChanged(ActivityInterceptionListener listener, TaskInfo task) {
        try {
            listener.onTaskInterception(task);
        } catch (RemoteException e) {
            // the monitor service is gone; it restarts and registers again
        }
    }

    /** The activities that answer the HOME intent: the installed launchers. */
    static java.util.List<ResolveInfo> getLauncherActivities(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        return context.getPackageManager().queryIntentActivities(home, 0);
    }
}
