package app.core;

import android.net.Uri;
import android.text.format.Time;

import java.util.Date;

/**
 * A promotion message from the update server: its text, the store page it opens, the days it runs,
 * the time of day it shows, the app versions it is for and the days between showings.
 */
public final class PromotionInfo {
    public final String title;
    public final Uri url;
    public final Date startDate;
    public final Date endDate;
    public final Time time;
    /** How versionCode is compared with the installed version: below 0 older, 0 equal, above 0 newer. */
    public final int versionComparer;
    public final int versionCode;
    public final int intervalDays;

    public PromotionInfo(String title, Uri url, Date startDate, Date endDate, Time time, int versionComparer, int versionCode, int intervalDays) {
        this.title = title;
        this.url = url;
        this.startDate = startDate;
        this.endDate = endDate;
        this.time = time;
        this.versionComparer = versionComparer;
        this.versionCode = versionCode;
        this.intervalDays = intervalDays;
    }
}
