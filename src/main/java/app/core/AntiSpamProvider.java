package app.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * The call blocker's data under content://com.telteno.ms.kpn.zm.antispam.antispamprovider: the
 * block list, its settings, and the logs of blocked messages and calls. Each table has its own
 * handler; the provider routes by the first path segment.
 */
public final class AntiSpamProvider extends ContentProvider {
    public static final String AUTHORITY = "com.telteno.ms.kpn.zm.antispam.antispamprovider";
    /** The logs keep their newest rows only. */
    private static final int MAX_LOG_ROWS = 100;

    private AntiSpamDatabaseHelper helper;
    private BlackListProvider blackList;
    private SettingsContentProvider settings;
    private SecureTableProvider smsLog;
    private SecureTableProvider calls;

    @Override
    public boolean onCreate() {
        helper = new AntiSpamDatabaseHelper(getContext());
        blackList = new BlackListProvider(getContext(), helper);
        settings = new SettingsContentProvider(getContext(), helper);
        smsLog = new SecureTableProvider(getContext(), helper, "sms_log", SmsLogContract.contentUri, MAX_LOG_ROWS,
                new ColumnWhitelist());
        calls = new SecureTableProvider(getContext(), helper, "blocked_calls", BlockedCallRecorder.contentUri,
                MAX_LOG_ROWS, new ColumnWhitelist());
        return true;
    }

    private SecureTableProvider table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String name = segments.isEmpty() ? "" : segments.get(0);
        if ("black_list_settings".equals(name)) {
            return blackList;
        } else if ("settings".equals(name)) {
            return settings;
        } else if ("sms_log".equals(name)) {
            return smsLog;
        } else if ("blocked_calls".equals(name)) {
            return calls;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return table(uri).query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        table(uri);
        return uri.getPathSegments().size() > 1
                ? "vnd.android.cursor.item/vnd." + AUTHORITY + "." + uri.getPathSegments().get(0)
                : "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + uri.getPathSegments().get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return table(uri).insert(uri, values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SecureTableProvider t = table(uri);
        if (t != blackList) {
            // Only the block list has a batch insert of its own.
            int n = 0;
            for (ContentValues v : values) {
                if (t.insert(uri, v) != null) {
                    n++;
                }
            }
            return n;
        }
        return t.bulkInsert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return table(uri).delete2(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return table(uri).update2(uri, values, selection, selectionArgs);
    }
}
