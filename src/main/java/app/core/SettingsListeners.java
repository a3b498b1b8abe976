package app.core;

/**
 * The listener side of SettingsNotifier.
 */
public final class SettingsListeners {

    public interface Listener {
        void onSettingChanged(SettingChangeEvent event);
    }

    private SettingsListeners() {
    }
}
