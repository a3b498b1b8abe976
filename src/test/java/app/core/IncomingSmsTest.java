package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.telteno.core.SmsReceiver;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.MspPushReceivedHandler;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.LanguageSetter;
import com.telteno.ms.telteno_pc.R;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Activation and command SMS as the phone delivers them to the manifest's SMS receiver. */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {
	private static final String KEY = "ABCD1234EFGH5678IJKL9012MNOP";
	private Application app;

	@Before
	public void newUser() {
		app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent().setClass(app, LanguageSetter.class).putExtra("msp", 1));
		shadowOf(Looper.getMainLooper()).idle();
		// registered by the protection start
		FeatureSettings.getInstance().getSmsHelper().addFilter(SmsActivationHandler.getInstance());
		FeatureSettings.getInstance().getSmsHelper().addFilter(new MspPushReceivedHandler((MobileSecurityApplication) app));
	}

	private void receive(String text) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {deliverPdu("+358401234567", text)}).putExtra("format", "3gpp");
		app.sendBroadcast(sms.setClass(app, SmsReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String activationText() {
		return "Anti-Virus activation: " + Base64.encodeToString(("Key=" + KEY + ";x").getBytes(), Base64.NO_WRAP) + ";";
	}

	@Test
	public void keyOfANewUserIsStoredForActivation() {
		receive(activationText());
		assertEquals(KEY, ApplicationSettings.getInstance().getString(ApplicationSettings.Key.LONG_SUBSCRIPTION_NUMBER));
	}

	@Test
	public void activatedUserIsToldOfTheNewKey() {
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", "0");
		info.put("avupdate_product_subscriptionexpires", "01.01.2099");
		FsmsUpdateInformation.getInstance(app).storeInfoXml(info);
		receive(activationText());
		assertNotEquals(KEY, ApplicationSettings.getInstance().getString(ApplicationSettings.Key.LONG_SUBSCRIPTION_NUMBER));
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(-40);
		assertEquals(app.getString(R.string.SUBSCRIPTION_RENEW_KEY), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void signedUpdateCommandStartsAnUpdateRun() throws Exception {
		// the command key that the update server gave in info.xml
		byte[] key = "0123456789abcdef0123456789abcdef".getBytes("UTF-8");
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", "0");
		info.put("avupdate_product_license_information_key", Base64.encodeToString(key, Base64.NO_WRAP));
		FsmsUpdateInformation.getInstance(app).storeInfoXml(info);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		shadowOf(app).clearStartedServices();
		receive("PUSH#" + Base64.encodeToString(new byte[32], Base64.NO_WRAP));
		assertNull(shadowOf(app).getNextStartedService());
		receive("PUSH#" + Base64.encodeToString(mac.doFinal("cmd_update".getBytes("UTF-8")), Base64.NO_WRAP));
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(1, update.getIntExtra("com.telteno.updater.UpdaterService.SERVICE_TYPE", 0));
	}

	/** A GSM SMS-DELIVER PDU in the 7-bit default alphabet (ASCII letters, digits and signs). */
	private static byte[] deliverPdu(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		String digits = sender.substring(1);
		pdu.write(digits.length());
		pdu.write(0x91);
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x00); // 7-bit default alphabet
		pdu.write(new byte[] {0x62, 0x10, 0x61, 0x21, 0x43, 0x00, 0x00}, 0, 7);
		pdu.write(text.length());
		int bits = 0;
		int carry = 0;
		for (int i = 0; i < text.length(); i++) {
			carry |= (text.charAt(i) & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(carry & 0xff);
				carry >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			pdu.write(carry & 0xff);
		}
		return pdu.toByteArray();
	}
}
