package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.pagenavigation.IPageNavigator.PageType;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.core.AntiTheftManager;
import app.core.DeviceAdminManager;
import app.core.FeatureSettings;
import app.core.FeatureType;

/** The anti-theft screens: the home card, its settings and the trusted number. */
@RunWith(RobolectricTestRunner.class)
public class AntiTheftScreensTest {
    private Application app;

    @Before
    public void activatedUserWithAntiTheftOn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Hashtable<String, String> licence = new Hashtable<String, String>();
        licence.put("avupdate_product_license_information_servicestate", "0");
        licence.put("avupdate_product_subscriptionexpires", "31.12.2099");
        FsmsUpdateInformation.getInstance(app).storeInfoXml(licence);
        FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_THEFT.ordinal(), true);
        ShadowLooper.idleMainLooper();
    }

    @Test(timeout = 60000)
    public void homeCardEnableButtonStartsTheSetupWizard() throws Exception {
        FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_THEFT.ordinal(), false);
        ShadowLooper.idleMainLooper();
        ApplicationSettings.getInstance().acceptLicense();
        while (!((MobileSecurityApplication) app).isInitStarted()) {
            Thread.sleep(50);
        }
        Intent open = new Intent(app, MainActivity.class).putExtra("pagetype", PageType.ANTI_THEFT.ordinal());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.buttonATEnable).performClick();
        ShadowActivity.IntentForResult wizard = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AntiTheftSettingUpActivity.class.getName(), wizard.intent.getComponent().getClassName());
        assertEquals(0, wizard.intent.getIntExtra("wizard.extra_type", -1));
    }

    @Test
    public void switchingAntiTheftOffInTheSettingsAsksFirst() {
        AntiTheftSettingsActivity screen = Robolectric.buildActivity(AntiTheftSettingsActivity.class).setup().get();
        screen.findViewById(R.id.ATEnabled).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(FeatureType.ANTI_THEFT.isEnabled(app));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(FeatureType.ANTI_THEFT.isEnabled(app));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void setupWizardTakesCodeAdminAndTrustedNumber() {
        // A user who has set up nothing yet.
        FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_THEFT.ordinal(), false);
        FSMSPasswordUtility.changePassword(null, null);
        DeviceAdminManager admins = DeviceAdminManager.getInstance();
        admins.devicePolicyManager.removeActiveAdmin(admins.adminComponent);
        AntiTheftManager.getInstance().getRemoteCommandHandler().setSmsAlertNumber("");
        ShadowLooper.idleMainLooper();
        ActivityController<AntiTheftSettingUpActivity> controller = Robolectric.buildActivity(AntiTheftSettingUpActivity.class,
                new Intent(app, AntiTheftSettingUpActivity.class).putExtra("wizard.extra_type", 0)).setup();
        AntiTheftSettingUpActivity wizard = controller.get();
        ((EditText) wizard.findViewById(R.id.wizard_input)).setText("4711");
        ((EditText) wizard.findViewById(R.id.wizard_input_confirm)).setText("4711");
        wizard.findViewById(R.id.wizard_next).performClick();
        wizard.findViewById(R.id.wizard_action).performClick();
        Intent admin = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        controller.pause();
        shadowOf(admins.devicePolicyManager).setActiveAdmin(admins.adminComponent);
        shadowOf(wizard).receiveResult(admin, Activity.RESULT_OK, null);
        controller.resume();
        assertEquals(app.getString(R.string.tc_wizard_screen_lock_desc),
                ((TextView) wizard.findViewById(R.id.wizard_description)).getText().toString());
        wizard.findViewById(R.id.wizard_skip).performClick();
        ((EditText) wizard.findViewById(R.id.wizard_input)).setText("+4917033333");
        wizard.findViewById(R.id.wizard_next).performClick();
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals("+4917033333", AntiTheftManager.getInstance().getRemoteCommandHandler().getSmsAlertNumber());
    }

    @Test
    public void trustedNumberTypedInTheSettingsIsSaved() {
        ActivityController<AntiTheftSettingsActivity> screen = Robolectric.buildActivity(AntiTheftSettingsActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.trusted_number_edit_text)).setText("+4917022222");
        screen.get().finish();
        screen.pause().stop().destroy();
        assertEquals("+4917022222", AntiTheftManager.getInstance().getRemoteCommandHandler().getSmsAlertNumber());
    }

    @Test
    public void trustedNumberPickedFromContactsIsSaved() {
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        ActivityController<AntiTheftSettingsActivity> screen = Robolectric.buildActivity(AntiTheftSettingsActivity.class).setup();
        screen.get().findViewById(R.id.trusted_number_phonebook_button).performClick();
        Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/2")));
        assertEquals(app.getString(R.string.ANTITHEFT_SELECTED_CONTACT_HAS_NO_NUMBER), ShadowToast.getTextOfLatestToast());
        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/3")));
        ShadowLooper.idleMainLooper();
        assertEquals("+4917044444", ((EditText) screen.get().findViewById(R.id.trusted_number_edit_text)).getText().toString());
        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        screen.get().finish();
        screen.pause().stop().destroy();
        assertEquals("+4917033333", AntiTheftManager.getInstance().getRemoteCommandHandler().getSmsAlertNumber());
    }

    /** The phone's contacts: contact 1 has two numbers, contact 2 none, contact 3 one. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPathSegments().get(0).equals("contacts")) {
                MatrixCursor contact = new MatrixCursor(new String[] {"_id", "has_phone_number"});
                contact.addRow(new Object[] {uri.getLastPathSegment(), uri.getLastPathSegment().equals("2") ? 0 : 1});
                return contact;
            }
            MatrixCursor numbers = new MatrixCursor(new String[] {"data1"});
            if (args[0].equals("1")) {
                numbers.addRow(new Object[] {"+4917033333"});
            }
            numbers.addRow(new Object[] {"+4917044444"});
            return numbers;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
