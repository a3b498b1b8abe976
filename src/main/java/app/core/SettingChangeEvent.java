package app.core;

/**
 * Tells the listeners of SettingsNotifier which parental-control setting changed.
 */
public final class SettingChangeEvent {
    public final ParentalControlDb.Setting setting;

    public SettingChangeEvent(ParentalControlDb.Setting setting) {
        this.setting = setting;
    }
}
