/*
 * Works out how many milliseconds to wait before the next update check. If either the last update
 * date or the scheduled update time is zero, it targets roughly a day from now. Otherwise it
 * returns the time left until the stored scheduled time.
 */
package app.core;

import com.telteno.ms.settings.ApplicationSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public final class CheckScheduleDelay extends AppUpdateManager {

	private final Random random = new Random(System.currentTimeMillis());

	@Override
	protected final long computeDelay() {
		context.getResources();
		context.getResources();
		ApplicationSettings appSettings = ApplicationSettings.getInstance();
		Calendar time = Calendar.getInstance();
		long delay;

		Date lastUpdate = appSettings.getLastUpdateDate();
		Date updateTime = appSettings.getScheduledUpdateTime();

		boolean schedule = false;

		if ((lastUpdate.getTime() == 0) || (updateTime.getTime() == 0))
			schedule = true;

		if (schedule) {
			Date scheduled = time.getTime();

			int waitMinutes = 1440;
			time.add(Calendar.MINUTE, waitMinutes);

			// This branch is reached only when the scheduled time is zero. The one-day target
			// moves back three hours and then forward by a random 0–32399 seconds, so the delay
			// falls between 21 hours and just under 30 hours.
			if (lastUpdate.getTime() != 0) {
				context.getResources();
				int timeWindow = 32400;

				int rand = random.nextInt(timeWindow);

				time.add(Calendar.HOUR_OF_DAY, -3);
				time.add(Calendar.SECOND, rand);
			}

			Date nextUpdate = time.getTime();
			nextUpdate.toLocaleString();

			delay = nextUpdate.getTime() - scheduled.getTime();

		} else {
			updateTime.toLocaleString();

			// The result is negative once the stored time has passed.
			delay = updateTime.getTime() - time.getTime().getTime();
		}

		return delay;
	}
}
