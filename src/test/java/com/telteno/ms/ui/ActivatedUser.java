package com.telteno.ms.ui;

import android.app.Application;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/** The stored state of a user who accepted the licence and whose subscription the update server granted. */
public final class ActivatedUser {
    private ActivatedUser() {
    }

    /** The subscription, as the update server's answer stores it. */
    public static void subscribe(Application app) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("avupdate_product_license_information_servicestate", "4");
        info.put("avupdate_product_subscriptionexpires",
                new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 365L * 86400000L)));
        FsmsUpdateInformation.getInstance(app).storeInfoXml(info);
    }

    /** Subscribed, licence accepted, and the application's start-up done, so the main screen opens. */
    public static void open(Application app) throws InterruptedException {
        while (!((MobileSecurityApplication) app).isInitStarted()) {
            Thread.sleep(20);
        }
        subscribe(app);
        ApplicationSettings.getInstance().setBoolean(ApplicationSettings.Key.LICENSE_ACCEPTANCE, true);
    }
}
