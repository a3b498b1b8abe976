/*
 * Runnable that finishes AppSettings setup and then wakes any threads waiting on the AppSettings
 * class monitor. It computes the font scale, applies large-heap settings when memory allows,
 * creates the PermissionsHelper, and registers the settings object for preference changes. It also
 * forces debug preferences off on release builds, migrates the old text size preference, and fills
 * the device id into the home URL.
 */
package app.core;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

final class ReaderSettingsInitializer implements Runnable
{
	private AppSettings	owner;

	ReaderSettingsInitializer(AppSettings owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		DisplayMetrics dm = owner.context.getResources().getDisplayMetrics();
		// Ratio of the text scale to the screen density, for example 3.3 / 3.0 gives 1.1 when the
		// user has raised the system font size.
		owner.fontScale = dm.scaledDensity / dm.density;
		if (ActivityManager.staticGetMemoryClass() > 16)
		{
			AppSettings.updateLargeHeapSettings(owner);
		}
		owner.permissionsHelper = new PermissionsHelper(
				owner.context,
				new PermissionsHelper.TextLayoutEngineSource(AppSettings.getSettingsContext(owner)),
				new PermissionsHelper.TextLayoutEngineListener(AppSettings.getSettingsContext(owner)));
		owner.preferences.registerOnSharedPreferenceChangeListener(owner);
		// A CODENAME of "REL" marks a release platform build, and there the debug switches are
		// always reset to false.
		if (Build.VERSION.CODENAME.equals("REL"))
		{
			SharedPreferences.Editor edit = owner.preferences.edit();
			edit.putBoolean("debug_menu", false);
			edit.putBoolean("enable_hardware_accel_skia", false);
			edit.apply();
		}
		// migrate the old text size setting to a text zoom value
		if (owner.preferences.contains("text_size"))
		{
			// SMALLEST, SMALLER, LARGER and LARGEST map to zoom 0, 5, 20 and 30. Any other size
			// writes no text_zoom, yet text_size is still removed, so the migration runs only
			// once.
			switch (AppSettings.getTextSize(owner))
			{
				case SMALLEST:
					owner.preferences.edit().putInt("text_zoom", 0).apply();
					break;
				case SMALLER:
					owner.preferences.edit().putInt("text_zoom", 5).apply();
					break;
				case LARGER:
					owner.preferences.edit().putInt("text_zoom", 20).apply();
					break;
				case LARGEST:
					owner.preferences.edit().putInt("text_zoom", 30).apply();
					break;
				default:
					break;
			}
			owner.preferences.edit().remove("text_size").apply();
		}
		owner.context.getResources();
		AppSettings.homeUrl ="https://www.google.com/webhp?client={CID}&source=android-home";
		// The {CID} placeholder is replaced by the device's Android ID. If the template has no
		// placeholder it stays unchanged.
		if (!(AppSettings.homeUrl.indexOf("{CID}") == -1))
		{
			AppSettings.homeUrl = AppSettings.homeUrl.replace("{CID}",
					DeviceIdProvider.getAndroidId(owner.context.getContentResolver()));
		}
		// Waiters must hold the AppSettings class lock to wait, and notifyAll runs only after
		// onSettingsLoaded, so woken threads see the loaded settings.
		synchronized (AppSettings.class)
		{
			AppSettings.onSettingsLoaded();
			AppSettings.class.notifyAll();
		}
	}
}
