package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.telteno_pc.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.DialogFragmentBase;
import app.core.ParentalControlDb;

/** The browsing-protection notices: the warning over a blocked page and the banking-protection info. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingNoticesTest {

    @Test
    public void blockedPageWarningNamesTheSiteAndOffersTheSafeBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        ParentalControlDb.getInstance().resetToDefaults();
        Intent intent = new Intent(app, BrowsingWarningActivityAOSP.class)
                .putExtra("extra_url", "https://www.example.com/some/very/long/path/here");
        BrowsingWarningActivity activity = Robolectric.buildActivity(BrowsingWarningActivityAOSP.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        DialogFragmentBase dialog = (DialogFragmentBase) activity.getSupportFragmentManager().findFragmentByTag("dialog.blocked");
        TextView text = (TextView) dialog.getDialog().findViewById(R.id.textView1);
        assertEquals(activity.getString(R.string.BROWSING_PLUGIN_WARNING_TEXT, "www.example.com/some/very/long…"),
                text.getText().toString());

        dialog.getDialog().findViewById(R.id.buttonSwitch).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        Map<String, Intent> started = new HashMap<String, Intent>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            started.put(i.getComponent().getClassName(), i);
        }
        assertEquals(Intent.ACTION_MAIN, started.get(BrowserActivity.class.getName()).getAction());
        assertTrue(started.get(MainActivity.class.getName()).getBooleanExtra("intent_show_sb", false));
    }

    @Test
    public void bankingInfoOpensTheSafeBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        BankingProtectionActivity activity = Robolectric.buildActivity(BankingProtectionActivity.class).setup().get();
        TextView info = (TextView) activity.findViewById(R.id.textViewBankingProtectionInfo);
        assertTrue(info.getText().length() > 0);

        activity.findViewById(R.id.buttonSafeBrowser).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, browser.getAction());
    }
}
