package com.telteno.ms.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telteno.ms.antitheft.RemoteATService;

import app.core.AntiTheftManager;
import app.core.AntiTheftSettings;
import app.core.FeatureType;
import app.core.PlatformUtils;
import app.core.SimChangedAlertService;

/**
 * Notices a changed SIM card: the subscriber id differs from the one stored. It then sends the
 * alert SMS to the trusted number and, with anti-theft on, locks the device once for that card.
 * The new id is stored when the alert has been sent, or at once when there is no one to alert.
 */
public final class SimHandler {
    private static SimHandler instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SimHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("sim_handler", Context.MODE_PRIVATE);
    }

    public static synchronized SimHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SimHandler(context);
        }
        return instance;
    }

    public void onSimLoaded() {
        refresh();
    }

    /** Compares the SIM card with the stored one and acts on a change. */
    public synchronized void refresh() {
        boolean antiTheft = FeatureType.ANTI_THEFT.isEnabled(context);
        if (!antiTheft && !FeatureType.FINDER.isEnabled(context)) {
            return;
        }
        String imsi = PlatformUtils.getImsi(context);
        if (TextUtils.isEmpty(imsi)) {
            return;
        }
        AntiTheftSettings settings = AntiTheftManager.getInstance().getRemoteCommandHandler();
        String previous = settings.getPreviousImsi();
        if (TextUtils.isEmpty(previous)) {
            // The first card seen is the owner's.
            settings.setPreviousImsi(imsi);
            return;
        }
        if (previous.equals(imsi)) {
            return;
        }
        if (TextUtils.isEmpty(settings.getSmsAlertNumber())) {
            settings.setPreviousImsi(imsi);
        } else {
            context.startService(new Intent(context, SimChangedAlertService.class));
        }
        if (antiTheft && !imsi.equals(prefs.getString("locked_imsi", null))) {
            prefs.edit().putString("locked_imsi", imsi).apply();
            Intent lock = new Intent(context, RemoteATService.class);
            lock.setAction("com.telteno.ms.remote.at.SIM_CHANGE_LOCK");
            context.startService(lock);
        }
    }

    /** The alert reached the trusted number: the new card becomes the known one. */
    public synchronized void onAlertSent() {
        String imsi = PlatformUtils.getImsi(context);
        if (!TextUtils.isEmpty(imsi)) {
            AntiTheftManager.getInstance().getRemoteCommandHandler().setPreviousImsi(imsi);
        }
    }
}
