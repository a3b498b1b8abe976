package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.telteno.ms.settings.ApplicationSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The downloaded software update handed to the system installer, and an app handed to the uninstaller. */
@RunWith(RobolectricTestRunner.class)
public class InstallAndUninstallTest {

	@Test
	public void updateGoesToTheInstallerAndIsDeletedAfterwards() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getFilesDir(), "update.apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[] {'P', 'K'});
		}
		ApplicationSettings.getInstance().setSoftwareUpdatePackagePath(apk.getPath());
		Intent launch = new Intent(app, PackageInstallHelper.PackageInstallActivity.class).setData(Uri.fromFile(apk));
		ActivityController<PackageInstallHelper.PackageInstallActivity> installer =
				Robolectric.buildActivity(PackageInstallHelper.PackageInstallActivity.class, launch).setup();
		ShadowActivity.IntentForResult system = shadowOf(installer.get()).getNextStartedActivityForResult();
		assertEquals("com.android.packageinstaller.PackageInstallerActivity", system.intent.getComponent().getClassName());
		assertEquals("application/vnd.android.package-archive", system.intent.getType());
		assertEquals(Uri.fromFile(apk), system.intent.getData());
		// the user leaves the installer with unknown sources still off
		shadowOf(installer.get()).receiveResult(system.intent, Activity.RESULT_CANCELED, null);
		assertFalse(apk.exists());
		assertEquals("", ApplicationSettings.getInstance().getSoftwareUpdatePackagePath());
	}

	@Test
	public void uninstallAsksTheSystemUninstallerForThePackage() {
		Application app = RuntimeEnvironment.getApplication();
		Intent delete = new Intent(app, PackageHelper.UninstallActivity.class).setAction(Intent.ACTION_DELETE)
				.putExtra(PackageHelper.UninstallActivity.EXTRA_PACKAGE_NAME, "com.infected.example");
		PackageHelper.UninstallActivity activity = Robolectric.buildActivity(PackageHelper.UninstallActivity.class, delete).setup().get();
		ShadowActivity.IntentForResult system = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, system.intent.getAction());
		assertEquals("package:com.infected.example", system.intent.getDataString());
		shadowOf(activity).receiveResult(system.intent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}
}
