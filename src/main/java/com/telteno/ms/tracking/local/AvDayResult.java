package com.telteno.ms.tracking.local;

/**
 * AvDayResult contains results for one day
 */
public class AvDayResult {
    /**
     * Counts start at zero and are summed into by callers, one instance per day.
     */
    public int scanCount;
    public int threatCount;
    public int ignoredCount; //Number of threats which user pressed Ignore
}
