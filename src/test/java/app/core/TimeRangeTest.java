package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TimeRangeTest {
	@Test
	public void parsesHoursAndMinutesAndRejectsBadTimes() throws Exception {
		assertEquals(9 * 3600 + 30 * 60, TimeRange.parseTime("0930"));
		assertEquals(86400, TimeRange.parseTime("2400"));
		for (String bad : new String[] {"0960", "2500", "-100", "nine"}) {
			try {
				TimeRange.parseTime(bad);
				fail(bad);
			} catch (ScheduleException expected) {
			}
		}
	}

	@Test(expected = ScheduleException.class)
	public void rangeMustNotEndBeforeItStarts() throws Exception {
		new TimeRange(3600, 1800);
	}
}
