package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.telteno.ms.push.PushService;
import com.telteno.ms.settings.ApplicationSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        final String[] body = new String[1];
        final CountDownLatch posted = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream stream = exchange.getRequestBody()) {
                stream.transferTo(in);
            }
            body[0] = exchange.getRequestURI().getPath() + " " + in.toString("UTF-8");
            byte[] reply = "{\"pns_id\":\"pns-42\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            posted.countDown();
        });
        server.start();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(PushService.PREF_BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            ApplicationSettings.getInstance().setGcmClientId("token-1");
            Robolectric.buildIntentService(PushService.class, new Intent(app, PushService.class)).create().handleIntent();
            assertTrue(posted.await(30, TimeUnit.SECONDS));
            for (int i = 0; i < 100 && ApplicationSettings.getInstance().getString(ApplicationSettings.Key.PUSH_CLIENT_ID) == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(body[0], body[0].startsWith("/subscribe ") && body[0].contains("device_token=token-1"));
            assertEquals("pns-42", ApplicationSettings.getInstance().getString(ApplicationSettings.Key.PUSH_CLIENT_ID));
        } finally {
            server.stop(0);
        }
    }
}
