package app.core;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Scan telemetry: each scan's figures are added to the stored report while telemetry is on;
 * turning it off drops the report and stops the counting.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

	private static ScanStats infectedInstall() {
		// What the file scan records for the anti-virus test file in a newly installed package.
		ScanStats stats = new ScanStats(ScanStats.ScanStatsKind.FILE);
		stats.result = ScanStats.ScanStatsResult.INFECTED;
		stats.level = ScanStats.ScanStatsLevel.TEST;
		return stats;
	}

	@Test
	public void scansAreCountedInTheStoredReportUntilTelemetryIsTurnedOff() throws Exception {
		TelemetryManager telemetry = TelemetryManager.getInstance(RuntimeEnvironment.getApplication());
		telemetry.recordEvent(infectedInstall());
		telemetry.recordEvent(infectedInstall());

		JSONObject stored = new JSONObject(UltralightSettings.getInstance().getString("ULSETT_z28"));
		assertEquals("ul-telemetry-v3", stored.getString("type"));
		assertEquals(2, stored.getLong("scanned_files_on_install"));
		assertEquals(2, TelemetryReport.loadOrCreate().malwareCount);

		UltralightSettings.getInstance().setBoolean("ULSETT_a5", false);
		telemetry.recordEvent(infectedInstall());
		assertEquals("", UltralightSettings.getInstance().getString("ULSETT_z28"));
	}
}
