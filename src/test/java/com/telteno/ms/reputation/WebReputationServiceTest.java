package com.telteno.ms.reputation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.ui.ActivatedUser;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.core.LoginService;
import app.core.ParentalControlDb;
import app.core.ReputationStandInServer;

/**
 * The URL reputation service that the browser, the history monitor and the add-on ask, rating
 * URLs through the login service against the reputation stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebReputationServiceTest {
    private ReputationStandInServer server;
    private final BlockingQueue<RequestResponse> answers = new ArrayBlockingQueue<RequestResponse>(4);
    private final IRequestCallback callback = new IRequestCallback.Stub() {
        @Override
        public void onResponse(RequestResponse response) {
            answers.add(response);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new ReputationStandInServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test(timeout = 60000)
    public void malwareUrlIsBlockedAndCleanUrlAllowed() throws Exception {
        server.setRating("malware.test", Collections.singletonMap("safe", -80), 3600000);
        server.setRating("good.test", Collections.singletonMap("safe", 80), 0);
        ServiceController<WebReputationService> controller = startProtection(RuntimeEnvironment.getApplication(), server);
        IWebReputation reputation = IWebReputation.Stub.asInterface(controller.get().onBind(new Intent()));
        reputation.queryUrl(callback, "http://malware.test/x");
        RequestResponse blocked = next();
        assertEquals(3, blocked.result);
        assertEquals(0, blocked.status);
        assertEquals("http://malware.test/x", blocked.url);

        reputation.queryUrl(callback, "https://good.test/");
        assertEquals(4, next().result);
        assertTrue(server.ratedUrls.contains("http://malware.test/x"));

        controller.destroy();
        ShadowLooper.idleMainLooper();
        reputation.queryUrl(callback, "http://malware.test/x");
        assertEquals(-3, next().status);
    }

    private RequestResponse next() throws InterruptedException {
        RequestResponse response;
        while ((response = answers.poll(100, TimeUnit.MILLISECONDS)) == null) {
            ShadowLooper.idleMainLooper();
        }
        return response;
    }

    /**
     * A subscribed user with browsing protection on: the login service started as OrspConnector
     * starts it, with the doorman address of this machine, and the reputation service created.
     * Both are registered for the binds that the app makes.
     */
    public static ServiceController<WebReputationService> startProtection(Application app, ReputationStandInServer server) {
        ActivatedUser.subscribe(app);
        ParentalControlDb.getInstance().resetToDefaults();
        ApplicationSettings.getInstance().setLastUpdateDate(new Date());
        ApplicationSettings.getInstance().setBrowsingProtectionEnabled(true);
        LoginService login = Robolectric.buildService(LoginService.class, new Intent(app, LoginService.class)
                .putExtra("INTENT_EXTRA_DOORMAN_URL", server.getDoormanUrl())
                .putExtra("INTENT_EXTRA_USER", "user")
                .putExtra("INTENT_EXTRA_PASSWD", "secret")).create().startCommand(0, 1).get();
        Intent bind = new Intent(app, LoginService.class).setAction("app.core.OrspService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, LoginService.class), login.onBind(bind));
        ServiceController<WebReputationService> controller = Robolectric.buildService(WebReputationService.class).create();
        Intent reputation = new Intent(app, WebReputationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(reputation,
                new ComponentName(app, WebReputationService.class), controller.get().onBind(reputation));
        return controller;
    }
}
