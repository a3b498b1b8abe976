/*
 * Shows the privacy details of one installed app: a header with icon, name and flaw indicator
 * taken from the launching intent, a description picked by rating, and an expandable list of
 * rating types. The list's group cursor arrives from an asynchronous content-provider query. The
 * expand and collapse listeners keep at most one group open and remember it in openedGroup. That
 * value survives recreation through the saved state and is expanded again when the query
 * completes. A remove button starts uninstalling the app and registers a receiver that closes the
 * screen once that package is removed, and onDestroy clears the handler's reference, releases the
 * adapter cursor and unregisters the receiver.
 */
package com.telteno.ms.ui;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.applicationprivacy.AppPrivacyContentProviderContract;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.RateAndReviewRequestManager;
import com.telteno.ms.telteno_pc.R;

import java.lang.ref.WeakReference;

import app.core.PackageHelper;

public class AppPrivacyDetailsActivity extends BaseFullScreenActivity {
    /**
     * Indexed by the rating extra: 0 none, 1 low, 2 medium, 3 high, so the rating used in onCreate
     * must lie in 0..3.
     */
    private static int[] descriptionStringIds = new int[] {
        R.string.APPLICATION_PRIVACY_ISSUES_DESCRIPTION_NONE,
        R.string.APPLICATION_PRIVACY_ISSUES_DESCRIPTION_LOW,
        R.string.APPLICATION_PRIVACY_ISSUES_DESCRIPTION_MEDIUM,
        R.string.APPLICATION_PRIVACY_ISSUES_DESCRIPTION_HIGH
    };
    
    private AppPrivacyListAdapterDetails detailsAdapter;
    private ExpandableListView expandableList;
    
    /**
     * Set just before the expand listener collapses the previous group, so the collapse listener
     * that runs then keeps openedGroup instead of resetting it; that listener always clears it
     * again.
     */
    private boolean ignoreNextCollapse;
    /**
     * Position of the one expanded group, or -1 when none is open.
     */
    private int openedGroup = -1;
    private final String openedGroupStateKey = "privacy_details_opened_group";
    private PackageRemovedReceiver packageRemovedReceiver;
    private QueryHandler queryHandler;
    
    private String packageName;
    
    /**
     * Closes the screen once the package shown here has been uninstalled.
     */
    private final class PackageRemovedReceiver extends BroadcastReceiver {
        private AppPrivacyDetailsActivity activity = AppPrivacyDetailsActivity.this;

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A package broadcast carries a data URI of the form package:<name>, so the
            // scheme-specific part is the package name; broadcasts for other packages are ignored.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName.equals(activity.packageName)) {
                RateAndReviewRequestManager.registerPositiveEvent();
                activity.finish();
            }
        }
    }
    
    /**
     * Static with a weak reference so a pending query doesn't keep a destroyed activity reachable.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        final WeakReference<AppPrivacyDetailsActivity> activityRef;
        
        public QueryHandler(MobileSecurityApplication application, AppPrivacyDetailsActivity activity) {
            super(application.getContentResolver());
            this.activityRef = new WeakReference<AppPrivacyDetailsActivity>(activity);
        }

        @Override
        protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor == null) {
                return;
            }
            
            AppPrivacyDetailsActivity activity = activityRef.get();
            // With the activity gone or finishing, nothing will take the cursor, so it is closed
            // here.
            if (activity == null || activity.isFinishing()) {
                cursor.close();
                return;
            }
            
            int prevOpenedGroup = activity.openedGroup;
            // The adapter takes over the cursor; it is released in onDestroy through
            // changeCursor(null).
            activity.detailsAdapter.setGroupCursor(cursor);
            activity.detailsAdapter.notifyDataSetChanged();
            // After the new data is shown, expands the group remembered before recreation if the
            // list doesn't already show it open.
            if (activity.openedGroup != -1 && !activity.expandableList.isGroupExpanded(activity.openedGroup)) {
                activity.expandableList.expandGroup(activity.openedGroup);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        setContentView(R.layout.view_app_privacy_details);
        UiHelper.setPortraitIfSmall(this);
        // Package, name and rating all come from the launching intent's extras; the rating
        // defaults to 0.
        packageName = getIntent().getStringExtra("extra_details_package_name");
        
        // App icon
        Drawable drawable = PackageHelper.getAppIcon(MobileSecurityApplication.getInstance(), packageName);
        if (drawable != null) {
            ((ImageView) findViewById(R.id.imageDetailsAppIcon)).setBackgroundDrawable(drawable);
        }
        // Application name
        ((TextView) findViewById(R.id.textViewApplicationPrivacyHeader)).setText(
            getIntent().getStringExtra("extra_details_application_name"));
        // Rating
        ImageView ratingIndicator = (ImageView) findViewById(R.id.imageDetailsAppRating);
        int rating = getIntent().getIntExtra("extra_details_application_rating", 0);
        getResources(); ApplicationPrivacyListAdapter.setFlawIndicator(ratingIndicator, rating);
        
        // Create expandable list ...
        this.expandableList = (ExpandableListView)findViewById(R.id.applicationPrivacyDetailsExpandableView);
        // ... add header ...
        TextView header = (TextView) getLayoutInflater().inflate(
            R.layout.app_privacy_detailsview_description, expandableList, false);
        header.setText(descriptionStringIds[rating]);
        expandableList.addHeaderView(header);
        
        // Restore state if activity was force closed
        final AppPrivacyDetailsActivity activity = this;
        // Only on recreation; a fresh start keeps -1, so no group is expanded.
        if (savedInstanceState != null) {
            this.openedGroup = savedInstanceState.getInt(openedGroupStateKey, -1);
        }
        // ... add group expand handler ...
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int previousOpenGroup = activity.openedGroup;
                // Expanding the group that is already open, as the query handler may do, changes
                // nothing.
                if (activity.openedGroup == groupPosition) {
                    // This group already opened
                    return;
                }
                // Example: group 1 is open and the user expands 3; the flag is set, group 1
                // collapses and its listener keeps openedGroup and clears the flag, then
                // openedGroup becomes 3.
                if (activity.openedGroup != -1) {
                    // Close previous opened group
                    activity.ignoreNextCollapse = true;
                    activity.expandableList.collapseGroup(activity.openedGroup);
                }
                activity.openedGroup = groupPosition;
            }
        });
        // ... add group collapse handler ...
        expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                int previousOpenGroup = activity.openedGroup;
                // A collapse by the user clears the open group; the one triggered by the expand
                // listener does not.
                if (!activity.ignoreNextCollapse) {
                    activity.openedGroup = -1;
                }
                activity.ignoreNextCollapse = false;
            }
        });
        
        // Add remove button handler to uninstall application
        if (!getPackageName().equals(packageName)) {
            // Only for other apps; for this app the button's layout is made invisible, which still
            // keeps its space.
            findViewById(R.id.buttonRemove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String _packageName = activity.packageName;
                    // Register a receiver for package removed broadcast
                    if (activity.packageRemovedReceiver == null) {
                        // Registered once, on the first click, and kept until onDestroy, so
                        // repeated clicks don't add receivers.
                        activity.packageRemovedReceiver = activity.new PackageRemovedReceiver();
                        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
                        // A filter without the package scheme would not match these broadcasts,
                        // because they carry a package: data URI.
                        filter.addDataScheme("package");
                        activity.registerReceiver(activity.packageRemovedReceiver, filter);
                    }
                    // Only starts the uninstall; the screen closes when the removal broadcast
                    // arrives, not here.
                    PackageHelper.startUninstall(MobileSecurityApplication.getInstance(), activity.packageName, null);
                }
            });
        } else {
            // Hide remove button when showing this app itself
            findViewById(R.id.layoutButtonRemove).setVisibility(View.INVISIBLE);
        }
        
        detailsAdapter = new AppPrivacyListAdapterDetails(this);
        expandableList.setAdapter(detailsAdapter);
        
        // Async load details rating for this package name
        Uri.Builder detailsUri = AppPrivacyContentProviderContract.Ratings.DETAILS_BY_PACKAGE_URI.buildUpon();
        // The package name becomes the last path segment of the details URI.
        detailsUri.appendPath(packageName);
        queryHandler = new QueryHandler(MobileSecurityApplication.getInstance(), this);
        // Runs off the UI thread; the result comes back in QueryHandler.onQueryComplete.
        queryHandler.startQuery(0, null, detailsUri.build(), AppPrivacyContentProviderContract.Ratings.DETAILS_PROJECTION, null, null, null);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When activity is force closed, we save opened group to restore it on onCreate()
        outState.putInt(openedGroupStateKey, openedGroup);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Clears the handler's reference first so a query finishing later closes its own cursor, then
     * releases the adapter's cursor and the receiver if one was registered.
     */
    @Override
    protected void onDestroy() {
        // Cleaning resources ...
        queryHandler.activityRef.clear();
        if (detailsAdapter != null) {
            detailsAdapter.changeCursor(null);
            detailsAdapter = null;
        }
        if (packageRemovedReceiver != null) {
            unregisterReceiver(packageRemovedReceiver);
            packageRemovedReceiver = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected final String resolveDialogTag(String type) {
        // No dialog tag is resolved on this screen, whatever the type.
        return null;
    }

}
