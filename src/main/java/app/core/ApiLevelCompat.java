/*
 * Returns a drawable by resource id and the app's no-backup files directory. On API 21 and above
 * both come from CompatResources; below it, the drawable comes from Resources and the directory is
 * made under the app's data directory.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.File;

public class ApiLevelCompat
{

	public static final Drawable getDrawableCompat(Context context, int drawableId) {
        if (Build.VERSION.SDK_INT >= 21) {
            return CompatResources.getDrawable(context, drawableId);
        }
        return context.getResources().getDrawable(drawableId);
	}

	public final File getNoBackupDir(Context context)
	{
		if (Build.VERSION.SDK_INT >= 21)
		{
			return CompatResources.getNoBackupFilesDir(context);
		}
		ApplicationInfo appInfo = context.getApplicationInfo();
		File file = new File(appInfo.dataDir, "no_backup");
		return ensureDirectory(file);
	}
	/**
	 * Synchronized so only one caller at a time checks and creates the directory. Returns null
	 * only when mkdirs fails and the directory still does not exist.
	 */
	private static synchronized File ensureDirectory(File file)
	{
		if (!file.exists() && !file.mkdirs())
		{
			// it may have been created in the meantime
			if (file.exists())
			{
				return file;
			}
			file.getPath();
			return null;
		}
		return file;
	}

}
