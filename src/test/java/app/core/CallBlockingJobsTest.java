package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.telteno.antispam.IncomingCallReceiver;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.telteno_pc.R;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The call blocker: its block list provider and the call receivers that use it. */
@RunWith(RobolectricTestRunner.class)
public class CallBlockingJobsTest {
    static final String SPAM = "+4930123456";
    private Application app;

    @Before
    public void activatedUserWithCallBlockerOn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.PROCESS_OUTGOING_CALLS);
        Hashtable<String, String> licence = new Hashtable<String, String>();
        licence.put("avupdate_product_license_information_servicestate", "0");
        licence.put("avupdate_product_subscriptionexpires", "31.12.2099");
        FsmsUpdateInformation.getInstance(app).storeInfoXml(licence);
        FeatureSettings.getInstance().postFeatureChange(FeatureType.CALL_BLOCKER.ordinal(), true);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void blockListRefusesEmergencyNumbersAndRepeats() {
        block(SPAM, 1, 1);
        assertRefused("+49 30 123456", R.string.BLOCK_NUMBER_ALREADY_EXISTS);
        assertRefused("112", R.string.EMERGENCY_NUMBER_NOT_ALLOWED);
        assertEquals(1, ContactDatabase.queryNumbers(app, new String[] {"c0"}, null).size());
    }

    @Test(timeout = 60000)
    public void ringingCallFromABlockedNumberIsSilencedAndLogged() throws Exception {
        block(SPAM, 1, 0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "030 123456"));
        ShadowLooper.idleMainLooper();
        ContentValues logged = null;
        for (int i = 0; i < 200 && logged == null; i++) {
            Thread.sleep(50);
            logged = lastBlockedCall();
        }
        assertEquals(SPAM, logged.getAsString("c0"));
        assertEquals(1, (int) logged.getAsInteger("c3"));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void batchOfNumbersSkipsEmergencyNumbersAndRepeats() {
        block(SPAM, 1, 1);
        ContentValues[] batch = new ContentValues[] {row(SPAM), row("112"), row("+4930222222"), row("030 222222")};
        assertEquals(1, app.getContentResolver().bulkInsert(ContactDatabase.Columns.contentUri, batch));
        assertTrue(ContactDatabase.isBlocked("+4930222222"));
        assertEquals(2, ContactDatabase.queryNumbers(app, new String[] {"c0"}, null).size());
    }

    @Test
    public void callsRingWhileTheCallBlockerIsOff() {
        block(SPAM, 1, 1);
        FeatureSettings.getInstance().postFeatureChange(FeatureType.CALL_BLOCKER.ordinal(), false);
        ShadowLooper.idleMainLooper();
        assertEquals(SPAM, dial(SPAM));
        // Android no longer hands the ringing calls to the disabled receiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, IncomingCallReceiver.class)));
    }

    @Test
    public void outgoingCallToABlockedNumberIsCancelled() {
        block(SPAM, 0, 1);
        assertEquals("112", dial("112"));
        assertNull(lastBlockedCall());
        assertNull(dial(SPAM));
        assertEquals(app.getString(R.string.OUTGOING_CALL_BLOCKED), ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) lastBlockedCall().getAsInteger("c3"));
    }

    @Test
    public void blockListSortedByNameKeepsEntriesOfTheSameName() {
        block("+111", 1, 1);
        block("+222", 1, 1);
        Cursor c = app.getContentResolver().query(ContactDatabase.Columns.contentUri, new String[] {"c0", "c1"}, null, null, "c1");
        assertEquals(2, c.getCount());
        c.close();
    }

    /** Places a call and returns the number that the phone goes on to dial; null when cancelled. */
    String dial(String number) {
        final String[] dialled = new String[1];
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        dialled[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        ShadowLooper.idleMainLooper();
        return dialled[0];
    }

    void block(String number, int calls, int outgoing) {
        ContentValues row = row(number);
        row.put("c2", calls);
        row.put("c3", outgoing);
        app.getContentResolver().insert(ContactDatabase.Columns.contentUri, row);
    }

    static ContentValues row(String number) {
        ContentValues row = new ContentValues();
        row.put("c0", number);
        row.put("c1", "Spam");
        row.put("c2", 1);
        row.put("c3", 1);
        row.put("c4", 1);
        return row;
    }

    void assertRefused(String number, int message) {
        try {
            block(number, 1, 1);
            fail(number + " was added");
        } catch (SQLiteConstraintException e) {
            assertEquals(app.getString(message), e.getMessage());
        }
    }

    ContentValues lastBlockedCall() {
        Cursor c = app.getContentResolver().query(BlockedCallRecorder.contentUri, new String[] {"c0", "c3"}, null, null, "c2 DESC");
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            ContentValues row = new ContentValues();
            row.put("c0", c.getString(0));
            row.put("c3", c.getInt(1));
            return row;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
