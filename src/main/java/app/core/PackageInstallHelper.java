/*
 * Manages a downloaded update package whose file path is kept in ApplicationSettings, with an
 * empty string meaning no package. launchInstaller turns the path into a file URI and starts
 * PackageInstallActivity, guarded by a static in-progress flag so only one install flow runs at
 * once. The activity checks the file and opens the system package installer, with or without
 * waiting for a result depending on the unknown-sources setting. When the flow ends or fails it
 * clears the flag, deletes the package file and resets the stored path.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.ui.UpdateHelperActivity;

import java.io.File;

public final class PackageInstallHelper
{
   private static String LOG_TAG = "SoftwareUpdatePackageUtility";

   public static String getPendingFilePath()
   {
      return ApplicationSettings.getInstance().getSoftwareUpdatePackagePath();
   }

   /**
    * Logs the customer id, then deletes any existing pending package file and resets its stored
    * path. The first block does this when context is non-null, and the second catches the case
    * where context is null. The method returns false on every path.
    */
   public static boolean clearStaleUpdate(ContextWrapper context)
   {
      FsmsUpdateInformation info = FsmsUpdateInformation.getInstance(context);

      int savedLatestVersion = info.getOrderState();

      AppLog.LogChannel.log(info.getCustomerId());

      if (context != null)
      {
         String pendingPath = ApplicationSettings.getInstance().getSoftwareUpdatePackagePath();
         if (!pendingPath.equals(""))
         {
            File pendingFile = new File(pendingPath);
            if (pendingFile.exists() && pendingFile.isFile())
            {
               long filesize = pendingFile.length();

               if (filesize == savedLatestVersion)
               {
                  AppState.getInstance();
               }
               new File(ApplicationSettings.getInstance().getSoftwareUpdatePackagePath()).delete();
               ApplicationSettings.getInstance().setSoftwareUpdatePackagePath("");
            }
         }
      }

      String pendingPath = ApplicationSettings.getInstance().getSoftwareUpdatePackagePath();
      boolean pendingFileExists = false;
      if (!pendingPath.equals(""))
      {
         File pendingFile = new File(pendingPath);
         pendingFileExists = pendingFile.exists() && pendingFile.isFile();
      }

      if (pendingFileExists)
      {
         new File(ApplicationSettings.getInstance().getSoftwareUpdatePackagePath()).delete();
         ApplicationSettings.getInstance().setSoftwareUpdatePackagePath("");
      }
      return false;
   }

   public static boolean isUnknownSourcesAllowed(Context activity)
   {
      // Reads the secure setting for installs from unknown sources, with 0 (not allowed) when the
      // setting is absent.
      return Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0;
   }

   /**
    * Accepts only a non-null URI whose path names an existing regular file with a non-empty name;
    * the extension and the content are not checked.
    */
   public static boolean isValidApkUri(Uri apkUri)
   {
      if (apkUri == null)
      {
         return false;
      }

      String apkFilePath = apkUri.getPath();
      if (apkFilePath != null)
      {
         File apkFile = new File(apkFilePath);
         if (apkFile.exists() && apkFile.isFile())
         {
            return apkFile.getName().length() > 0;
         }
         else
         {
            return false;
         }
      }
      else
      {
         return false;
      }
   }

   public static void deletePendingFile()
   {
      new File(ApplicationSettings.getInstance().getSoftwareUpdatePackagePath()).delete();
      ApplicationSettings.getInstance().setSoftwareUpdatePackagePath("");
   }

   /**
    * The flag is set before the activity starts, so a second call made before the flow ends is
    * ignored. appendEncodedPath takes the path as already encoded, so the path is not escaped
    * again. FLAG_ACTIVITY_NEW_TASK allows starting the activity into a new task.
    */
   public static void launchInstaller(UpdateHelperActivity context, String pkgFilepath)
   {
      if (!PackageInstallActivity.installInProgress)
      {
         PackageInstallActivity.installInProgress = true;

         Uri apkUri = (new Uri.Builder()).scheme("file").appendEncodedPath(pkgFilepath).build();

         Intent launchIntent = new Intent(context, PackageInstallActivity.class);
         launchIntent.setData(apkUri);
         launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         context.startActivity(launchIntent);
      }
   }

   public static boolean isInstallInProgress()
   {
      return PackageInstallActivity.installInProgress;
   }

   public static class PackageInstallActivity extends Activity
   {

      /**
       * Shared by every instance and read from the outer class; it is cleared on each exit path
       * and in onDestroy so a finished or killed flow does not block later launches.
       */
      private static volatile boolean installInProgress = false;

      private Uri apkUri;
      /**
       * A snapshot of the unknown-sources setting taken in onCreate. onActivityResult compares it
       * with the current value to see whether the user allowed installs in the meantime.
       */
      private volatile boolean unknownSourcesAllowed = false;
      private volatile boolean installerLaunched = false;
      /**
       * Set when the installer was started without asking for a result; from then on onResume is
       * the only signal that the installer has returned.
       */
      private volatile boolean startedDirectly = false;
      /**
       * Makes onResume skip one resume: the one that follows onActivityResult after a relaunch, so
       * the relaunched installer is not cut short.
       */
      private volatile boolean relaunchPending = false;

      @Override
      protected void onCreate(Bundle savedInstanceState)
      {
         super.onCreate(savedInstanceState);
         Intent launchIntent = getIntent();
         if (launchIntent != null)
         {
            apkUri = launchIntent.getData();
            unknownSourcesAllowed = isUnknownSourcesAllowed(this);
         }
         else
         {
            installInProgress = false;
            deletePendingFile();
            finish();
         }
      }

      @Override
      protected void onResume()
      {
         super.onResume();

         // On the first resume the URI is checked and the installer is started. Each failure
         // clears the flag, deletes the package and finishes.
         if (!installerLaunched)
         {
            if (!isValidApkUri(apkUri))
            {
               installInProgress = false;
               deletePendingFile();
               finish();
               return;
            }

            if (!AndroidVersion.isValidFileName(apkUri.getLastPathSegment()))
            {
               installInProgress = false;
               deletePendingFile();
               finish();
               return;
            }

            installerLaunched = launchPackageInstaller(apkUri);
            if (!installerLaunched)
            {
               installInProgress = false;
               deletePendingFile();
               finish();
            }
         }
         else if (startedDirectly)
         {
            if (relaunchPending)
            {
               relaunchPending = false;
               return;
            }
            installInProgress = false;
            deletePendingFile();
            finish();
         }
      }

      @Override
      protected void onDestroy()
      {
         installInProgress = false;
         super.onDestroy();
      }

      /**
       * The platform delivers this before the following onResume, which is why relaunchPending is
       * set here. A relaunch happens at most once, because unknownSourcesAllowed becomes true
       * first. Any other result, or a setting that is still off, ends the flow.
       */
      @Override
      protected void onActivityResult(int request, int result, Intent data)
      {
         // the package installer returned; retry once if unknown sources
         // have been allowed in the meantime
         if (request == 1111 && !unknownSourcesAllowed)
         {
            // check if unknown sources are now allowed
            if (isUnknownSourcesAllowed(this))
            {
               // restart the package installer activity without waiting for a
               // result, since unknown sources are now allowed
               unknownSourcesAllowed = true;
               installerLaunched = launchPackageInstaller(apkUri);
               relaunchPending = installerLaunched;
               if (!installerLaunched)
               {
                  installInProgress = false;
                  deletePendingFile();
                  finish();
               }
               return;
            }
         }

         installInProgress = false;
         deletePendingFile();
         finish();
      }

      /**
       * From SDK level N (24) on, a different installer package hosts the same activity class.
       * When unknown sources are allowed, the installer is started directly in a new task and no
       * result is awaited. Otherwise it is started for result with request code 1111, so
       * onActivityResult can recheck the setting. A missing installer activity returns false, and
       * the caller cleans up.
       */
      private boolean launchPackageInstaller(Uri apkUri)
      {
         if (apkUri == null)
         {
            return false;
         }

         try
         {
            String packageName = "com.android.packageinstaller";
            if (AndroidVersion.getSdkVersion() >= Build.VERSION_CODES.N)
            {
               packageName = "com.google.android.packageinstaller";
            }

            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setComponent(new ComponentName(packageName, "com.android.packageinstaller.PackageInstallerActivity"));
            launchIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            if (isUnknownSourcesAllowed(this))
            {
               startedDirectly = true;
               launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(launchIntent);
            }
            else
            {
               launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
               startActivityForResult(launchIntent, 1111);
            }
         }
         catch (ActivityNotFoundException e)
         {
            return false;
         }
         return true;
      }
   }
}
