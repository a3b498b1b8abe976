/*
 * Singleton settings store over the "UltralightPrefs" SharedPreferences. The defaults map lists
 * every known key, and each default's class sets which getter and setter the key accepts. The
 * eight keys in ENCRYPTED_KEYS are stored encrypted, and every string written through setString is
 * encrypted as well. The constructor migrates older stores to settings version 2 and removes the
 * encrypted keys if any of them cannot be read back. Setters write only on change, commit
 * synchronously, and notify the key's listeners when the commit succeeds.
 */
package app.core;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.provider.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UltralightSettings
{
   private static UltralightSettings instance;
   /**
    * The loops below run a fixed 8 times, which matches this array's length.
    */
   private static final String[] ENCRYPTED_KEYS = {"ULSETT_z13", "ULSETT_z14", "ULSETT_z16", "ULSETT_z18", "ULSETT_z19", "ULSETT_z23", "ULSETT_z26", "ULSETT_z28"};
   /**
    * A getter throws ScanException for a key missing here or one whose default has another type;
    * for example, getBoolean("ULSETT_z17") throws because that default is a Long.
    */
   final HashMap defaults;
   final SharedPreferences prefs;
   /**
    * Maps each key to a list of listeners; guarded by this object's monitor.
    */
   private final HashMap listeners;
   private StringEncryptor2 cipher;

   public interface SettingListener
   {
      public void onSettingChanged(String key, Serializable value);
   }

   private UltralightSettings()
   {
      cipher = null;
      prefs = AppContextProvider.getContext().getSharedPreferences("UltralightPrefs", 0);
      // The cipher is built from the device's ANDROID_ID and this app's package name.
      cipher = new StringEncryptor2(Settings.Secure.getString(AppContextProvider.getContext().getContentResolver(), Settings.Secure.ANDROID_ID), AppContextProvider.getContext().getPackageName());
      defaults = new HashMap();
      defaults.put("ULSETT_a1", Boolean.valueOf(false));
      defaults.put("ULSETT_a2", Boolean.valueOf(false));
      defaults.put("ULSETT_a3", Boolean.valueOf(true));
      defaults.put("ULSETT_a4", Boolean.valueOf(false));
      defaults.put("ULSETT_a10", Boolean.valueOf(false));
      defaults.put("ULSETT_a8", Boolean.valueOf(false));
      defaults.put("ULSETT_a7", Boolean.valueOf(true));
      defaults.put("ULSETT_a9", Boolean.valueOf(true));
      defaults.put("ULSETT_a5", Boolean.valueOf(true));
      defaults.put("ULSETT_a6", Boolean.valueOf(true));
      defaults.put("ULSETT_a11", Boolean.valueOf(false));
      defaults.put("ULSETT_a12", Boolean.valueOf(false));
      defaults.put("ULSETT_a13", Boolean.valueOf(false));
      defaults.put("ULSETT_z1", Boolean.valueOf(true));
      defaults.put("ULSETT_z2", Boolean.valueOf(true));
      defaults.put("ULSETT_z13", "");
      defaults.put("ULSETT_z14", "");
      defaults.put("ULSETT_z16", "");
      defaults.put("ULSETT_z17", 0L);
      defaults.put("ULSETT_z20", 0L);
      defaults.put("ULSETT_z18", "{ }");
      defaults.put("ULSETT_z19", "");
      defaults.put("ULSETT_z21", Boolean.valueOf(true));
      defaults.put("ULSETT_z22", 0L);
      defaults.put("ULSETT_z23", "{ }");
      // The token service address.
      defaults.put("ULSETT_z25", "https://doorman.sc.fsapi.com/doorman/v1/tokens");
      defaults.put("ULSETT_z26", "");
      defaults.put("ULSETT_z27", 0L);
      defaults.put("ULSETT_z28", "");
      defaults.put("ULSETT_z29", 0L);
      defaults.put("ULSETT_z30", 0L);
      defaults.put("ULSETT_z31", 0L);
      listeners = new HashMap();
      // stored string settings are encrypted from settings version 2 on
      if (prefs.getLong("ULSETT_z24", -1) != 2)
      {
         migrateSettings();
      }
      // Despite its name, the check tries to decrypt every encrypted key. If any attempt throws,
      // those keys are removed, so later reads return their defaults.
      if (!isStorageWritable())
      {
         clearStoredSettings();
      }
   }

   /**
    * The first call builds the instance, which runs migration and the read check and needs
    * AppContextProvider to already hold a context.
    */
   public static synchronized UltralightSettings getInstance()
   {
      if (instance == null)
      {
         instance = new UltralightSettings();
      }
      return instance;
   }

   private boolean isStorageWritable()
   {
      try
      {
         // readString catches only ClassCastException, so a decryption failure reaches the catch
         // here and turns the result to false.
         for (int i = 0; i < 8; i++)
         {
            readString(ENCRYPTED_KEYS[i], "");
         }
         return true;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   private void clearStoredSettings()
   {
      Editor editor = prefs.edit();
      for (int i = 0; i < 8; i++)
      {
         editor.remove(ENCRYPTED_KEYS[i]);
      }
      // commit writes synchronously, so the keys are gone before the constructor returns.
      editor.commit();
   }

   /**
    * Rewrites each present encrypted key as ciphertext of its plain stored value, committing one
    * key at a time. It then stores version 2 under ULSETT_z24 so the constructor skips this on
    * later starts.
    */
   private void migrateSettings()
   {
      for (int i = 0; i < 8; i++)
      {
         if (prefs.contains(ENCRYPTED_KEYS[i]))
         {
            String stored = prefs.getString(ENCRYPTED_KEYS[i], (String) defaults.get(ENCRYPTED_KEYS[i]));
            if (stored != null)
            {
               Editor editor = prefs.edit();
               editor.putString(ENCRYPTED_KEYS[i], cipher.encrypt(stored));
               editor.commit();
            }
         }
      }
      Editor editor = prefs.edit();
      editor.putLong("ULSETT_z24", 2);
      editor.commit();
   }

   /**
    * A stored value of another type throws ClassCastException and falls back to the default
    * instead of failing.
    */
   private boolean readBoolean(String key, boolean defaultValue)
   {
      try
      {
         return prefs.getBoolean(key, defaultValue);
      }
      catch (ClassCastException e)
      {
         return defaultValue;
      }
   }

   public final boolean getBoolean(String key)
   {
      if (defaults.containsKey(key) && (defaults.get(key) instanceof Boolean))
      {
         return readBoolean(key, ((Boolean) defaults.get(key)).booleanValue());
      }
      throw new ScanException("Unknown setting " + key);
   }

   private String readString(String key, String defaultValue)
   {
      try
      {
         // Only stored values are decrypted; the default is returned as it is.
         return prefs.contains(key) ? cipher.decrypt(prefs.getString(key, defaultValue)) : defaultValue;
      }
      catch (ClassCastException e)
      {
         return defaultValue;
      }
   }

   public final String getString(String key)
   {
      if (defaults.containsKey(key) && (defaults.get(key) instanceof String))
      {
         return readString(key, (String) defaults.get(key));
      }
      throw new ScanException("Unknown setting " + key);
   }

   /**
    * Returns false for a key missing from defaults. A known key whose default is not a String
    * makes getString throw ScanException. A value equal to the current decrypted value returns
    * true without writing or notifying.
    */
   public final boolean setString(String key, String value)
   {
      if (!defaults.containsKey(key))
      {
         return false;
      }
      String current = getString(key);
      if (!current.equals(value))
      {
         Editor editor = prefs.edit();
         editor.putString(key, cipher.encrypt(value));
         boolean committed = editor.commit();
         if (committed)
         {
            notifyListeners(key, value);
         }
         return committed;
      }
      return true;
   }

   /**
    * Same contract as setLong, for the Boolean settings.
    */
   public final boolean setBoolean(String key, boolean value)
   {
      if (!defaults.containsKey(key))
      {
         return false;
      }
      // getBoolean throws ScanException here for a known key whose default is not a Boolean.
      boolean current = getBoolean(key);
      if (current != value)
      {
         Editor editor = prefs.edit();
         editor.putBoolean(key, value);
         boolean committed = editor.commit();
         if (committed)
         {
            notifyListeners(key, Boolean.valueOf(value));
         }
         return committed;
      }
      return true;
   }

   private long readLong(String key, long defaultValue)
   {
      try
      {
         return prefs.getLong(key, defaultValue);
      }
      catch (ClassCastException e)
      {
         return defaultValue;
      }
   }

   public final long getLong(String key)
   {
      if (defaults.containsKey(key) && (defaults.get(key) instanceof Long))
      {
         return readLong(key, ((Long) defaults.get(key)).longValue());
      }
      throw new ScanException("Unknown setting " + key);
   }

   /**
    * For example, with ULSETT_z17 at its default 0, setLong("ULSETT_z17", 5) commits 5 and
    * notifies with Long 5. Repeating the call returns true and does nothing.
    */
   public final boolean setLong(String key, long value)
   {
      if (!defaults.containsKey(key))
      {
         return false;
      }
      long current = getLong(key);
      if (current != value)
      {
         Editor editor = prefs.edit();
         editor.putLong(key, value);
         boolean committed = editor.commit();
         if (committed)
         {
            notifyListeners(key, Long.valueOf(value));
         }
         return committed;
      }
      return true;
   }

   /**
    * The listener list is copied under the lock and the callbacks run outside it, on the caller's
    * thread. A listener can therefore call addListener or a setter without the iteration failing.
    */
   final void notifyListeners(String key, Serializable value)
   {
      List<SettingListener> snapshot = null;
      synchronized (this)
      {
         if (listeners.containsKey(key))
         {
            snapshot = new ArrayList<SettingListener>((List<SettingListener>) listeners.get(key));
         }
      }
      if (snapshot != null)
      {
         for (SettingListener listener : snapshot)
         {
            listener.onSettingChanged(key, value);
         }
      }
   }

   /**
    * Duplicates are kept, so a listener added twice is called twice per change; there is no way to
    * remove one.
    */
   public final synchronized void addListener(String key, SettingListener listener)
   {
      if (listeners.containsKey(key))
      {
         ((List) listeners.get(key)).add(listener);
      }
      else
      {
         List list = new ArrayList();
         list.add(listener);
         listeners.put(key, list);
      }
   }
}
