package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.antispam.IncomingCallReceiver;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.pagenavigation.IPageNavigator.PageType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.core.BlockedCallRecorder;
import app.core.FeatureSettings;
import app.core.FeatureType;

/** The call blocker's screens: block list, block history and the call log picker. */
@RunWith(RobolectricTestRunner.class)
public class CallBlockerScreensTest {
    private Application app;

    @Before
    public void activatedUserWithCallBlockerOn() {
        app = RuntimeEnvironment.getApplication();
        Hashtable<String, String> licence = new Hashtable<String, String>();
        licence.put("avupdate_product_license_information_servicestate", "0");
        licence.put("avupdate_product_subscriptionexpires", "31.12.2099");
        FsmsUpdateInformation.getInstance(app).storeInfoXml(licence);
        FeatureSettings.getInstance().postFeatureChange(FeatureType.CALL_BLOCKER.ordinal(), true);
        ShadowLooper.idleMainLooper();
    }

    @Test(timeout = 60000)
    public void switchedOffCallBlockerCardStaysReachableAndEnablesIt() throws Exception {
        FeatureSettings.getInstance().postFeatureChange(FeatureType.CALL_BLOCKER.ordinal(), false);
        ShadowLooper.idleMainLooper();
        ApplicationSettings.getInstance().acceptLicense();
        while (!((MobileSecurityApplication) app).isInitStarted()) {
            Thread.sleep(50);
        }
        Intent open = new Intent(app, MainActivity.class).putExtra("pagetype", PageType.CALL_BLOCKER.ordinal());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(PageType.CALL_BLOCKER, home.pageNavigator.currentPageType);
        home.findViewById(R.id.buttonEnable).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(FeatureType.CALL_BLOCKER.isEnabled(app));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, IncomingCallReceiver.class)));
    }

    @Test
    public void switchingTheCallBlockerOffInItsSettingsAsksFirst() {
        Activity settings = Robolectric.buildActivity(SafeContactsSettingsActivity.class).setup().get();
        settings.findViewById(R.id.safeContactsEnabled).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(FeatureType.CALL_BLOCKER.isEnabled(app));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!FeatureType.CALL_BLOCKER.isEnabled(app));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void blockListAddsATypedNumberButNoEmergencyNumber() throws Exception {
        Activity screen = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        add(screen, "+4930123456");
        assertTrue(texts(screen).contains("+4930123456"));
        add(screen, "112");
        assertEquals(app.getString(R.string.EMERGENCY_NUMBER_NOT_ALLOWED), ShadowToast.getTextOfLatestToast());
        assertTrue(!texts(screen).contains("112"));
    }

    @Test
    public void numberPickedFromTheCallLogIsBlocked() throws Exception {
        Robolectric.setupContentProvider(PhoneCallLog.class, "call_log");
        Activity blockList = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        blockList.findViewById(R.id.block_number_from_call_log).performClick();
        Intent pick = shadowOf(blockList).getNextStartedActivityForResult().intent;
        Activity callLog = Robolectric.buildActivity(CallLogActivity.class, pick).setup().get();
        ListView calls = settle(callLog).findViewById(android.R.id.list);
        assertEquals(2, calls.getCount());
        calls.performItemClick(calls.getChildAt(0), 0, calls.getItemIdAtPosition(0));
        assertTrue(callLog.isFinishing());
        shadowOf(blockList).receiveResult(pick, shadowOf(callLog).getResultCode(), shadowOf(callLog).getResultIntent());
        assertTrue(texts(settle(blockList)).contains("+4930555555"));
    }

    @Test
    public void blockHistoryListsBlockedCalls() throws Exception {
        ContentValues row = new ContentValues();
        row.put("c0", "+4930123456");
        row.put("c1", "Spam");
        BlockedCallRecorder.record(app, row, 1);
        Activity history = Robolectric.buildActivity(BlockHistoryActivity.class).setup().get();
        ListView list = settle(history).findViewById(R.id.blockHistoryListView);
        assertEquals(1, list.getCount());
        assertTrue(texts(history).contains("Spam"));
    }

    void add(Activity screen, String number) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.block_number_edit_text)).setText(number);
        screen.findViewById(R.id.block_number_add_button).performClick();
        settle(screen);
    }

    static Activity settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return activity;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && !(view instanceof EditText)) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The phone's call log, with two recent calls. */
    public static class PhoneCallLog extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, date INTEGER, type INTEGER)");
            long now = System.currentTimeMillis();
            db.execSQL("INSERT INTO calls (name, number, date, type) VALUES (NULL, '+4930555555', ?, 1)", new Object[] {now});
            db.execSQL("INSERT INTO calls (name, number, date, type) VALUES ('Anna', '+4930777777', ?, 1)", new Object[] {now - 60000});
            db.execSQL("INSERT INTO calls (name, number, date, type) VALUES (NULL, '-1', ?, 1)", new Object[] {now - 120000});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
