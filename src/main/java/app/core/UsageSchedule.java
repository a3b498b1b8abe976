package app.core;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import javax.net.ssl.SSLSocketFactory;

import junit.framework.Assert;

/**
 * A class that represents application usage schedule.
 */
public final class UsageSchedule {
    public int dailyLimit;
    public ArrayList<TimeRange> timeLimits;
    public int adHocTime;
    int day;

    public UsageSchedule(int day) throws ScheduleException {
        // The defaults are a daily limit of 86400000 ms (24 hours), no time ranges and no ad-hoc
        // time.
        this(day, new ArrayList<TimeRange>(), 86400000, 0);
    }


    /**
     * @param day Weekday
     * @param timeline textual represetation of timerange array
     * @param dailyLimit daily usage limit
     * @throws ScheduleException
     */
    public UsageSchedule(int day, String timeline, int dailyLimit) throws ScheduleException {
        this(day, parseTimeLimits(timeline), dailyLimit, 0);
    }


    /**
     * @param day Weekday
     * @param timeLimits Array of time ranges
     * @param dailyLimit daily usage limit
     * @param adHocTime amount of ad-hoc time that a user has requested for
     */
    public UsageSchedule(int day, ArrayList<TimeRange> timeLimits, int dailyLimit, int adHocTime)
            throws ScheduleException {
        try {
            // A null list fails this assertion. Every failure is rethrown unchanged through
            // sneakyThrow.
            Assert.assertTrue(timeLimits != null);

            // The day must be a Calendar weekday constant from SUNDAY to SATURDAY. Any other value
            // throws ScheduleException.
            switch (day) {
                case Calendar.MONDAY:
                case Calendar.TUESDAY:
                case Calendar.WEDNESDAY:
                case Calendar.THURSDAY:
                case Calendar.FRIDAY:
                case Calendar.SATURDAY:
                case Calendar.SUNDAY:
                    break;
                default:
                    throw new ScheduleException("Invalid parameter: Day");
            }

            this.day = day;
            setTimeLimits(timeLimits);
            setDailyLimit(dailyLimit);

            // Ad-hoc time must lie in 0..86400000 ms inclusive, the same range as the daily limit.
            if ((adHocTime < 0) || (adHocTime > 86400000)) {
                throw new ScheduleException("Invalid parameter: AdHocTime");
            }
            this.adHocTime = adHocTime;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * Parses textual presentation of time ranges array
     * @param timeline
     * @return array of time ranges
     * @throws ScheduleException
     */
    public static ArrayList<TimeRange> parseTimeLimits(String timeline) throws ScheduleException {
        // The format is comma-separated "HHMM-HHMM" pairs, for example "0800-1000, 1300-1500".
        // Each side must be exactly 4 characters after trimming.
        String[] times = timeline.split(",");
        ArrayList<TimeRange> timeLimits = new ArrayList<TimeRange>();

        for (String timelimit : times) {
            String[] timestamps = timelimit.split("-");
            if (timestamps.length != 2) {
                throw new ScheduleException("Invalid parameter:" + timelimit);
            }
            String startText = timestamps[0].trim();
            String endText = timestamps[1].trim();
            if ((startText.length() != 4) || (endText.length() != 4)) {
                throw new ScheduleException("Invalid parameter:" + timelimit);
            }

            int start = TimeRange.parseTime(startText);
            int end = TimeRange.parseTime(endText);

            timeLimits.add(new TimeRange(start, end));
        }

        // The comparator is an inner class, so it needs an enclosing instance. Day 2
        // (Calendar.MONDAY) passes the weekday check.
        Collections.sort(timeLimits, new UsageSchedule(2).new StartTimeComparator());

        validateTimeLimits(timeLimits);

        return timeLimits;
    }


    /**
     * Sorts and validates the given time ranges and sets them.
     */
    public final void setTimeLimits(ArrayList<TimeRange> timelimits) {
        // The list is sorted in place before validation, because validation requires ascending
        // start times. The caller's list is then stored as is.
        Collections.sort(timelimits, new StartTimeComparator());

        validateTimeLimits(timelimits);

        this.timeLimits = timelimits;
    }


    /**
     * Set the dailyLimit by millisecond.
     * @throws ScheduleException 
     */
    public final void setDailyLimit(int dailyLimit_) throws ScheduleException {
        try {
            // The daily limit must lie in 0..86400000 ms inclusive.
            if ((dailyLimit_ < 0) || (dailyLimit_ > 86400000)) {
                throw new ScheduleException("Invalid parameter: DailyLimit");
            }

            this.dailyLimit = dailyLimit_;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * Validates the time ranges to ensure that there is no overlapping ranges.
     * @param timelimits
     * @throws ScheduleException
     */
    private static void validateTimeLimits(ArrayList<TimeRange> timelimits) {
        try {
            int lastStart = -1;
            int lastEnd = -1;
            for (TimeRange limit : timelimits) {
                if (lastStart > limit.start) {
                    throw new ScheduleException("TimeLimits are not sorted");
                }
                if (lastStart == limit.start) {
                    throw new ScheduleException("Overlapping timelimits");
                }
                // Ranges must not touch. 0800-1000 followed by 1000-1200 is rejected because the
                // second start equals the previous end.
                if (lastEnd >= limit.start) {
                    throw new ScheduleException("Overlapping timelimits");
                }
                lastStart = limit.start;
                lastEnd = limit.end;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public UsageSchedule() {}


    final class StartTimeComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            TimeRange timeRange1 = (TimeRange) o1;
            TimeRange timeRange2 = (TimeRange) o2;
            return ((Integer) timeRange1.start).compareTo(timeRange2.start);
        }
    }


    /**
     * The cache only ever grows. A new entry is added on every lookup that finds no match.
     */
    private static volatile ArrayList sslSocketCache;

    public static synchronized SSLSocketFactory getSSLSocketFactory() throws KeyManagementException, KeyStoreException,
                                                                             NoSuchAlgorithmException {
        X509Certificate[] systemCerts = null;
        try {
            systemCerts = CertificateTrust.getSystemCertificates();
        }
        catch (CertificateException e) { /* falls back to null certificates */ }

        return getCachedCertificateTrust(systemCerts);
    }

    /**
     * Caches created CertificateTrust objects. Is never released.
     * @param systemCerts
     * @return
     * @throws KeyManagementException 
     * @throws KeyStoreException 
     * @throws NoSuchAlgorithmException 
     */
    private static synchronized CertificateTrust getCachedCertificateTrust(X509Certificate[] systemCerts)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {

        boolean useCached = false;
        if (sslSocketCache != null) {
            for (CertificateInfo cacheObj : (ArrayList<CertificateInfo>) sslSocketCache) {
                /* If the certs are the same as in cache and cached factory is not trusted, use the cached factory */
                useCached = Arrays.equals(cacheObj.certificates, systemCerts) && !cacheObj.trusted;

                if (useCached) {
                    return cacheObj.validator;
                }
            }
        }

        return createCertificateTrust(systemCerts);
    }

    /**
     * Creates and caches CertificateTrust object based on given certificates. Is never released.
     * @param systemCerts
     * @return
     * @throws KeyManagementException 
     * @throws KeyStoreException 
     * @throws NoSuchAlgorithmException 
     */
    private static synchronized CertificateTrust createCertificateTrust(X509Certificate[] systemCerts)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {

        CertificateTrust factory = CertificateTrust.create(systemCerts);

        if (sslSocketCache == null) {
            sslSocketCache = new ArrayList<CertificateInfo>();
        }
        sslSocketCache.add(new CertificateInfo(systemCerts, factory));
        return factory;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
