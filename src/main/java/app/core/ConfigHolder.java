/*
 * Wraps the AppConfig passed to its constructor in a private field.
 */
package app.core;

@KeepAnnotation
public final class ConfigHolder {
    private AppConfig config;

    public ConfigHolder(AppConfig config) {
        this.config = config;
    }
}
