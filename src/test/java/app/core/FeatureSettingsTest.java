package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.telteno.antispam.IncomingCallReceiver;
import com.telteno.antispam.OutgoingCallReceiver;
import com.telteno.core.OnBootReceiver;
import com.telteno.ms.browserhistory.SafeBrowsingService;
import com.telteno.ms.engine.ProtectionService;
import com.telteno.ms.settings.ApplicationSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Protection start-up and switching features on and off. */
@RunWith(RobolectricTestRunner.class)
public class FeatureSettingsTest {
	private Application app;
	private final FeatureSettings features = FeatureSettings.getInstance();

	@Before
	public void notStarted() {
		app = RuntimeEnvironment.getApplication();
		features.reset(app);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).clearStartedServices();
	}

	private int enabledState(Class<?> component) {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component));
	}

	@Test(timeout = 60000)
	public void startingProtectionEndsReleasedWhileTheScanEngineHasNoKey() throws Exception {
		final List<Integer> states = new ArrayList<>();
		FeatureSettings.StateListener listener = states::add;
		features.addListener(listener);
		// the scan engine answers the bind, as Android connects a bound service
		BackgroundService engine = Robolectric.buildService(BackgroundService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class), engine.onBind(new Intent()));
		try {
			features.startProtection(true, false);
			while (states.isEmpty()) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// the engine refuses the empty ULTRALIGHT_API_KEY of this build, so the scanner is released
			assertEquals(Integer.valueOf(1), states.get(0));
			assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledState(OnBootReceiver.class));
		} finally {
			features.removeListener(listener);
		}
	}

	@Test
	public void callBlockerSwitchesTheCallReceiversAndIsStored() {
		features.postFeatureChange(FeatureType.CALL_BLOCKER.ordinal(), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledState(IncomingCallReceiver.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledState(OutgoingCallReceiver.class));
		assertTrue(FeatureType.CALL_BLOCKER.isEnabled(app));
		features.postFeatureChange(FeatureType.CALL_BLOCKER.ordinal(), false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledState(IncomingCallReceiver.class));
		assertEquals(0, SettingsProvider.getInt(app, "c0"));
	}

	@Test
	public void browsingProtectionIsAnnouncedAndConfigured() {
		features.postFeatureChange(FeatureType.BROWSING_PROTECTION.ordinal(), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ApplicationSettings.getInstance().isBrowsingProtectionEnabled());
		boolean announced = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			announced |= "com.telteno.browser.feature.enabled".equals(sent.getAction());
		}
		assertTrue(announced);
		Intent configure = shadowOf(app).getNextStartedService();
		assertEquals(SafeBrowsingService.class.getName(), configure.getComponent().getClassName());
		assertTrue(configure.getBooleanExtra("settings.is.enabled", false));
		assertEquals(ProtectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
