/*
 * Pairs a start date with a period category and counts days between the current time and that
 * date. The current time comes from ClockOffset when its offsetMillis has been set, otherwise from
 * TimeSync for the application. getRemainingDays returns elapsedDays unchanged. The nested
 * Category class holds the integer categories 1 to 8 and named aliases for several of them.
 */
package app.core;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.Calendar;
import java.util.Date;

public final class ElapsedPeriod {
    public Date startDate;
    public int periodDays;

    public ElapsedPeriod(final int periods, Date startedAt) {
        this.periodDays = periods;

        // A non-null start date is cloned, so later changes to the caller's Date do not move this
        // period; null is kept, but elapsedDays needs a non-null startDate.
        if (startedAt == null) {
            this.startDate = startedAt;
        } else {
            this.startDate = (Date) startedAt.clone();
        }
    }

    /**
     * Defaults to category SIXTH with no start date, so startDate must be assigned before
     * elapsedDays is called.
     */
    public ElapsedPeriod() {
        this(Category.SIXTH, null);
    }

    public final long elapsedDays() {
        final ClockOffset clockOffset = ClockOffset.getInstance();
        MobileSecurityApplication application = MobileSecurityApplication.getInstance();
        Date currentTime = null;

        // offsetMillis is used directly as the current time in milliseconds, not added to another
        // clock.
        if (clockOffset.offsetMillis != -1000L) {
            currentTime = new Date(clockOffset.offsetMillis);
        } else {
            // Fall back to TimeSync when no time has been set.
            TimeSync timeService = TimeSync.getInstance(application);
            currentTime = timeService.now();
        }

        Calendar now = Calendar.getInstance();
        Calendar started = Calendar.getInstance();

        now.setTime(currentTime);
        started.setTime(startDate);
        // When the current time is after startDate, the result is -1; when it is equal or earlier,
        // the result is one more than DateTimeUtils.daysBetween(now, started), so counting starts
        // at 1 rather than 0.
        if (currentTime.getTime() > startDate.getTime()) {
            return -1;
        } else {
            return 1 + DateTimeUtils.daysBetween(now, started);
        }
    }

    /** Days left until startDate, as elapsedDays() counts them. */
    public final long getRemainingDays() {
        return elapsedDays();
    }

    public static final class Category {
        public static final int EIGHTH = 8;
        public static final int SEVENTH = 7;
        public static final int SIXTH = 6;
        public static final int FIFTH = 5;
        public static final int FOURTH = 4;
        public static final int THIRD = 3;
        public static final int SECOND = 2;
        public static final int FIRST = 1;
        /** The categories UpdateStatusMonitor gives the licence state. */
        public static final int GRACE_PERIOD_DAYS = SECOND;
        public static final int PRENOTIFY_PERIOD_DAYS = THIRD;
        public static final int SHORT_EXPIRATION_PERIOD_DAYS = FOURTH;
        public static final int EXPIRED_PERIOD_DAYS = FIFTH;
        public static final int FREE_PERIOD_DAYS = SEVENTH;
        public static final int PROMOTION_PERIOD_DAYS = EIGHTH;
        private static final int[] CONSTANTS = {
                FIRST, SECOND, THIRD, FOURTH,
                FIFTH, SIXTH, SEVENTH, EIGHTH
        };

        /**
         * Returns a copy of the table, ordered FIRST to EIGHTH with values 1 to 8, so callers
         * cannot change the shared array.
         */
        public static int[] values() {
            return CONSTANTS.clone();
        }

        protected Category() {
        }
    }
}
