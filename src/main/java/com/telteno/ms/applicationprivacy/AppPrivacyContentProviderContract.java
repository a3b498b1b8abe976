package com.telteno.ms.applicationprivacy;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The app-privacy ratings served by AppPrivacyContentProvider. Ratings run from 0 (no private data
 * reachable) to 3 (high risk).
 */
public final class AppPrivacyContentProviderContract {
    public static final String AUTHORITY = "com.telteno.ms.telteno_pc.applicationprivacy";

    private AppPrivacyContentProviderContract() {
    }

    public static final class Ratings implements BaseColumns {
        /** One row per rating: the count of apps (count projections) or the group title. */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ratings");
        /** Append a rating: the apps with that rating. */
        public static final Uri APPS_BY_RATING_URI = Uri.parse("content://" + AUTHORITY + "/apps");
        /** Append a package name: the privacy types the app reaches, riskiest first. */
        public static final Uri DETAILS_BY_PACKAGE_URI = Uri.parse("content://" + AUTHORITY + "/details");
        /** Append a column_rating_type value: the permissions behind that type of that app. */
        public static final Uri DETAILS_BY_TYPE_URI = Uri.parse("content://" + AUTHORITY + "/items");

        public static final String COLUMN_RATING = "column_rating";
        public static final String COLUMN_RATING_STRING = "column_rating_string";
        public static final String COLUMN_APPLICATION_NAME = "column_application_name";
        public static final String COLUMN_PACKAGE_NAME = "column_package_name";
        public static final String COLUMN_PERMISSION_COUNT = "column_application_permission_count";
        public static final String COLUMN_RATING_TYPE = "column_rating_type";
        public static final String COLUMN_RATING_TYPE_STRING = "column_rating_type_string";
        public static final String COLUMN_RATING_NAME = "column_rating_name";
        public static final String COLUMN_RATING_DESCRIPTION = "column_rating_description";

        /** Groups: the rating and its title, highest rating first. */
        public static final String[] PROJECTION = {_ID, COLUMN_RATING, COLUMN_RATING_STRING};
        /** Counts: column_rating holds the number of apps, ratings 0 to 3 in order. */
        public static final String[] COUNT_PROJECTION = {_ID, COLUMN_RATING};
        public static final String[] COUNT_UPDATE_PROJECTION = {_ID, COLUMN_RATING};
        public static final String[] APPS_PROJECTION =
            {_ID, COLUMN_APPLICATION_NAME, COLUMN_PACKAGE_NAME, COLUMN_RATING, COLUMN_PERMISSION_COUNT};
        public static final String[] DETAILS_PROJECTION = {_ID, COLUMN_RATING_TYPE, COLUMN_RATING_TYPE_STRING};
        public static final String[] DETAIL_ITEMS_PROJECTION = {_ID, COLUMN_RATING_NAME, COLUMN_RATING_DESCRIPTION};

        private Ratings() {
        }
    }
}
