/*
 * Removes the stored user id and user profile entries from shared preferences and passes storage
 * failures to CacheUtil. It also starts a cleanup task on a shared executor. Clearing the profile
 * sets the static logged-in flag to false.
 */
package app.core;

import android.content.SharedPreferences;

final class AamSession
{
  static volatile boolean loggedIn = true;
  private static volatile boolean profileLoaded = true;
  
  static void clearUserId()
  {
    try
    {
      SharedPreferences.Editor localEditor = CacheUtil.getPreferencesEditor();
      localEditor.remove("AAMUserId");
      // commit writes synchronously, so the key is gone from storage once this call returns.
      localEditor.commit();
    }
    catch (CacheUtil.StorageException localStorageException)
    {
      localStorageException.getMessage();
      CacheUtil.handleStorageError();
    }
  }
  
  static void clearUserProfile()
  {
    loggedIn = false;
    try
    {
      SharedPreferences.Editor localEditor = CacheUtil.getPreferencesEditor();
      localEditor.remove("AAMUserProfile");
      localEditor.commit();
    }
    catch (CacheUtil.StorageException localStorageException)
    {
      localStorageException.getMessage();
      CacheUtil.handleStorageError();
    }
  }
  
  public static void startSync()
  {
    CacheUtil.getExecutor().execute(new CleanupTask());
  }
}
