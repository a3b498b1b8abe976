/*
 * Keeps a process-wide list of listeners and passes each changed ApplicationSettings.Key to all of
 * them. One static lock guards creation of the singleton, every change to the list and every walk
 * over it. Notifications therefore run with the lock held, and other threads that add or remove
 * listeners wait until the callbacks finish.
 */
package com.telteno.ms.settings;

import java.util.LinkedList;

public class ApplicationSettingsNotifier {
    private static ApplicationSettingsNotifier instance = null;
    private static Object lock = new Object();
    private LinkedList<OnSettingsChangedListener> listeners = new LinkedList<>();

    public interface OnSettingsChangedListener {
        void onSettingChanged(ApplicationSettings.Key key);
    }

    public static ApplicationSettingsNotifier getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ApplicationSettingsNotifier();
            }
        }
        return instance;
    }

    public final boolean addListener(OnSettingsChangedListener listener) {
        boolean add;
        synchronized (lock) {
            // Null and already registered listeners are rejected, so each listener is called at
            // most once per change.
            if (listener == null || this.listeners == null || this.listeners.contains(listener)) {
                add = false;
            } else {
                add = this.listeners.add(listener);
            }
        }
        return add;
    }

    public final boolean removeListener(OnSettingsChangedListener listener) {
        synchronized (lock) {
            if (listener == null || this.listeners == null) {
                return false;
            }
            boolean remove = this.listeners.remove(listener);
            return remove;
        }
    }

    protected final void notifySettingChanged(ApplicationSettings.Key settingKey) {
        synchronized (lock) {
            // The loop walks a copy of the list. A listener may add or remove listeners from
            // inside its callback on the same thread without breaking the loop, and those changes
            // take effect from the next notification.
            for (OnSettingsChangedListener listener : new LinkedList<>(this.listeners)) {
                try {
                    // An exception from one listener is swallowed so that the remaining listeners
                    // are still called.
                    listener.onSettingChanged(settingKey);
                } catch (Exception e) {
                }
            }
        }
    }
}
