package com.telteno.ms.ui;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import app.core.Activity2;
import app.core.AppAccessManager;
import app.core.AsyncTaskLoaderBase;
import app.core.FeatureSettings;
import app.core.StateListener;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.ui.IconCheckBoxListAdapter.AppControlListItem;
import com.telteno.ms.ui.IconCheckBoxListAdapter.ListItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A custom Loader that loads all of the installed applications.
 */
public class ApplicationListAsyncTaskLoader extends AsyncTaskLoaderBase {
	/**
	 * Sorts by label with a Collator for the default locale captured when the class loads, so
	 * ordering is locale-aware rather than by raw character codes.
	 */
	private static Comparator<ListItem> labelComparator = new Comparator<ListItem>() {
        private Collator   collator = Collator.getInstance();
        @Override
		public final int compare(ListItem f1, ListItem f2) {
            return collator.compare(f1.label, f2.label);
        }
    };
    /**
     * Reloads the list when app control usage tracking becomes enabled. Disabling it triggers
     * nothing.
     */
    private final class ApplicationControlSettingsChangedListener implements StateListener {
			private ApplicationListAsyncTaskLoader loader = ApplicationListAsyncTaskLoader.this;
			@Override
			public final void onStateChanged(boolean isEnabled) {
				if(isEnabled) {
					loader.onContentChanged();
				}
			}
		};

    /*
     * This class is used to keep track of the interesting configuration elements from the context object so we can
     * determine whether any of them have changed since the last reload.
     */
    public static class InterestingConfigChanges {
        final Configuration configuration = new Configuration();
        int density;
    }

    private List<AppControlListItem> items;
    private InterestingConfigChanges configChanges = new InterestingConfigChanges();
    private PackageManager packageManager;
    private ApplicationControlSettingsChangedListener settingsListener;
    
    @Override
	public final void deliverResult(Object data) {
		// The result is kept as the cache. It is passed on only while the loader is started.
		List<AppControlListItem> appList = (List<AppControlListItem>)data;
		items = appList;
		if (isStarted()) {
			super.deliverResult(appList);
		}
	}
	
	@Override
	public final void onCanceled(Object data) {
		super.onCanceled((List<AppControlListItem>)data);
	}
	
	@Override
	public final Object loadInBackground() {
		return buildAppList();
	}
	
    public ApplicationListAsyncTaskLoader(Activity2 host) {
        super(host);
        packageManager = getContext().getPackageManager();
    }

    /**
     * Thread method that launches app package query.
     */
    private List<AppControlListItem> buildAppList() {
    	// Builds one entry per user-visible app and sorts the entries by label. deliverResult
    	// caches the result in items.
    	AppAccessManager appControlHelper = FeatureSettings.getInstance().getAppControlHelper();
        List<PackageInfo> apps = appControlHelper.getUserVisibleApps();
        String ownPackageName = MobileSecurityApplication.getInstance().getPackageName();
        List<AppControlListItem> entries = new ArrayList<AppControlListItem>(apps.size());

        for (PackageInfo app : apps) {
            String pkgName = app.packageName;
            //app icon label
            String label = app.applicationInfo.loadLabel(packageManager).toString();
            //app icon
            Drawable icon = (Drawable) app.applicationInfo.loadIcon(packageManager);
            String className = null;
            // The own app is listed as its browser activity, with that icon, label and class name.
            // If the lookup fails, the app's own icon and label stay and className stays null.
            if(ownPackageName.equals(pkgName)) {
            	// Show browser activity, not the icon chooser
            	ComponentName browserActivity = new ComponentName(MobileSecurityApplication.getInstance(), BrowserActivity.class);
            	try {
            		ActivityInfo activity = packageManager.getActivityInfo(browserActivity, PackageManager.GET_ACTIVITIES);
            		icon = activity.loadIcon(packageManager);
            		label = activity.loadLabel(packageManager).toString();
            		className = BrowserActivity.class.getName();
            	} catch (PackageManager.NameNotFoundException nnfe) {
            		// ignore
            	}
            }
            AppControlListItem entry = new AppControlListItem(app.applicationInfo.packageName, className, icon, label);
            entries.add(entry);
        }

        // sort entries
        Collections.sort(entries, labelComparator);
    	return entries;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected final void onStartLoading() {
    	if (items != null) {
			List<AppControlListItem> appList = items;
			if (isStarted()) {
				deliverResult(appList);
			}
		}

    	// The listener is added once per start cycle and removed in onReset.
    	if(settingsListener == null) {
    		settingsListener = new ApplicationControlSettingsChangedListener();
    		AppAccessManager accessManager = FeatureSettings.getInstance().getAppControlHelper();
    		accessManager.usageTracker.addListener(settingsListener);
    	}

    	// Check if a configuration change has happened since the last time.
        int changes = configChanges.configuration.updateFrom(getContext().getResources().getConfiguration());
        // updateFrom above returns a bitmask of the fields that differ and copies the new values
        // in. The next start therefore compares against this configuration.
        int configChange = 0;

        final Resources res = getContext().getResources();
        final DisplayMetrics metrics = res.getDisplayMetrics();

        // density starts at 0, so the first start always counts as a change.
        if (configChanges.density != metrics.densityDpi) {
            configChange = 1;
        }

        // We only care about certain types of changes: ones that change all the pixels in the screen around
        // or that change the amount of space available for the application.
        if (configChange != 0 || (changes & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
            // Density is recorded only here. A locale, UI mode or screen layout change also forces
            // a reload. Any other configuration change reuses the cache.
            configChanges.density = metrics.densityDpi;
            configChange = 1;
        }

		// Has something changed or we have a new configuration?
        if (takeContentChanged() || items == null || configChange != 0) {
            // If the data has changed since the last time it was loaded or is not currently available,
            // start a load
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected final void onStopLoading() {
        // Stop the Loader if it is currently running.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected final void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        // At this point we can release the resources associated with 'items'.
        if (items != null) {
            // Dropping the cache makes the next start load again.
            items = null;
        }
        if(settingsListener != null) {
        	AppAccessManager accessManager = FeatureSettings.getInstance().getAppControlHelper();
    		accessManager.usageTracker.removeListener(settingsListener);
    		settingsListener = null;
        }
    }
}
