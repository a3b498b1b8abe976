package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.telteno_pc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.ParentalControlDb;

/** The safe-browsing page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SafeBrowserFragmentTest {

    @Test(timeout = 60000)
    public void protectedPageOffersTheSafeBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivatedUser.open(app);
        ParentalControlDb.getInstance().resetToDefaults();
        ApplicationSettings.getInstance().setBrowsingProtectionEnabled(true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("intent_show_sb", true)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.FEATURE_SAFE_BROWSING),
                ((TextView) activity.findViewById(R.id.featureview_title_text)).getText().toString());
        ViewGroup browsers = (ViewGroup) activity.findViewById(R.id.browsersList);
        ViewGroup safeBrowser = (ViewGroup) browsers.getChildAt(browsers.getChildCount() - 1);
        assertEquals("Veilig Browsen", ((TextView) safeBrowser.findViewById(R.id.browserItemName)).getText().toString());
        shadowOf(app).clearNextStartedActivities();

        safeBrowser.performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
    }
}
