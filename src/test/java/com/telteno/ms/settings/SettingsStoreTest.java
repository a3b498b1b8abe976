package com.telteno.ms.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppState;

/** The settings and licence-info stores, the master password, provisioning and the status provider. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
	private Context app;

	@Before
	public void newUser() {
		app = RuntimeEnvironment.getApplication();
		provision(new Intent().putExtra("msp", 1));
	}

	private void provision(Intent extras) {
		app.sendBroadcast(extras.setClass(app, LanguageSetter.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingIsStoredAndListenersHearOfIt() {
		final List<ApplicationSettings.Key> changed = new ArrayList<>();
		ApplicationSettingsNotifier.OnSettingsChangedListener listener = changed::add;
		ApplicationSettingsNotifier.getInstance().addListener(listener);
		try {
			ApplicationSettings.getInstance().setString(ApplicationSettings.Key.EMAIL_ADDRESS, "a@b.example");
			assertEquals("a@b.example", ApplicationSettings.getInstance().getString(ApplicationSettings.Key.EMAIL_ADDRESS));
			assertTrue(changed.contains(ApplicationSettings.Key.EMAIL_ADDRESS));
		} finally {
			ApplicationSettingsNotifier.getInstance().removeListener(listener);
		}
	}

	@Test
	public void settingsOfAnOldVersionAreCarriedOverAndTheLicenceAskedAgain() {
		ApplicationSettings.getInstance().getScanDay();
		ApplicationSettings.getInstance().refresh();
		// the settings table as version 8.5 left it
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("FsmsSettings.db"), null);
		old.execSQL("DROP TABLE IF EXISTS settings");
		old.execSQL("CREATE TABLE settings (settings_row_id INTEGER, scan_day INTEGER, license_acceptance INTEGER)");
		old.execSQL("INSERT INTO settings VALUES (1, 3, 1)");
		old.setVersion(8500000);
		old.close();
		ApplicationSettings.getInstance().refresh();
		assertEquals(3, ApplicationSettings.getInstance().getScanDay());
		assertFalse(ApplicationSettings.getInstance().isLicenseAccepted());
	}

	@Test
	public void licenceInfoGivesStateAndLastDayOfExpiry() {
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", "2");
		info.put("avupdate_product_subscriptionexpires", "01.01.2030");
		info.put("avupdate_product_license_information_ticketnumber", "ACT-1");
		FsmsUpdateInformation store = FsmsUpdateInformation.getInstance(app);
		assertTrue(store.storeInfoXml(info));
		assertEquals(ServiceState.Trial, store.getServiceState());
		assertEquals("ACT-1", store.getActivationId());
		Calendar expiry = Calendar.getInstance();
		expiry.setTime(store.getExpirationDate());
		assertEquals(2030, expiry.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, expiry.get(Calendar.MONTH));
		assertEquals(1, expiry.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void provisioningWipesLicenceAndSettingsAndAllowsAutomaticActivation() {
		storeTrial();
		ApplicationSettings.getInstance().setString(ApplicationSettings.Key.EMAIL_ADDRESS, "a@b.example");
		provision(new Intent().putExtra("automatic_activation", true));
		assertEquals(ServiceState.Undefined, FsmsUpdateInformation.getInstance(app).getServiceState());
		assertNull(ApplicationSettings.getInstance().getString(ApplicationSettings.Key.EMAIL_ADDRESS));
		assertTrue(AppState.getInstance().initialized);
		provision(new Intent().putExtra("automatic_activation", false));
	}

	@Test
	public void masterPasswordIsCheckedAndCleared() {
		assertTrue(FSMSPasswordUtility.changePassword("1234", null));
		assertTrue(FSMSPasswordUtility.isPasswordSet());
		assertTrue(FSMSPasswordUtility.verifyPassword("1234"));
		assertFalse(FSMSPasswordUtility.verifyPassword("1235"));
		assertTrue(FSMSPasswordUtility.changePassword(null, null));
		assertFalse(FSMSPasswordUtility.isPasswordSet());
	}

	@Test
	public void remoteMasterPasswordIsCheckedByItsDerivedKey() throws Exception {
		byte[] salt = "0123456789abcdef".getBytes("UTF-8");
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec("secret".toCharArray(), salt, 2500, 128)).getEncoded();
		FSMSPasswordUtility.changePassword(Base64.encodeToString(key, Base64.NO_WRAP), Base64.encodeToString(salt, Base64.NO_WRAP));
		assertTrue(FSMSPasswordUtility.verifyPassword("secret"));
		assertFalse(FSMSPasswordUtility.verifyPassword("secreT"));
	}

	@Test(timeout = 60000)
	public void statusProviderTellsOtherAppsWhetherTheAppIsActivated() throws Exception {
		while (!MobileSecurityApplication.getInstance().isInitStarted()) {
			Thread.sleep(20);
		}
		Uri info = Uri.parse("content://com.telteno.ms.kpn.zm.ms.settings.applicationinfoprovider/info");
		try (Cursor row = app.getContentResolver().query(info, null, null, null, null)) {
			assertEquals(1, row.getCount());
			row.moveToFirst();
			assertEquals("false", row.getString(row.getColumnIndex("ACTIVATED")));
		}
		Hashtable<String, String> activated = new Hashtable<>();
		activated.put("avupdate_product_license_information_servicestate", "0");
		activated.put("avupdate_product_license_information_ticketnumber", "ACT-1");
		FsmsUpdateInformation.getInstance(app).storeInfoXml(activated);
		try (Cursor row = app.getContentResolver().query(info, null, null, null, null)) {
			row.moveToFirst();
			assertEquals("true", row.getString(row.getColumnIndex("ACTIVATED")));
		}
	}

	/** The stored state of a trial user. */
	private void storeTrial() {
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", "2");
		info.put("avupdate_product_subscriptionexpires", "01.01.2099");
		FsmsUpdateInformation.getInstance(app).storeInfoXml(info);
	}
}
