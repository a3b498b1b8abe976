package app.core;

import android.content.Context;
import android.content.Intent;

import com.telteno.ms.engine.SecurityCodeCache;

/**
 * Runs the activity monitor (MonitorService) while parental control or exploit protection needs
 * it, and keeps what the monitor has learned about the security code.
 */
public final class SecurityStateManager {

    private static SecurityStateManager instance;

    private Context context;
    private boolean running;

    private SecurityStateManager() {
    }

    public static synchronized SecurityStateManager getInstance() {
        if (instance == null) {
            instance = new SecurityStateManager();
        }
        return instance;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** Starts the monitor service. */
    public synchronized void start(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context.startService(new Intent(this.context, MonitorService.class));
        running = true;
    }

    /**
     * Asks the monitor service to drop every duty; with none left it stops itself and doesn't
     * restart.
     */
    public synchronized void stop() {
        if (context != null) {
            Intent intent = new Intent(context, MonitorService.class);
            intent.putExtra("com.telteno.activitymonitor.extra.DisableExploitationProtection", -1);
            intent.putExtra("com.telteno.activitymonitor.extra.EnableSecureBrowserEnforcement", false);
            intent.putExtra("com.telteno.activitymonitor.extra.enableApplicationControlling", false);
            context.startService(intent);
        }
        running = false;
    }

    /** Forgets that the code was entered, so the next protected screen asks for it. */
    public synchronized void resetState() {
        SecurityCodeCache cache = SecurityCodeCache.getInstance();
        cache.verified = false;
        cache.pending = false;
    }

    /** After the own package's uninstall was cancelled, the monitor runs again if it ran before. */
    public synchronized void handleUninstallComplete(Context context) {
        resetState();
        if (running) {
            start(context);
        }
    }

    /** Stops everything before the process ends. */
    public synchronized void clear() {
        stop();
        resetState();
        context = null;
    }
}
