/*
 * Feeds the all-apps rating list: each group row is one rating level from the group cursor, and
 * its children are the apps at that level, queried synchronously from the provider by rating. The
 * adapter is its own view binder. setViewValue draws the app icon, the flaw indicator, the
 * permission count text and the group label colour, and leaves other views to the default binding.
 */
package com.telteno.ms.ui;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.telteno.ms.applicationprivacy.AppPrivacyContentProviderContract;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

import app.core.PackageHelper;

public class AppPrivacyListAdapterAllApps extends ApplicationPrivacyListAdapter
    implements SimpleCursorTreeAdapter.ViewBinder {

    public AppPrivacyListAdapterAllApps(AppPrivacyRatingActivity activity) {
        // The name column is mapped twice so the icon view also gets a binding call; setViewValue
        // then reads the package name for it instead.
        super(activity,
            new String[] {
                "column_rating_string"
            }, new int[] {
                R.id.textAppPrivacyRatingGroupItem
            }, new String[] {
                "column_application_name", "column_application_name",
                "column_rating", "column_application_permission_count"
            }, new int[] {
                R.id.textAppPrivacyRatingAppName,
                R.id.imageAppPrivacyAppIcon,
                R.id.imageAppPrivacyRating,
                R.id.textAppPrivacyRatingInfo
            },
            R.layout.app_privacy_ratingview_groupitem,
            R.layout.app_privacy_ratingview_listitem);

        setViewBinder(this);
    }
    
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // The group's column_rating value is appended as a numeric id, giving one child query per
        // rating level.
        Uri.Builder builder = AppPrivacyContentProviderContract.
            Ratings.APPS_BY_RATING_URI.buildUpon();
        // Get rating level number
        ContentUris.appendId(builder, groupCursor.getLong(groupCursor.getColumnIndex("column_rating")));
        new StringBuilder("query ").append(builder);
        // Get all apps with this rating level
        return MobileSecurityApplication.
            getInstance().getContentResolver().query(
                builder.build(), AppPrivacyContentProviderContract.Ratings.APPS_PROJECTION, null, null, null);
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Returns true when this binder filled the view; false hands it to the default
        // SimpleCursorTreeAdapter binding, as when no icon is found.
        if (view.getId() == R.id.imageAppPrivacyAppIcon) {
            String packageName = cursor.getString(cursor.getColumnIndex("column_package_name"));
            Drawable drawable = PackageHelper.getAppIcon(activity, packageName);
            if (drawable != null) {
                ((ImageView) view).setBackgroundDrawable(drawable);
                return true;
            }
            return false;
        }

        if (view.getId() == R.id.imageAppPrivacyRating) {
            int rating = cursor.getInt(cursor.getColumnIndex("column_rating"));
            activity.getResources();
            setFlawIndicator((ImageView) view, rating);
            return true;
        }
        
        if (view.getId() == R.id.textAppPrivacyRatingInfo) {
            int count = cursor.getInt(cursor.getColumnIndex("column_application_permission_count"));
            ((TextView) view).setText(activity.getString(R.string.APPLICATION_PRIVACY_ITEM_SUBTEXT, count));
            return true;
        }
        
        if (view.getId() == R.id.textAppPrivacyRatingGroupItem) {
            // getChildrenCount runs that group's child query; a level with no apps gets a
            // translucent label, the others plain black.
            if (getChildrenCount(cursor.getPosition()) == 0) {
                activity.getResources();
                ((TextView) view).setTextColor(UiHelper.withTranslucentAlpha(Color.BLACK));
            } else {
                activity.getResources();
                ((TextView) view).setTextColor(Color.BLACK);
            }
        }
        
        // Group labels also fall through here, so the default binding still sets their text.
        return false;
    }
    
}
