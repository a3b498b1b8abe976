/*
 * Chooses and describes the browser whose history a slot watches. createFor builds a Chrome
 * description for slot 1 and, for any other index, one based on the default browser package,
 * returning null when the browser is absent. Each SupportedBrowser subclass supplies the content
 * URI, projection, selection and sort order used by queryHistory, turns a cursor row into a
 * HistoryItem, and filters items in process before handing them to the history processor.
 * BrowserChrome remembers the items that share the newest timestamp so that repeated rows are not
 * reported twice, and it picks between its history and bookmarks tables by which one was written
 * recently.
 */
package com.telteno.ms.browserhistory;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;
import android.provider.Settings;

import com.telteno.ms.tracking.BrowserTrackingHelper;

import java.util.LinkedList;

import app.core.AndroidVersion;
import app.core.PackageHelper;

public final class BrowserItem {


    /**
     * Returns null if Chrome is not installed for slot 1, or if no default browser package is
     * found for other indexes. Any default other than com.sec.android.app.sbrowser or
     * com.google.android.browser is treated as com.android.browser.
     */
    static BrowserItem createFor(Context context, int pluginIndex) {
        final SupportedBrowser browser;
        if (pluginIndex == 1) //CHROME
        {
            if (!AndroidVersion.isPackageInstalled(context, "com.android.chrome")) {
                return null;
            }

            final String uriString;
            // A version code of 0 or below also selects the history table. For example, 2163999
            // selects bookmarks and 2164000 selects history.
            final int versionCode = AndroidVersion.getPackageVersionCode(context, "com.android.chrome");
            // older Chrome versions keep their history in the bookmarks table
            if (versionCode < 2164000 && versionCode > 0)
                uriString = "content://com.android.chrome.browser/bookmarks";
            else
                uriString = "content://com.android.chrome.browser/history";

            browser = new BrowserChrome(uriString);
        } else {
            final String def = PackageHelper.getDefaultBrowserPackage(context);
            if (def != null) {
                if ("com.sec.android.app.sbrowser".equals(def))
                    browser = new BrowserAospJB2();
                else
                    browser = new BrowserAosp(context, "com.google.android.browser".equals(def)
                                    ? "com.google.android.browser"
                                    : "com.android.browser"
                    );
            } else
                return null;
        }
        return new BrowserItem(browser);
    }

    final SupportedBrowser browser;

    private BrowserItem(final SupportedBrowser browser) {
        this.browser = browser;
    }

    /**
     * A null title is stored as empty so that process and isOwnItem can call contains on it.
     * equals and hashCode cover url, title and date, and BrowserChrome relies on this in
     * recentItems.contains.
     */
    @SuppressLint("DefaultLocale")
    static final class HistoryItem {
        final String url;
        final String title;
        final long date;

        HistoryItem(String url, String title, long date) {
            this.url = url;
            this.title = title != null ? title : "";
            this.date = date;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public final String toString() {
            return String.format("url(%s) title(%s) date(%d)", url, title, date)
                    .toString();
        }


        @Override
        public final int hashCode() {
            final int prime = 31;
            int result = 1;
            // Folds the 64-bit date into an int by xoring its high and low halves, the same way
            // Long.hashCode does.
            result = prime * result + (int) (date ^ (date >>> 32));
            result = prime * result + ((title == null) ? 0 : title.hashCode());
            result = prime * result + ((url == null) ? 0 : url.hashCode());
            return result;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            HistoryItem other = (HistoryItem) obj;
            if (date != other.date)
                return false;
            if (title == null) {
                if (other.title != null)
                    return false;
            } else if (!title.equals(other.title))
                return false;
            if (url == null) {
                if (other.url != null)
                    return false;
            } else if (!url.equals(other.url))
                return false;
            return true;
        }

    }

    /**
     * Subclass constructors fill projection, selection, sort order and deviceIdSuffix. The
     * defaults here run a plain query, report each item whose title lacks the suffix, and call
     * onEnd after a batch.
     */
    static abstract class SupportedBrowser {
        final String packageName;
        final Uri uri;

        protected String[] projection;
        protected String deviceIdSuffix;
        protected String selection;
        protected String sortOrder;

        protected SupportedBrowser(final String packageName, final Uri uri) {
            this.packageName = packageName;
            this.uri = uri;
        }

        final String[] getProjection() {
            return projection;
        }

        final String getSelection() {
            return selection;
        }

        final String getDeviceIdSuffix() {
            return deviceIdSuffix;
        }

        final boolean hasDeviceIdSuffix() {
            return deviceIdSuffix != null;
        }

        /**
         * Only Chrome overrides this to true, which lets Requester show the banking toast.
         */
        boolean needsRecentCheck() {
            return false;
        }

        final boolean isOwnItem(final HistoryItem item) {
            // With a null suffix this always returns false, so only BrowserAosp can recognise its
            // own items.
            return deviceIdSuffix != null && item.title.contains(deviceIdSuffix);
        }

        /**
         * Does nothing by default; Chrome empties its recent list here.
         */
        void clearRecent() {
        }

        /**
         * Only Chrome returns true; the rows of the other browsers carry date 0.
         */
        boolean usesTimestamps() {
            return false;
        }

        Cursor queryHistory(ContentResolver resolver) {
            return resolver.query(uri, projection, selection, null, sortOrder);
        }


        /**
         * Calls contains with deviceIdSuffix, so a subclass that leaves the suffix null overrides
         * this, as BrowserChrome and BrowserAospJB2 do.
         */
        void process(final HistoryItem item, BrowsingHistoryHandler.HistoryChangeProcessor visitor) {
            if (!item.title.contains(deviceIdSuffix))
                visitor.onItem(item);
        }

        void finish(BrowsingHistoryHandler.HistoryChangeProcessor visitor) {
            visitor.onEnd();
        }

        abstract HistoryItem toHistoryItem(Cursor cursor);

        void reportMalicious(Context context) {
            BrowserTrackingHelper.trackBlockPageShown(context, "malicious", "plugin_aosp");
        }

        void reportSafeBankingToast(Context context) {
            BrowserTrackingHelper.trackToastShown(context, "safebankingtoast", "plugin_aosp");
        }

        interface IProcessorVisitor {
            void onItem(HistoryItem item);

            void onEnd();
        }
    }

    /**
     * Reads only url and date, newest first, two rows per query. Rows with equal timestamps are
     * kept in recentItems so that a re-run of the query does not report them again.
     */
    private static final class BrowserChrome extends SupportedBrowser {
        private final LinkedList<HistoryItem> recentItems;
        private final String[] projection2;
        private final Uri[] candidateUris;
        private final String latestSortOrder;

        BrowserChrome(final String latestDbUri) {
            super("com.android.chrome", Uri.parse(latestDbUri));
            this.recentItems = new LinkedList<HistoryItem>();

            // The column order, url then date, matches getString(0) and getLong(1) in
            // toHistoryItem.
            this.projection = new String[]{Browser.HISTORY_PROJECTION[HISTORY_PROJECTION_URL_INDEX], Browser.HISTORY_PROJECTION[HISTORY_PROJECTION_DATE_INDEX]};
            this.deviceIdSuffix = null;
            this.selection = null;
            this.sortOrder = "date DESC limit 2"; //sort descending, limit to 2
            this.projection2 = new String[]{Browser.HISTORY_PROJECTION[HISTORY_PROJECTION_DATE_INDEX]};
            this.candidateUris = new Uri[]{uri,
                    Uri.parse("content://com.android.chrome.browser/bookmarks")};
            this.latestSortOrder = "date DESC limit 1"; //sort descending, limit to 1
        }

        @Override
        final HistoryItem toHistoryItem(Cursor cur) {
            // No title column is read, so the stored title is empty.
            return new HistoryItem(cur.getString(0), null, cur.getLong(1));
        }

        @Override
        final Cursor queryHistory(ContentResolver resolver) {
            // The table is chosen again on every query, so if Chrome starts writing to the other
            // table the queries follow it.
            return resolver.query(resolveUri(resolver), projection, selection, null, sortOrder);
        }


        @Override
        final boolean needsRecentCheck() {
            return true;
        }

        @Override
        final boolean usesTimestamps() {
            return true;
        }

        @Override
        final void clearRecent() {
            recentItems.clear();
        }

        @Override
        final void process(HistoryItem item, BrowsingHistoryHandler.HistoryChangeProcessor visitor) {
            HistoryItem recent = null;
            if (!recentItems.isEmpty()) {
                recent = recentItems.getFirst();
            }

            if (recent == null) {
                visitor.onItem(item);
                recentItems.add(item);
            } else if (recent.date < item.date) //newer record: start a new recent list
            {
                recentItems.clear();
                visitor.onItem(item);
                recentItems.add(item);
            } else if (recent.date > item.date) //older record: ignore
            {
                return;
            } else if (!recentItems.contains(item)) {
                visitor.onItem(item);
                recentItems.add(item);
            }
        }

        @Override
        final void finish(BrowsingHistoryHandler.HistoryChangeProcessor visitor) {
        }

        // picks the first table whose latest record is at most 5 seconds old
        private Uri resolveUri(final ContentResolver resolver) {
            // Falls back to the uri chosen from the version code when no table has a recent row, a
            // query returns null, or a table is empty. The finally block closes the cursor that
            // the early return leaves open.
            Cursor cur = null;
            try {
                final long currentTime = System.currentTimeMillis();
                Uri candidate;
                for (int i = 0; i < candidateUris.length; ++i) {
                    candidate = candidateUris[i];
                    cur = resolver.query(candidate, projection2, null, null, latestSortOrder);
                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            // For example, at time 100000 a latest date of 95000 qualifies and
                            // 94999 does not.
                            if (cur.getLong(0) >= (currentTime - 5000L)) {
                                return candidate;
                            }
                        }
                        cur.close();
                        cur = null;
                    }
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            return uri;
        }

        @Override
        final void reportMalicious(Context context) {
            BrowserTrackingHelper.trackBlockPageShown(context, "malicious", "plugin_chrome");
        }

        @Override
        final void reportSafeBankingToast(Context context) {
            BrowserTrackingHelper.trackToastShown(context, "safebankingtoast", "plugin_chrome");
        }
    }

    /**
     * Reads only the newest URL; rows get date 0 and no title, every item is passed on, and finish
     * skips onEnd.
     */
    private static final class BrowserAospJB2 extends SupportedBrowser {
        BrowserAospJB2() {
            super("com.sec.android.app.sbrowser", Uri.parse("content://com.sec.android.app.sbrowser.browser/history"));
            this.projection = new String[]{Browser.HISTORY_PROJECTION[HISTORY_PROJECTION_URL_INDEX]};
            this.deviceIdSuffix = null;
            this.selection = null;
            this.sortOrder = "date DESC limit 1"; //sort descending, limit to 1
        }

        @Override
        final HistoryItem toHistoryItem(Cursor cur) {
            return new HistoryItem(cur.getString(0), null, 0);
        }

        @Override
        final void process(HistoryItem item, BrowsingHistoryHandler.HistoryChangeProcessor visitor) {
            //don't check for deviceIdSuffix
            visitor.onItem(item);
        }

        @Override
        final void finish(BrowsingHistoryHandler.HistoryChangeProcessor visitor) {

        }

    }


    /**
     * Queries the framework bookmarks table for rows that are not bookmarks. The suffix is the
     * device's android_id in parentheses; the selection drops rows whose title ends with it, and
     * the default process drops titles that contain it.
     */
    private static final class BrowserAosp extends SupportedBrowser {
        BrowserAosp(Context context, final String pkgName) {
            super(pkgName, Browser.BOOKMARKS_URI);
            this.projection = new String[]{Browser.HISTORY_PROJECTION[HISTORY_PROJECTION_TITLE_INDEX], Browser.HISTORY_PROJECTION[HISTORY_PROJECTION_URL_INDEX]};
            this.deviceIdSuffix = " (" + Settings.Secure.getString(context.getContentResolver(), "android_id") + ")";
            this.selection = "bookmark = 0 AND " //skip bookmarks
                    + Browser.HISTORY_PROJECTION[HISTORY_PROJECTION_TITLE_INDEX]
                    + " NOT LIKE \"%%%" + deviceIdSuffix + "\"";
            this.sortOrder = null;
        }

        @Override
        final HistoryItem toHistoryItem(Cursor cur) {
            // The projection lists title first and url second, hence index 1 for the url.
            return new HistoryItem(cur.getString(1), cur.getString(0), 0);
        }
    }

    // indexes into Browser.HISTORY_PROJECTION
    private static final int HISTORY_PROJECTION_TITLE_INDEX = 5;
    private static final int HISTORY_PROJECTION_URL_INDEX = 1;
    private static final int HISTORY_PROJECTION_DATE_INDEX = 3;

}
