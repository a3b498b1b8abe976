/*
 * A span of seconds within one day, which the two-argument constructor checks to be from 0 to
 * 86400 with start <= end. parseTime turns an HHMM number into seconds after midnight; for example
 * "0930" gives 9*3600 + 30*60 = 34200.
 */
package app.core;

public final class TimeRange {
	public int start;
	public int end;

	public TimeRange() {
	}

	public TimeRange(int s, int e) throws ScheduleException {
		if(!(s >= 0) || !(e <= 86400) || !(s <= e)) {
			throw new ScheduleException("Invalid time range");
		}
		this.start = s;
		this.end = e;
	}

	static int parseTime(String str) throws ScheduleException {
		int time;
		try {
			time = Integer.parseInt(str);
		} catch(Exception e) {
			throw new ScheduleException("Parsing time failed");
		}
		if(!(time >= 0) || !(time/100 <= 24) || !(time%100 < 60)) {
			throw new ScheduleException("Parsing time failed");
		}
		return (time/100)*60*60 + (time%100)*60;
	}
}
