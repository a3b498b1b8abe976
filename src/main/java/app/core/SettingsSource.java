package app.core;

/**
 * Stands for the context settings manager.
 *
 */
public interface SettingsSource extends BaseSettingsSource {

	/**
	 * Returns the {@link PrefsStore}.
	 * 
	 * @return the preferences. 
	 */
	public abstract PrefsStore getPrefs();

	/**
	 * Checks whether the controller data is ready.
	 * @return <code>true</code> if the controller data is ready and <code>false</code> otherwise.
	 */
	public abstract boolean isReady();

	/**
	 * Checks whether the controller is enabled.
	 * @return <code>true</code> if the controller data is enabled now and <code>false</code> otherwise.
	 */
	public abstract boolean isEnabled();

	/**
	 * Checks whether the controller is visible and can be used.
	 * @return <code>true</code> if the controller can be used and <code>false</code> otherwise.
	 */
	public abstract boolean isVisible();
}
