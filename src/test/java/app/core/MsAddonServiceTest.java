package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.telteno.ms.dolphin.MsAddonService;
import com.telteno.ms.reputation.WebReputationServiceTest;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.telteno_pc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The add-on for a third-party browser: the browser binds it and hands it each navigation of a
 * tab; a harmful site gets the block page, whose "enter" link lets the user go on.
 */
@RunWith(RobolectricTestRunner.class)
public class MsAddonServiceTest {

    /** A tab of the host browser, as the add-on SDK hands it over; it records what it is told. */
    static final class Tab extends Addon.Stub {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        volatile String page;

        public int getTabId() { return 1; }
        public String getCurrentUrl() { return null; }
        public void stop() { calls.add("stop"); }
        public void load(String url) { calls.add("load " + url); }
        public void loadData(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            page = data;
            calls.add("loadData " + baseUrl);
        }
        public void resumeNavigation() { calls.add("resume"); }
        public void stopWithError(int errorCode) { calls.add("error " + errorCode); }
    }

    @Test(timeout = 60000)
    public void harmfulSiteInTheHostBrowserGetsTheBlockPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReputationStandInServer server = new ReputationStandInServer();
        try {
            server.setRating("malware.test", Collections.singletonMap("safe", -80), 3600000);
            WebReputationServiceTest.startProtection(app, server);

            MsAddonService addon = Robolectric.buildService(MsAddonService.class).create().get();
            Intent bind = new Intent(app, MsAddonService.class).putExtra("browser_id", 7);
            addon.onBind(bind);
            assertTrue(ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.DOLPHIN_ADDON_ENABLED));
            Tab tab = new Tab();
            addon.sessions.get(7).addonEntries.put(1, tab);
            ShadowLooper.idleMainLooper();

            addon.onResult(tab, "http://malware.test/x");
            while (tab.page == null) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(Arrays.asList("stop", "loadData http://malware.test/x"), tab.calls);
            assertTrue(tab.page.contains(app.getString(R.string.BROWSING_PROTECTION_HEADING)));

            tab.calls.clear();
            addon.onResult(tab, "file:///android_asset/enter#1");
            assertEquals(Arrays.asList("stop", "resume"), tab.calls);
        } finally {
            server.stop();
        }
    }
}
