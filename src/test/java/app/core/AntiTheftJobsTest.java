package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.android.internal.telephony.ISms;
import com.telteno.ms.antitheft.RemoteATDatabase;
import com.telteno.ms.antitheft.RemoteATService;
import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.FinderAlarmSilencerActivity;

import java.util.Base64;
import java.util.Hashtable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** Remote anti-theft: SMS commands, their replies and the SIM change alert. */
@RunWith(RobolectricTestRunner.class)
public class AntiTheftJobsTest {
    static final String OWNER = "+4917000000001";
    static final String TRUSTED = "+4917011111111";
    static final String OPERATOR = "+4930000000";
    /** The licence key, which also signs the operator's commands. */
    static final String KEY = "c2VjcmV0LWxpY2VuY2Uta2V5";
    private Application app;

    @Before
    public void activatedUserWithAntiTheftOn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // The phone's SMS service, which SmsManager asks for the subscription to send on.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        Hashtable<String, String> licence = new Hashtable<String, String>();
        licence.put("avupdate_product_license_information_servicestate", "0");
        licence.put("avupdate_product_subscriptionexpires", "31.12.2099");
        licence.put("avupdate_product_license_information_key", KEY);
        licence.put("avupdate_product_license_information_actnbr", OPERATOR);
        FsmsUpdateInformation.getInstance(app).storeInfoXml(licence);
        // The security code that the owner's commands carry.
        FSMSPasswordUtility.changePassword("12345", null);
        FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_THEFT.ordinal(), true);
        // As the start-up task does: anti-theft listens for SMS commands.
        AntiTheftManager.getInstance().enableAntiTheft();
        ShadowLooper.idleMainLooper();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    @Test(timeout = 60000)
    public void lockSmsLocksTheDeviceAndRepliesToTheSender() throws Exception {
        adminActive();
        Intent command = receiveSms(OWNER, "lock 12345");
        assertEquals("com.telteno.ms.remote.at.LOCK", command.getAction());
        assertEquals(app.getString(R.string.ANTITHEFT_REPLY_SMS_LOCK_MESSAGE), run(command, OWNER));
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test(timeout = 60000)
    public void locateSmsRepliesWithTheCoordinates() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.520008);
        here.setLongitude(13.404954);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        String reply = run(receiveSms(OWNER, "locate 12345"), OWNER);
        assertTrue(reply, reply.contains("52.520008,13.404954"));
    }

    @Test(timeout = 60000)
    public void wipeSmsWipesTheDeviceOnceTheReplyIsSent() throws Exception {
        DevicePolicyManager dpm = adminActive();
        assertEquals(app.getString(R.string.ANTITHEFT_REPLY_SMS_WIPE_MESSAGE), run(receiveSms(OWNER, "wipe 12345"), OWNER));
        // The wipe follows once the radio reports the reply sent.
        for (PendingIntent sent : shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents()) {
            sent.send(Activity.RESULT_OK);
        }
        for (int i = 0; i < 100 && shadowOf(dpm).getWipeCalledTimes() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test(timeout = 60000)
    public void alarmSmsRingsAndShowsTheSilencer() throws Exception {
        assertEquals(app.getString(R.string.ANTITHEFT_REPLY_SMS_ALARM_MESSAGE), run(receiveSms(OWNER, "alarm 12345"), OWNER));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(FinderAlarmSilencerActivity.class.getName(), shown.getComponent().getClassName());
        // A touch on the silencer stops the alarm.
        Activity silencer = Robolectric.buildActivity(FinderAlarmSilencerActivity.class, shown).setup().get();
        silencer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("com.telteno.ms.remote.at.ALARM_OFF", nextStarted(RemoteATService.class).getAction());
    }

    @Test(timeout = 60000)
    public void silencingARepeatedAlarmLeavesNoAlarmRequestPending() throws Exception {
        // A new process rings no alarm yet; the field is static and outlives the test before.
        ReflectionHelpers.setStaticField(Class.forName("com.telteno.ms.antitheft.AlarmCommand"), "active", null);
        int pending = RemoteATDatabase.getInstance().getPendingCount();
        run(receiveSms(OWNER, "alarm 12345"), OWNER);
        run(receiveSms(OWNER, "alarm 12345"), OWNER);
        Intent shown = shadowOf(app).getNextStartedActivity();
        Activity silencer = Robolectric.buildActivity(FinderAlarmSilencerActivity.class, shown).setup().get();
        silencer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Robolectric.buildService(RemoteATService.class, nextStarted(RemoteATService.class)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(pending, RemoteATDatabase.getInstance().getPendingCount());
    }

    @Test
    public void signedOperatorCommandLocatesWithTheReplyToTheOperator() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Base64.getDecoder().decode(KEY), "HmacSHA256"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal("LOCA#7#".getBytes("UTF-8")));
        assertNull(receiveSms("+4930111111", "LOCA#7#" + signature.substring(1)));
        Intent command = receiveSms("+4930111111", "LOCA#7#" + signature);
        assertEquals("com.telteno.ms.remote.at.LOCATE", command.getAction());
        assertEquals("7", command.getStringExtra("extra.at.admin.id"));
        assertEquals(OPERATOR, command.getStringExtra("extra.at.reply.addr"));
    }

    @Test
    public void otherSmsIsLeftToTheInbox() {
        assertNull(receiveSms(OWNER, "see you at lunch"));
        assertNull(receiveSms(OWNER, "wipe 99999"));
        FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_THEFT.ordinal(), false);
        ShadowLooper.idleMainLooper();
        assertNull(receiveSms(OWNER, "lock 12345"));
    }

    @Test
    public void expiredOrFreeLicenceIgnoresCommands() {
        Hashtable<String, String> licence = new Hashtable<String, String>();
        licence.put("avupdate_product_license_information_servicestate", "1");
        licence.put("avupdate_product_subscriptionexpires", "01.01.2020");
        FsmsUpdateInformation.getInstance(app).storeInfoXml(licence);
        assertNull(receiveSms(OWNER, "lock 12345"));
        licence.put("avupdate_product_license_information_servicestate", "3");
        licence.put("avupdate_product_subscriptionexpires", "31.12.2099");
        FsmsUpdateInformation.getInstance(app).storeInfoXml(licence);
        assertNull(receiveSms(OWNER, "lock 12345"));
    }

    @Test(timeout = 60000)
    public void newSimCardAlertsTheTrustedNumber() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        AntiTheftManager.getInstance().getRemoteCommandHandler().setSmsAlertNumber(TRUSTED);
        shadowOf(tm).setSubscriberId("262010000000001");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        ShadowLooper.idleMainLooper();
        shadowOf(tm).setSubscriberId("262029999999999");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        ShadowLooper.idleMainLooper();
        Intent alert = nextStarted(SimChangedAlertService.class);
        assertNotNull(alert);
        Robolectric.buildService(SimChangedAlertService.class, alert).create().startCommand(0, 1);
        assertEquals(app.getString(R.string.ANTITHEFT_SIM_CHANGED_SMS_MESSAGE), awaitReply(TRUSTED));
    }

    @Test
    public void deviceAdministrationGivenBackTurnsAntiTheftOnAgain() {
        adminActive();
        Intent request = adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);
        Bundle warning = new Bundle();
        app.sendOrderedBroadcast(request, null, null, null, Activity.RESULT_OK, null, warning);
        ShadowLooper.idleMainLooper();
        assertNotNull(warning.getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING));
        app.sendBroadcast(adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        ShadowLooper.idleMainLooper();
        assertFalse(FeatureType.ANTI_THEFT.isEnabled(app));
        app.sendBroadcast(adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        ShadowLooper.idleMainLooper();
        assertTrue(FeatureType.ANTI_THEFT.isActive(app));
    }

    Intent adminBroadcast(String action) {
        return new Intent(action).setComponent(DeviceAdminManager.getInstance().adminComponent);
    }

    /** The user has activated the app as device administrator. */
    DevicePolicyManager adminActive() {
        DevicePolicyManager dpm = DeviceAdminManager.getInstance().devicePolicyManager;
        if (!dpm.isAdminActive(DeviceAdminManager.getInstance().adminComponent)) {
            shadowOf(dpm).setActiveAdmin(DeviceAdminManager.getInstance().adminComponent);
        }
        return dpm;
    }

    /** Runs a remote command as the system starts it and returns the SMS reply. */
    String run(Intent command, String replyTo) throws InterruptedException {
        assertEquals(replyTo, command.getStringExtra("extra.at.reply.addr"));
        Robolectric.buildService(RemoteATService.class, command).create().startCommand(0, 1);
        return awaitReply(replyTo);
    }

    Intent nextStarted(Class<?> service) {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Delivers an SMS as the radio does and returns the remote command it started, if any. */
    Intent receiveSms(String from, String body) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {Pdus.deliver(from, body)}).putExtra("format", "3gpp");
        app.sendOrderedBroadcast(sms, null);
        ShadowLooper.idleMainLooper();
        return nextStarted(RemoteATService.class);
    }

    String awaitReply(String to) throws InterruptedException {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (sms.getLastSentMultipartTextMessageParams() != null) {
                assertEquals(to, sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
                return String.join("", sms.getLastSentMultipartTextMessageParams().getParts());
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Builds incoming SMS PDUs (SMS-DELIVER, GSM 7-bit) as the radio hands them over. */
    static final class Pdus {
        static byte[] deliver(String from, String body) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            out.write(0); // no SMSC
            out.write(0x04); // SMS-DELIVER, no more messages
            String digits = from.replace("+", "");
            out.write(digits.length());
            out.write(from.startsWith("+") ? 0x91 : 0x81);
            for (int i = 0; i < digits.length(); i += 2) {
                int lo = digits.charAt(i) - '0';
                int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xf;
                out.write(hi << 4 | lo);
            }
            out.write(0); // protocol
            out.write(0); // GSM 7-bit
            for (int i = 0; i < 7; i++) {
                out.write(0x11); // time stamp
            }
            out.write(body.length());
            int bits = 0;
            int acc = 0;
            for (int i = 0; i < body.length(); i++) {
                acc |= (body.charAt(i) & 0x7f) << bits;
                bits += 7;
                while (bits >= 8) {
                    out.write(acc & 0xff);
                    acc >>= 8;
                    bits -= 8;
                }
            }
            if (bits > 0) {
                out.write(acc & 0xff);
            }
            return out.toByteArray();
        }
    }
}
