package app.core;

import android.app.IntentService;
import android.content.Intent;

import com.telteno.ms.settings.ApplicationSettings;

/**
 * Keeps the parental-control app list in step with the installed apps. Started bare when parental
 * control turns on, it imports the installed apps; started by OnPackagesModifiedReceiver, it adds
 * a newly installed launchable app (blocked when "block new apps" is on, else allowed) or drops a
 * removed one.
 */
public class ApplicationControlService extends IntentService {
    static final String EXTRA_PACKAGE_NAME = "com.telteno.applicationcontrol.ApplicationControlService.EXTRA_PACKAGE_NAME";

    public ApplicationControlService() {
        super("ApplicationControlService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppAccessManager access = FeatureSettings.getInstance().getAppControlHelper();
        ApplicationControl store = access.usageTracker;
        String action = intent != null ? intent.getAction() : null;
        String packageName = intent != null ? intent.getStringExtra(EXTRA_PACKAGE_NAME) : null;
        boolean replacing = intent != null && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (action == null || packageName == null) {
            store.setApplicationControlEnabled(true);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            boolean launchable = getPackageManager().getLaunchIntentForPackage(packageName) != null;
            if (launchable && !access.getSystemPackages().contains(packageName)) {
                Boolean blockNew = ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.BLOCK_NEW_APPS);
                store.setPolicy(packageName, blockNew != null && blockNew.booleanValue()
                        ? AppAccessManager.Policy.BlockAlways : AppAccessManager.Policy.AllowAlways);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            store.removeApp(packageName);
        }
    }
}
