package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.telteno.ms.push.PushService;
import com.telteno.ms.settings.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Push: the device token is subscribed with the push backend, whose id is stored. */
@RunWith(RobolectricTestRunner.class)
public class PushSubscribeTest {
    @Test(timeout = 60000)
    public void tokenIsSubscribedAndTheBackendsIdStored() throws Exception {
        PushBackendStandIn server = new PushBackendStandIn();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(PushService.PREF_BASE_URL, server.baseUrl()).commit();
            ApplicationSettings.getInstance().setGcmClientId("token-1");
            Robolectric.buildIntentService(PushService.class, new Intent(app, PushService.class)).create().handleIntent();
            for (int i = 0; i < 600 && ApplicationSettings.getInstance().getString(ApplicationSettings.Key.PUSH_CLIENT_ID) == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertNotNull(server.subscribers.get("token-1"));
            assertEquals(server.subscribers.get("token-1"), ApplicationSettings.getInstance().getString(ApplicationSettings.Key.PUSH_CLIENT_ID));
        } finally {
            server.stop();
        }
    }
}
