/*
 * Feeds the details list: group rows are rating types from the cursor that the details activity's
 * query hands over. Each group's children are that type's detail items, with name and description,
 * queried synchronously by type.
 */
package com.telteno.ms.ui;

import android.database.Cursor;
import android.net.Uri;

import com.telteno.ms.applicationprivacy.AppPrivacyContentProviderContract;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

public class AppPrivacyListAdapterDetails extends ApplicationPrivacyListAdapter {
    
    public AppPrivacyListAdapterDetails(AppPrivacyDetailsActivity activity) {
        super(activity,
            new String[] {
                "column_rating_type_string"
            }, new int[] {
                R.id.textAppPrivacyDetailsGroupItem
            }, new String[] {
                "column_rating_name",
                "column_rating_description"
            }, new int[] {
                R.id.textAppPrivacyDetailsLabel,
                R.id.textAppPrivacyDetailsDescription
            },
            R.layout.app_privacy_detailsview_groupitem,
            R.layout.app_privacy_detailsview_listitem);
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        Uri.Builder builder = AppPrivacyContentProviderContract.Ratings.DETAILS_BY_TYPE_URI.buildUpon();
        
        // The type string becomes the last path segment, so a type t queries
        // DETAILS_BY_TYPE_URI/t.
        String type = groupCursor.getString(groupCursor.getColumnIndex("column_rating_type"));
        builder.appendPath(type);
        
        new StringBuilder("query ").append(builder);
        // Get all details of this rating type
        return MobileSecurityApplication.
            getInstance().getContentResolver().query(
                builder.build(), AppPrivacyContentProviderContract.Ratings.DETAIL_ITEMS_PROJECTION, null, null, null);
    }

}
