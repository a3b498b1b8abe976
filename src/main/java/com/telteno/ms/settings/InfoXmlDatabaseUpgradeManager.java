package com.telteno.ms.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.telteno.ms.settings.InfoXmlData.InfoXmlKey;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

final class InfoXmlDatabaseUpgradeManager {
	private InfoXmlDatabaseUpgradeManager() {
	}

	public static void upgradeDatabase(Context context, SQLiteDatabase db, int sourceVersion) {
		if (sourceVersion < 2 || sourceVersion >= 3) {
			return;
		}
		// Create a mapping from encoded key to DB key
		Map<String, Integer> encodedKeysToKeyDatabaseMap = new HashMap<String, Integer>(InfoXmlKey.COUNT);

		InfoXmlData infoXmlData = new InfoXmlData();
		for (int count = 0; count < InfoXmlKey.COUNT; count++) {
			final int databaseKey = infoXmlData.getKey(count);
			final String name = infoXmlData.getKeyName(databaseKey);
			encodedKeysToKeyDatabaseMap.put(hashKey(name), Integer.valueOf(databaseKey));
		}
		// Check all values and keys that are stored in database and update them
		InfoXmlScrambler scrambler = new InfoXmlScrambler(context, true);
		Cursor c = null;
		try {
			c = db.query("infoxml", null, null, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					int keyInt = -1;

					final String keyName = "info_xml_keys";
					final String valueName = "info_xml_values";
					final int keyIndex = c.getColumnIndex(keyName);
					final int valueIndex = c.getColumnIndex(valueName);
					ContentValues newValues = new ContentValues();
					do {
						final String encodedKeyName = c.getString(keyIndex);
						if (encodedKeysToKeyDatabaseMap.containsKey(encodedKeyName)) {
							keyInt = (Integer) encodedKeysToKeyDatabaseMap.get(encodedKeyName);
						}
						else {
							keyInt = -1;
						}
						final String[] keyVal = new String[] {""};
						keyVal[0] = c.getString(keyIndex);
						final String value = c.getString(valueIndex);
						String decryptedValue = scrambler.decrypt(value);
						if (keyInt == -1) {
							// Key no longer exists, remove old row
							db.delete("infoxml", "info_xml_keys=?", keyVal);
						}
						else {
							final String encNew = scrambler.encrypt(decryptedValue);
							newValues.clear();
							newValues.put(keyName, keyInt);
							newValues.put(valueName, encNew);
							db.update("infoxml", newValues, keyName + "=?", keyVal);
							final String name = c.getString(keyIndex);
							final String hashedName = c.getString(keyIndex);
						}
					} while (c.moveToNext());
				}
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static String hashKey(String original) {
		try {
			MessageDigest hashGen = MessageDigest.getInstance("SHA1");
			hashGen.update(("InfoXml" + "|" + original).getBytes());
			String result = Base64.encodeToString(hashGen.digest(), Base64.NO_WRAP);
			return result;
		}
		catch (NoSuchAlgorithmException e) {
			e.getMessage();
		}
		return original;
	}
}
