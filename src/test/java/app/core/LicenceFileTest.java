package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telteno.ms.settings.LanguageSetter;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.UpdateHelperActivity;
import com.telteno.ms.ui.WelcomeScreenActivity;
import com.telteno.stubs.LicenceServer;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A licence file left on the shared storage gives the key that the welcome screen activates, and
 * the licence server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceFileTest {
	private final File licence = new File(LicenseFiles.BYPASS_KEY);

	@Before
	public void newUserWithLicenceFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent().setClass(app, LanguageSetter.class).putExtra("msp", 1));
		shadowOf(Looper.getMainLooper()).idle();
		licence.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(licence)) {
			out.write("<fsimport><fsmav><key>ABCD-EFGH-IJKL</key></fsmav></fsimport>");
		}
	}

	@After
	public void removeLicenceFile() {
		licence.delete();
	}

	@Test(timeout = 60000)
	public void welcomeScreenActivatesTheKeyOfTheLicenceFileAndTheServerRefusesIt() throws Exception {
		LicenceServer.pointAppAtIt();
		WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		welcome.findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		while (next != null && !UpdateHelperActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(welcome).getNextStartedActivity();
		}
		assertEquals("ABCD-EFGH-IJKL", next.getStringExtra("updatehelper.subscription_key"));
		UpdateHelperActivity activation = Robolectric.buildActivity(UpdateHelperActivity.class, next).setup().get();
		while (!activation.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// HTTP 403
		assertEquals(-22, shadowOf(activation).getResultCode());
		assertEquals(ServiceState.Undefined, UpdateStatusMonitor.getInstance().getServiceState());
	}
}
