package com.telteno.ms.applicationprivacy;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.telteno.ms.telteno_pc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rates the installed apps by the private data their requested permissions reach. Each privacy
 * type (location, messages, calls, contacts, camera and microphone, calendar, files) has a
 * severity; an app's rating is the highest severity among the types it requests, 0 when none.
 * Read-only; the ratings are computed again after apps are installed or removed.
 */
public class AppPrivacyContentProvider extends ContentProvider {
    /** Separates package and type in column_rating_type, so a type names one app's findings. */
    static final char TYPE_SEPARATOR = '|';

    /** A privacy type: its title, severity (1 low to 3 high) and the permissions that grant it. */
    static final class PrivacyType {
        final String id;
        final int titleId;
        final int severity;
        final String[] permissions;

        PrivacyType(String id, int titleId, int severity, String... permissions) {
            this.id = id;
            this.titleId = titleId;
            this.severity = severity;
            this.permissions = permissions;
        }
    }

    static final PrivacyType[] TYPES = {
        new PrivacyType("location", R.string.pc_privacy_type_location, 3,
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION"),
        new PrivacyType("messages", R.string.pc_privacy_type_messages, 3,
            "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.SEND_SMS",
            "android.permission.RECEIVE_MMS"),
        new PrivacyType("calls", R.string.pc_privacy_type_calls, 2,
            "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.CALL_PHONE",
            "android.permission.READ_PHONE_STATE", "android.permission.PROCESS_OUTGOING_CALLS"),
        new PrivacyType("contacts", R.string.pc_privacy_type_contacts, 2,
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"),
        new PrivacyType("camera", R.string.pc_privacy_type_camera, 2,
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO"),
        new PrivacyType("calendar", R.string.pc_privacy_type_calendar, 1,
            "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"),
        new PrivacyType("storage", R.string.pc_privacy_type_storage, 1,
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_MEDIA_AUDIO"),
    };

    private static final int[] GROUP_TITLES = {
        R.string.pc_privacy_group_none,
        R.string.APPLICATION_PRIVACY_GROUP_TITLE_LOW_COUNTED,
        R.string.APPLICATION_PRIVACY_GROUP_TITLE_MEDIUM_COUNTED,
        R.string.APPLICATION_PRIVACY_GROUP_TITLE_HIGH_COUNTED,
    };

    /** One rated app. */
    static final class AppRating {
        final String packageName;
        final String label;
        final int rating;
        final int permissionCount;
        final List<PrivacyType> types;
        final String[] requested;

        AppRating(String packageName, String label, int rating, int permissionCount, List<PrivacyType> types,
                  String[] requested) {
            this.packageName = packageName;
            this.label = label;
            this.rating = rating;
            this.permissionCount = permissionCount;
            this.types = types;
            this.requested = requested;
        }
    }

    private List<AppRating> ratings;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (AppPrivacyContentProvider.this) {
                ratings = null;
            }
            context.getContentResolver().notifyChange(AppPrivacyContentProviderContract.Ratings.CONTENT_URI, null);
        }
    };

    @Override
    public boolean onCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, filter);
        return true;
    }

    static boolean requests(String[] requested, String permission) {
        if (requested != null) {
            for (String p : requested) {
                if (permission.equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Rates one app by its requested permissions. */
    static AppRating rate(String packageName, String label, String[] requested) {
        int rating = 0;
        int count = 0;
        ArrayList<PrivacyType> types = new ArrayList<PrivacyType>();
        for (PrivacyType type : TYPES) {
            boolean reached = false;
            for (String permission : type.permissions) {
                if (requests(requested, permission)) {
                    count++;
                    reached = true;
                }
            }
            if (reached) {
                types.add(type);
                rating = Math.max(rating, type.severity);
            }
        }
        Collections.sort(types, new Comparator<PrivacyType>() {
            @Override
            public int compare(PrivacyType a, PrivacyType b) {
                return b.severity - a.severity;
            }
        });
        return new AppRating(packageName, label, rating, count, types, requested);
    }

    /** The installed apps that the user installed or updated, rated and sorted by name. */
    private synchronized List<AppRating> getRatings() {
        if (ratings == null) {
            PackageManager pm = getContext().getPackageManager();
            ArrayList<AppRating> list = new ArrayList<AppRating>();
            for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
                ApplicationInfo app = info.applicationInfo;
                if (app == null || ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        && (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
                    continue;
                }
                CharSequence label = pm.getApplicationLabel(app);
                list.add(rate(info.packageName, label != null ? label.toString() : info.packageName,
                        info.requestedPermissions));
            }
            Collections.sort(list, new Comparator<AppRating>() {
                @Override
                public int compare(AppRating a, AppRating b) {
                    return a.label.compareToIgnoreCase(b.label);
                }
            });
            ratings = list;
        }
        return ratings;
    }

    private AppRating find(String packageName) {
        for (AppRating r : getRatings()) {
            if (r.packageName.equals(packageName)) {
                return r;
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String table = segments.get(0);
        String arg = segments.size() > 1 ? segments.get(1) : null;
        MatrixCursor cursor;
        if ("ratings".equals(table)) {
            int[] counts = new int[4];
            for (AppRating r : getRatings()) {
                counts[r.rating]++;
            }
            boolean groups = projection != null
                    && java.util.Arrays.asList(projection).contains(AppPrivacyContentProviderContract.Ratings.COLUMN_RATING_STRING);
            if (groups) {
                cursor = new MatrixCursor(AppPrivacyContentProviderContract.Ratings.PROJECTION);
                for (int rating = 3; rating >= 0; rating--) {
                    cursor.addRow(new Object[] {rating, rating,
                        String.format(getContext().getString(GROUP_TITLES[rating]), counts[rating])});
                }
            } else {
                cursor = new MatrixCursor(AppPrivacyContentProviderContract.Ratings.COUNT_PROJECTION);
                for (int rating = 0; rating <= 3; rating++) {
                    cursor.addRow(new Object[] {rating, counts[rating]});
                }
            }
        } else if ("apps".equals(table)) {
            cursor = new MatrixCursor(AppPrivacyContentProviderContract.Ratings.APPS_PROJECTION);
            int rating = arg != null ? Integer.parseInt(arg) : -1;
            long id = 0;
            for (AppRating r : getRatings()) {
                if (rating < 0 || r.rating == rating) {
                    cursor.addRow(new Object[] {id++, r.label, r.packageName, r.rating, r.permissionCount});
                }
            }
        } else if ("details".equals(table)) {
            cursor = new MatrixCursor(AppPrivacyContentProviderContract.Ratings.DETAILS_PROJECTION);
            AppRating r = arg != null ? find(arg) : null;
            if (r != null) {
                long id = 0;
                for (PrivacyType type : r.types) {
                    cursor.addRow(new Object[] {id++, r.packageName + TYPE_SEPARATOR + type.id,
                        getContext().getString(type.titleId)});
                }
            }
        } else if ("items".equals(table)) {
            cursor = new MatrixCursor(AppPrivacyContentProviderContract.Ratings.DETAIL_ITEMS_PROJECTION);
            int split = arg != null ? arg.lastIndexOf(TYPE_SEPARATOR) : -1;
            AppRating r = split > 0 ? find(arg.substring(0, split)) : null;
            if (r != null) {
                String typeId = arg.substring(split + 1);
                PackageManager pm = getContext().getPackageManager();
                long id = 0;
                for (PrivacyType type : TYPES) {
                    if (!type.id.equals(typeId)) {
                        continue;
                    }
                    for (String permission : type.permissions) {
                        if (requests(r.requested, permission)) {
                            cursor.addRow(new Object[] {id++, permissionLabel(pm, permission),
                                permissionDescription(pm, permission)});
                        }
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), AppPrivacyContentProviderContract.Ratings.CONTENT_URI);
        return cursor;
    }

    private static String permissionLabel(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            CharSequence label = info.loadLabel(pm);
            return label != null ? label.toString() : permission;
        } catch (PackageManager.NameNotFoundException e) {
            return permission;
        }
    }

    private static String permissionDescription(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            CharSequence description = info.loadDescription(pm);
            return description != null ? description.toString() : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AppPrivacyContentProviderContract.AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The privacy ratings are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The privacy ratings are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The privacy ratings are read-only");
    }
}
