package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.LanguageSetter;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A promotion message that the update server signed for this installation. */
@RunWith(RobolectricTestRunner.class)
public class PromotionServiceTest {
	private static final String URL = "https://shop.example/offer";
	private Application app;

	@Before
	public void activatedUserWithPromotion() throws Exception {
		app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent().setClass(app, LanguageSetter.class).putExtra("msp", 1));
		shadowOf(Looper.getMainLooper()).idle();
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", "0");
		info.put("avupdate_product_license_information_ticketnumber", "ACT-1");
		FsmsUpdateInformation.getInstance(app).storeInfoXml(info);
		String xml = "<promotionmessaging><message>" + signed("Try the family plan") + "</message><storeurl>" + signed(URL)
				+ "</storeurl><startdate>01.01.2020</startdate><enddate>01.01.2099</enddate><versioncomparer>0</versioncomparer>"
				+ "<versioncode>1</versioncode><time>12:00</time><timegap>7</timegap></promotionmessaging>";
		FsmsUpdateInformation.getInstance(app).storePromotionMessaging(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/** The server's signature: HMAC-SHA256 under the activation id it gave. */
	private static String signed(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("ACT-1".getBytes("UTF-8"), "HmacSHA256"));
		return text + "#" + Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	@Test
	public void promotionIsShownAndItsNextShowingScheduled() {
		Robolectric.buildService(PromotionService.class, new Intent(app, PromotionService.class)).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(-18);
		assertEquals("Try the family plan", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void tappedPromotionOpensItsPageOnce() {
		Intent tapped = new Intent(app, PromotionService.class).putExtra("com.telteno.promotionmessage.notify.launchUrl", URL);
		Robolectric.buildService(PromotionService.class, tapped).create().startCommand(0, 1);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(URL, opened.getDataString());
		assertTrue(ApplicationSettings.getInstance().isPromotionMessageUrlLaunched());
	}
}
