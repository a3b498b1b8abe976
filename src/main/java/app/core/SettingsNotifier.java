package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners, on the main thread, of every change to the parental-control settings in
 * ParentalControlDb.
 */
public final class SettingsNotifier {
    private static SettingsNotifier instance;

    private final CopyOnWriteArrayList<SettingsListeners.Listener> listeners =
            new CopyOnWriteArrayList<SettingsListeners.Listener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SettingsNotifier() {
    }

    /** Creates the instance; calling it again does nothing. */
    public static synchronized void init() {
        if (instance == null) {
            instance = new SettingsNotifier();
        }
    }

    public static synchronized SettingsNotifier getInstance() {
        init();
        return instance;
    }

    public void addListener(SettingsListeners.Listener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(SettingsListeners.Listener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged(ParentalControlDb.Setting setting) {
        final SettingChangeEvent event = new SettingChangeEvent(setting);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SettingsListeners.Listener l : listeners) {
                    l.onSettingChanged(event);
                }
            }
        });
    }
}
