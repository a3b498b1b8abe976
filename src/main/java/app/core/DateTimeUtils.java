package app.core;

import android.text.format.DateFormat;
import android.text.format.Time;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.ui.AntiVirusSettingsActivity;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtils implements Subject.Observer {

    /**
     * Times of day are stored in this pattern. parseTime and formatTime both use it.
     */
    private static final String TIME_INTERNAL_FORMAT = "HH:mm";

    private BrowserSession prefs;

    DateTimeUtils(final BrowserSession prefs) {
        super();
        this.prefs = prefs;
    }

    public DateTimeUtils() {
        super();
    }

    /**
     * Checks whether two dates fall on the same calendar day.
     *
     * @param date first date
     * @param oldDate second date
     * @return true if both dates have the same year, month and day, false otherwise.
     */
    public static boolean isSameDay(Date date, Date oldDate) {
        // The deprecated Date getters work in the default time zone. A null argument throws
        // NullPointerException.
        return date.getYear() == oldDate.getYear() && date.getMonth() == oldDate.getMonth()
                && date.getDate() == oldDate.getDate();
    }

    /**
     *  Parses a string into a Date object using the given format
     *
     *  @param data input string
     *  @param format format of input string
     *
     *  @return result date or null if parsing failed
     * */
    public static Date parseDate(String data, String format) {
        // Null or empty input returns null before any formatter is built. An invalid pattern in
        // format still throws IllegalArgumentException. Trailing text after a match is ignored.
        if (data == null || data.length() == 0) {
            return null;
        }
        Date resultDate;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            resultDate = dateFormat.parse(data);
        } catch (ParseException ex) {
            resultDate = null;
        }
        return resultDate;
    }

    /**
     *  Parses a string into a Time object
     *
     *  @param data string in format HH:mm
     *
     *  @return result Time or null if parsing failed
     * */
    public static Time parseTime(String data) {
        if (null == data) {
            return null;
        }
        // Only the first two pieces are used, so "7:05:30" gives 7:05. "715" or "7:" split into
        // one piece and return null.
        String[] timesplit = data.split(":");
        if (timesplit.length < 2) {
            return null;
        }
        Time time = new Time();
        try {
            time.hour = Integer.parseInt(timesplit[0]);
            time.minute = Integer.parseInt(timesplit[1]);

            /*
             * Wrap the hour into 0-23 and the minute into 0-59, otherwise e.g.
             * time.hour value could be 25 that doesn't seem correct.
             */
            if (time.hour > 23 || time.minute > 59) {
                time.hour = time.hour % 24;
                time.minute = time.minute % 60;
            }

            // A negative value stays negative after %, so "-1:30" and "25:-5" both return null.
            if (time.hour < 0 || time.minute < 0) {
                return null;
            }
        } catch (NumberFormatException nfe) {
            return null;
        }
        return time;
    }

    /**
     * Returns localized weekday names for a week starting from Sunday
     *
     * @return array of weekday names
     * */
    public static String[] getWeekdayNames() {
        String[] weekdays = new String[7];
        for (int i = 0; i < 7; i++) {
            // Seven consecutive days from a Sunday are formatted in the default locale, so index 0
            // is always Sunday and index 6 Saturday.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
            Calendar c1 = Calendar.getInstance();
            c1.set(Calendar.YEAR, 1970);
            c1.set(Calendar.MONTH, Calendar.FEBRUARY);
            c1.set(Calendar.DAY_OF_MONTH, 1); // February 1st 1970 was a Sunday
            c1.add(Calendar.DAY_OF_MONTH, i);
            weekdays[i] = sdf.format(c1.getTime());
        }
        return weekdays;
    }


    /**
     * Time is always stored internally in HH:mm, format. This method returns String
     * where hour part is in locale dependent format.
     *
     * @param time to be formatted
     * @param context to use as a param when determine use of 24h format
     * @return formatted String version of the time parameter
     */
    public static String formatTimeForLocale(String time, AntiVirusSettingsActivity context) {
        // The 24-hour check uses the passed context, while formatting uses the application
        // instance. In 24-hour mode the HH:mm string is returned unchanged.
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            // if current locale is not 24h - we need to format it.
            Date tmp = new SimpleDateFormat(TIME_INTERNAL_FORMAT, Locale.getDefault()).parse(time,
                    new ParsePosition(0));

            java.text.DateFormat df =
                    DateFormat.getTimeFormat(MobileSecurityApplication.getInstance());
            time = df.format(tmp);
        }

        return time;
    }

    /**
     * Formats the given hour and minute in the internal HH:mm format.
     *
     * @param hour hour of day. Should be in 24h format. 0-23
     * @param minute minute of hour to be formatted
     * @return formatted String version of the time parameter
     */
    public static String formatTime(int hour, int minute) {
        // The date is today. Calendar is lenient, so overflowing values roll over: formatTime(9,
        // 75) gives "10:15" and hour 25 gives "01:..".
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour); // 24 hour format.
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        final Date currentDate = c.getTime();
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat(TIME_INTERNAL_FORMAT, Locale.getDefault());
        return sdf.format(currentDate);
    }

    /**
     * Calculate the number of days between two calendar days. Counts always whole days and
     * remainders are discarded, so if time difference between calendars is 25h, the result
     * is 1 and if time difference is 47h, result is 1 also.
     *
     * @param c1 start of the period
     * @param c2 end of the period
     * @return number of whole days from c1 to c2
     */
    public static int daysBetween(Calendar c1, Calendar c2) {
        final TimeZone timezone = TimeZone.getDefault();
        long timeShift = 0;
        // The default zone is used, not the calendars' own zones. When exactly one end is in
        // daylight time, the DST savings even out the clock change. For example, midnight to
        // midnight across the spring change is 23h, shifted to 24h, which gives 1.
        if (timezone.useDaylightTime()) {
            final boolean c1Dst = timezone.inDaylightTime(c1.getTime());
            final boolean c2Dst = timezone.inDaylightTime(c2.getTime());

            if (c1Dst != c2Dst) {
                if (c1Dst) {
                    timeShift = -timezone.getDSTSavings();
                } else {
                    timeShift = timezone.getDSTSavings();
                }
            }
        }

        long diffInMillis = c2.getTimeInMillis() + timeShift - c1.getTimeInMillis();
        double diffInDays = diffInMillis / 1000.0 / 60 / 60 / 24;
        // The cast truncates toward zero, so 47h gives 1 and -25h gives -1.
        return (int) diffInDays;
    }
}
