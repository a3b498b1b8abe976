/*
 * Starts and binds LoginService, giving it a URL and a two-part credential read from resources,
 * then hands the resulting OrspCaller to the subclass. onServiceConnected unbinds instead when
 * create rejects the component, and onServiceDisconnected forwards to onDisconnected. bind and
 * unbind are synchronized on the connector instance.
 */
package com.telteno.ms.reputation.orsp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.spapi.OrspNrsCategory;

import app.core.LoginService;
import app.core.OrspService;

public abstract class OrspConnector {
    private final String tag = OrspConnector.class.getSimpleName();
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName cmp, IBinder binder) {
            final OrspCaller caller = OrspCaller.create(cmp, binder);
            if (caller == null) {
                cmp.getClassName();
                unbind();
                return;
            }
            OrspConnector.this.onConnected(caller);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            OrspConnector.this.onDisconnected();
        }
    };

    private final MobileSecurityApplication application = MobileSecurityApplication.getInstance();

    public final synchronized boolean bind() {
        final Intent intent = new Intent(application, LoginService.class);

        final String[] tokens = application.getResources().getStringArray(R.array.LORSP_API_KEY);

        final String ret = application.getResources().getString(R.string.LORSP_DOORMAN_URL);
        // Binding is refused, and no service is started, unless the array has exactly two entries
        // (user first, then password) and the URL is non-empty.
        if (tokens == null || tokens.length != 2 || ret.isEmpty())
            return false;

        intent.putExtra("INTENT_EXTRA_DOORMAN_URL", ret);
        intent.putExtra("INTENT_EXTRA_USER", tokens[0]);
        intent.putExtra("INTENT_EXTRA_PASSWD", tokens[1]);

        final String action = OrspService.class.getName();

        // The service is started with the plain intent, and the action is set only for the bind.
        // Bind flags are 0, so binding does not create the service itself.
        application.startService(intent);
        intent.setAction(action);

        // The bindService result becomes the manager's bound flag.
        return application.bindService(intent, serviceConnection, 0);
    }

    public abstract void onConnected(OrspCaller caller);
    public abstract void onDisconnected();

    public final synchronized void unbind() {
        application.unbindService(serviceConnection);
    }

    public static final class OrspCategoryAdapter {

        public final String name;
        public final int value;

        OrspCategoryAdapter(OrspNrsCategory category) {
            // A null category gives name null and value -1, so callers can read the fields without
            // a null check.
            if (category != null) {
                this.name = category.name;
                this.value = category.value;
            } else {
                this.name = null;
                this.value = -1;
            }
        }
    }
}
