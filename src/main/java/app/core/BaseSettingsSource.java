package app.core;

/**
 * Base type of the settings sources; SettingsSource adds what a source offers.
 */
public interface BaseSettingsSource {
}
