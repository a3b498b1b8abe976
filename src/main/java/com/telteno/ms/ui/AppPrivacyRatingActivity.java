/*
 * Shows installed apps grouped by privacy rating in an expandable list where at most one group is
 * open at a time. onCreate wires the list listeners, picks the group to open (from the launching
 * intent first, otherwise from saved state), then starts an asynchronous query of the ratings
 * provider. QueryHandler hands the resulting cursor to the adapter and expands the remembered
 * group, and AppPrivacyContentObserver re-runs the same query whenever the ratings change.
 * openedGroup and groupSwitching are shared between the expand and collapse listeners and the
 * query callback.
 */
package com.telteno.ms.ui;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import app.core.LocalBroadcastHelper;
import com.telteno.ms.applicationprivacy.AppPrivacyContentProviderContract;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

import java.lang.ref.WeakReference;

public class AppPrivacyRatingActivity extends BaseFullScreenActivity {
		private AppPrivacyListAdapterAllApps adapter;
		private ExpandableListView expandableList;
		private View helpImage;
		private final String openedGroupKey = "privacy_settings_opened_group";
		/**
		 * Index of the single expanded group, or -1 when none is open; it is saved across
		 * recreation and applied once query results arrive.
		 */
		private int openedGroup = -1;
		/**
		 * Set just before a programmatic collapse, so the collapse listener can tell a switch from
		 * a collapse by the user.
		 */
		private boolean groupSwitching;
		private QueryHandler queryHandler;
		private AppPrivacyContentObserver contentObserver;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_app_privacy_rating);
			
			helpImage = (View)findViewById(R.id.app_privacy_rating_helpimage);
			final AppPrivacyRatingActivity activity = this;
			helpImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UiHelper.openQuickTips(activity, 6, null);
				}
			});
			helpImage.post(new UiHelper.TouchResizer(helpImage));
			
			expandableList = (ExpandableListView)findViewById(R.id.applicationPrivacyExpandableView);

			expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				public void onGroupExpand(int groupPosition) {
					// Re-expanding the group already recorded as open changes nothing.
					if(openedGroup == groupPosition) {
						return;
					}
					if(openedGroup != -1) {
						// Example: group 1 is open and the user expands group 2. The flag is set,
						// group 1 collapses, the collapse listener sees the flag and keeps
						// openedGroup, and then openedGroup becomes 2.
						groupSwitching = true;
						expandableList.collapseGroup(openedGroup);
					}
					openedGroup = groupPosition;
				}
			});
			expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				public void onGroupCollapse(int groupPosition) {
					// Only a collapse made directly by the user clears the record. A collapse
					// caused by switching groups just resets the flag.
					if(!groupSwitching) {
						openedGroup = -1;
					}
					groupSwitching = false;
				}
			});
			// disable expanding empty groups by tapping them
			expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					// Returning true consumes the click, so a group with no children never
					// expands.
					return adapter.getChildrenCount(groupPosition) == 0;
				}
			});
			
			// If intent has an extra for which group to open then that takes precedence over the value saved in onSaveInstanceState(Bundle).
			// Intent holds the "opened group number" from an notification while saved instance holds the last state of this very activity.
			if(getIntent().hasExtra("extra_rating_group_to_open")) {
				openedGroup = getIntent().getIntExtra("extra_rating_group_to_open", -1);
				// Removing the extra means a later recreation with the same intent falls through
				// to the saved state instead of reopening the notification's group.
				getIntent().removeExtra("extra_rating_group_to_open");
				if(openedGroup != -1) {
					if(openedGroup != 0) {
						// Worked values: extra 1 gives group 2, extra 2 gives 1, extra 3 gives 0,
						// and extra 0 stays 0.
						openedGroup = 3 - openedGroup; // Complementary index
					}
				}
			} else if(savedInstanceState != null) {
				openedGroup = savedInstanceState.getInt(openedGroupKey, -1);
			}

			adapter = new AppPrivacyListAdapterAllApps(this);
			expandableList.setAdapter(adapter);
			expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView arg0, View arg1, int group, int child, long arg4) {
					Cursor childCursor = adapter.getChild(group, child);
					childCursor.moveToPosition(child);
					String packageName = childCursor.getString(childCursor.getColumnIndex("column_package_name"));
					// Tapping this app's own entry opens a web page instead of the details screen.
					boolean isOwn = activity.getPackageName().equals(packageName);
					if(isOwn) {
						UiHelper.openUrl(activity, activity.getResources().getString(R.string.pc_own_app_permissions_url));
					} else {					
						Intent intent = new Intent(activity, AppPrivacyDetailsActivity.class);
						intent.putExtra("extra_details_package_name", packageName);
						intent.putExtra("extra_details_application_name", childCursor.getString(childCursor.getColumnIndex("column_application_name")));
						intent.putExtra("extra_details_application_rating", childCursor.getInt(childCursor.getColumnIndex("column_rating")));
						activity.startActivity(intent);
					}
					return false;
				}
			});
			
			queryHandler = new QueryHandler(MobileSecurityApplication.getInstance(), this);
			// The list stays empty until onQueryComplete delivers the cursor.
			queryHandler.startQuery(0, null, AppPrivacyContentProviderContract.Ratings.CONTENT_URI, AppPrivacyContentProviderContract.Ratings.PROJECTION, null, null, null);
			
			contentObserver = new AppPrivacyContentObserver(new Handler());
			// The observer posts onChange through a Handler created on this thread, so each
			// re-query starts from the UI thread.
			getContentResolver().registerContentObserver(AppPrivacyContentProviderContract.Ratings.CONTENT_URI, false, contentObserver);
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// Written here and read back in onCreate only when the launching intent carries no
			// group extra.
			outState.putInt(openedGroupKey, openedGroup);
			super.onSaveInstanceState(outState);
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			
			MobileSecurityApplication app = MobileSecurityApplication.getInstance();
			IntentFilter filter = new IntentFilter("rss.bc_remote_settings_handled");
			// Registered only while resumed and unregistered in onPause, so remote settings
			// changes are handled only in the foreground.
			LocalBroadcastHelper.getInstance(app).registerReceiver(settingsReceiver, filter);
		}
		
		@Override
		protected void onPause() {
			LocalBroadcastHelper.getInstance(MobileSecurityApplication.getInstance()).unregisterReceiver(settingsReceiver);
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			getContentResolver().unregisterContentObserver(contentObserver);

			// Clearing the weak reference makes any query still in flight close its cursor instead
			// of touching this destroyed activity.
			queryHandler.activityRef.clear();
			if(adapter != null) {
				// Detaches the group cursor from the adapter before the adapter reference is
				// dropped.
				adapter.changeCursor(null);
				adapter = null;
			}
			
			super.onDestroy();
		}
		
		@Override
		protected final String resolveDialogTag(String tag) {
			return null;
		}
		
		private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null || !intent.getAction().equals("rss.bc_remote_settings_handled")) return;
				
				Bundle extras = intent.getExtras();
				if (extras != null) {
					boolean changesApplied = extras.getBoolean("rss.bc_extra_changes_happened", false);
					// The screen closes only when remote settings were actually changed, not
					// merely handled.
					if (changesApplied) {
						AppPrivacyRatingActivity.this.finish();
					}
				}
			}
		};
		
		/**
		 * A static nested class holding only a weak reference, so a pending query does not keep
		 * the activity alive.
		 */
		private final static class QueryHandler extends AsyncQueryHandler {
			final WeakReference<AppPrivacyRatingActivity> activityRef;
			public QueryHandler(MobileSecurityApplication app, AppPrivacyRatingActivity activity) {
				super(app.getContentResolver());
				activityRef = new WeakReference<AppPrivacyRatingActivity>(activity);
			}

			protected final void onQueryComplete(int queryType, Object cookie, Cursor queryResult) {
				if(queryResult == null) {
					return;
				}
				AppPrivacyRatingActivity act = activityRef.get();
				if(act == null || act.isFinishing()) {
					// A result that arrives after the activity is gone or finishing is closed
					// here, because nothing else will own it.
					queryResult.close();
				} else {
					act.adapter.setGroupCursor(queryResult);
					act.adapter.notifyDataSetChanged();
					// Groups exist only once the cursor is set, so a restored or requested group
					// can be expanded no earlier than this.
					if(act.openedGroup != -1 && !act.expandableList.isGroupExpanded(act.openedGroup)) {
						act.expandableList.expandGroup(act.openedGroup);
					}
				}
			}
			
		}

		private final class AppPrivacyContentObserver extends ContentObserver {
			private AppPrivacyRatingActivity activity = AppPrivacyRatingActivity.this;
			/**
			 * Creates a content observer.
			 * 
			 * @param handler The handler to run {@link #onChange} on.
			 */
			public AppPrivacyContentObserver(Handler handler) {
				super(handler);
			}
			
			@Override
			public final boolean deliverSelfNotifications() {
				// Notifications caused by this observer's own changes are ignored.
				return false;
			}
	
			@Override
			public final void onChange(boolean selfChange) {
				// Reuses the activity's handler, so the new result goes through onQueryComplete
				// and replaces the group cursor.
				activity.queryHandler.startQuery(0, null, AppPrivacyContentProviderContract.Ratings.CONTENT_URI, AppPrivacyContentProviderContract.Ratings.PROJECTION, null, null, null);
			}
		}
	}
