package app.core;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The platform helpers of AndroidVersion under their other name, with the storage helpers.
 */
public class PlatformUtils extends AndroidVersion {
    /** The app's debug logging switch, set at start-up and when the push token is refreshed. */
    private static volatile boolean loggingEnabled;

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void close(java.io.Closeable closeable) {
        closeQuietly(closeable);
    }

    /** CRC-32 of the whole stream (the stream is read to its end). */
    public static long checksum(InputStream in) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            crc.update(buffer, 0, read);
        }
        return crc.getValue();
    }

    /** CRC-32 of a file, or -1 when it can't be read. */
    public static long checksum(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return checksum(in);
        } catch (IOException e) {
            return -1;
        } finally {
            closeQuietly((java.io.Closeable) in);
        }
    }

    public static void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
    }

    /**
     * Copies the rows of an old table into a new one, renaming the columns by the map (old name
     * to new name) and encrypting the text of the new columns listed in encrypted. A missing old
     * table copies nothing.
     */
    public static void migrateTable(SQLiteDatabase db, String from, String to, java.util.HashMap<String, String> columns,
            StringEncryptor2 encoder, java.util.HashSet<String> encrypted) {
        android.database.Cursor rows;
        try {
            rows = db.query(from, null, null, null, null, null, null);
        } catch (android.database.SQLException e) {
            return;
        }
        try {
            while (rows.moveToNext()) {
                android.content.ContentValues values = new android.content.ContentValues();
                for (java.util.Map.Entry<String, String> column : columns.entrySet()) {
                    int index = rows.getColumnIndex(column.getKey());
                    if (index < 0 || rows.isNull(index)) {
                        continue;
                    }
                    String target = column.getValue();
                    if (encrypted.contains(target)) {
                        values.put(target, encoder.encrypt(rows.getString(index)));
                    } else if (rows.getType(index) == android.database.Cursor.FIELD_TYPE_INTEGER) {
                        values.put(target, rows.getLong(index));
                    } else {
                        values.put(target, rows.getString(index));
                    }
                }
                db.insert(to, null, values);
            }
        } finally {
            rows.close();
        }
    }

    /**
     * Encrypts the selection arguments whose placeholder compares an encrypted column, such as
     * the argument of "c2 = ?" when c2 is listed. The others are passed on as they are.
     */
    public static String[] encryptSelectionArgs(StringEncryptor2 encoder, java.util.HashSet<String> encrypted,
            String selection, String[] args) {
        String[] result = args.clone();
        java.util.regex.Matcher placeholder = java.util.regex.Pattern
                .compile("(\\w+)\\s*(?:=|==|<>|!=|<=|>=|<|>|(?i:like|is(?:\\s+not)?))\\s*\\?|\\?").matcher(selection);
        int n = 0;
        while (placeholder.find() && n < result.length) {
            String column = placeholder.group(1);
            if (column != null && encrypted.contains(column) && result[n] != null) {
                result[n] = encoder.encrypt(result[n]);
            }
            n++;
        }
        return result;
    }

    /**
     * Checks a Base64 SHA1withRSA signature of data against a Base64 X.509 public key. Any bad
     * key, signature or encoding gives false.
     */
    public static boolean verifySignature(String base64PublicKey, String data, String base64Signature) {
        try {
            java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA").generatePublic(
                    new java.security.spec.X509EncodedKeySpec(android.util.Base64.decode(base64PublicKey, android.util.Base64.DEFAULT)));
            java.security.Signature sig = java.security.Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(android.util.Base64.decode(base64Signature, android.util.Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
    /** A licence-file key stored Base64-encoded: it is no plain key, but its decoded text is. */
    public static boolean isEncoded(String key) {
        return !isValidKey(key) && isValidKey(decode(key));
    }

    /** The Base64-decoded key, or null when it is no valid Base64. */
    public static String decode(String key) {
        try {
            return new String(android.util.Base64.decode(key, android.util.Base64.DEFAULT), "UTF-8").trim();
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    /** A device that cannot send or receive SMS, so the SMS features do not apply. */
    public static boolean isRestricted(android.content.Context context) {
        return !context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY);
    }
}
