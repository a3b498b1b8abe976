package com.telteno.ms.engine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers whether the security code was entered in this visit of the app. It follows the
 * activities: entries holds the started ones and capacity counts the created ones. When the last
 * started activity stops, the app has left the screen and the code must be entered again.
 */
public final class SecurityCodeCache implements Application.ActivityLifecycleCallbacks {

    private static SecurityCodeCache instance;

    /** True once the user entered the right code in this visit. */
    public boolean verified = false;
    /** True while a screen needs the code before it shows its content. */
    public boolean codeRequired = false;
    /** True while a request for the monitor waits to be handled. */
    public boolean pending = false;
    /** True while the stored code is known to be set and valid. */
    public boolean securityCodeValid = false;
    /** Number of activities created and not yet destroyed. */
    public int capacity = 0;
    /** Names of the activities started and not yet stopped. */
    public final List<String> entries = new ArrayList<String>();

    private SecurityCodeCache() {
    }

    public static synchronized SecurityCodeCache getInstance() {
        if (instance == null) {
            instance = new SecurityCodeCache();
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        capacity++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        entries.add(activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        entries.remove(activity.getClass().getName());
        if (entries.isEmpty() && !activity.isChangingConfigurations()) {
            verified = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (capacity > 0) {
            capacity--;
        }
    }
}
