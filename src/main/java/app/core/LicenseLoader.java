/*
 * Finds a licence XML on device storage and extracts the key stored at fsimport/fsmav/key; when
 * only the alternate file name is present, it decrypts that file first. loadLicense drives the
 * flow: findLicenseFile searches storage locations for a name, decryptLicenseToTemp turns the
 * alternate file into a plain temporary XML, and XmlFile parses whichever file results. The
 * LicenseImportResult code is 0 when no file was found and 1 on any read, parse or key failure. It
 * is 2 for a plain file and 3 for a decrypted one.
 */
package app.core;

import android.content.ContextWrapper;
import android.os.Environment;
import android.provider.Settings;

import com.telteno.ms.ui.WelcomeScreenActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

public final class LicenseLoader implements BrowserEvents.Listener
{
    private BrowserSession host;
    
    public LicenseLoader() {
    }
    
    LicenseLoader(final BrowserSession host) {
        this.host = host;
    }
    
    public static LicenseImportResult loadLicense(final WelcomeScreenActivity welcomeScreenActivity) {
        return loadLicense(welcomeScreenActivity, null);
    }
    
    /**
     * With a null path both file names are tried in turn; with an explicit path the file is read
     * as plain XML. On success the returned path is the file that was found or given, never the
     * temporary decrypted copy.
     */
    public static LicenseImportResult loadLicense(final ContextWrapper contextWrapper, String absolutePath) {
        final int n;
        final File file;
        if (absolutePath == null) {
            absolutePath = findLicenseFile(contextWrapper, "licence.xml");
            if (absolutePath == null) {
                absolutePath = findLicenseFile(contextWrapper, "FS76_licence.xml");
                if (absolutePath == null) {
                    return new LicenseImportResult(0, null, null);
                }
                n = 3;
                // A decryption failure here gives code 1 rather than 0, because a file was found.
                file = decryptLicenseToTemp(contextWrapper, absolutePath);
                if (file == null) {
                    return new LicenseImportResult(1, null, null);
                }
            }
            else {
                file = new File(absolutePath);
                n = 2;
            }
        }
        else {
            file = new File(absolutePath);
            if (!file.exists()) {
                return new LicenseImportResult(1, null, null);
            }
            n = 2;
        }
        final XmlFile xmlFile = new XmlFile(file);
        if (xmlFile.document == null) {
            return new LicenseImportResult(1, null, null);
        }
        String string = xmlFile.getValue("fsimport/fsmav/key");
        // The key may be stored encoded; only a non-empty encoded value is decoded, and a value
        // still null or empty after that counts as failure.
        if (string != null && string.length() > 0 && PlatformUtils.isEncoded(string)) {
            string = PlatformUtils.decode(string);
        }
        if (string == null || string.isEmpty()) {
            return new LicenseImportResult(1, null, null);
        }
        return new LicenseImportResult(n, absolutePath, string);
    }
    
    /**
     * Returns the first existing regular file named s, checking each mounted volume from
     * MountPoint, then primary external storage when mounted or mounted read-only, then the public
     * Downloads directory; returns null when none matches.
     */
    private static String findLicenseFile(final ContextWrapper contextWrapper, final String s) {
        final Iterator iterator = MountPoint.getVolumes(contextWrapper).iterator();
        while (iterator.hasNext()) {
            final String string = ((MountPoint)iterator.next()).path + "/" + s;
            final File file = new File(string);
            if (file.exists() && file.isFile()) {
                return string;
            }
        }
        final String externalStorageState = Environment.getExternalStorageState();
        if (externalStorageState.equals("mounted") || externalStorageState.equals("mounted_ro")) {
            final String string2 = StorageVolumes.getExternalStoragePath() + "/" + s;
            final File file2 = new File(string2);
            if (file2.exists() && file2.isFile()) {
                return string2;
            }
        }
        final File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (externalStoragePublicDirectory != null && externalStoragePublicDirectory.exists()) {
            final String string3 = externalStoragePublicDirectory.getPath() + "/" + s;
            final File file3 = new File(string3);
            if (file3.exists() && file3.isFile()) {
                return string3;
            }
        }
        return null;
    }
    
    // Decrypts the licence with a key derived from the device's Android ID into a temporary file
    private static File decryptLicenseToTemp(final ContextWrapper contextWrapper, final String s) {
        // Returns null when the file is missing, unreadable or empty, or when reading, decrypting
        // or writing throws an Exception.
        final File file = new File(s);
        if (file.exists() && file.canRead()) {
            FileInputStream fileInputStream = null;
            final byte[] array = new byte[2048];
            FileOutputStream fileOutputStream = null;
            readLicense: {
                final File tempFile;
                try {
                    fileInputStream = new FileInputStream(file);
                    // One read of at most 2048 bytes is taken as the whole encrypted text.
                    final int read = fileInputStream.read(array);
                    if (read <= 0) {
                        break readLicense;
                    }
                    final String string = Settings.Secure.getString(contextWrapper.getContentResolver(), "android_id");
                    // The decryption key is the device's Android ID followed by a fixed suffix, so
                    // the key depends on the device.
                    final String value = new StringEncryptor(string + "abcabba").decryptValue(new String(array, 0, read));
                    // The plain text goes into a new temporary file in the app's private files
                    // directory, which loadLicense then parses.
                    tempFile = File.createTempFile("license", "xml", contextWrapper.getFilesDir());
                    fileOutputStream = new FileOutputStream(tempFile);
                    fileOutputStream.write(value.getBytes());
                }
                catch (Exception ex) {
                    PlatformUtils.closeQuietly((Closeable)fileInputStream);
                    PlatformUtils.closeQuietly(fileOutputStream);
                    return null;
                }
                catch (Throwable t) {
                    // Throwables that are not Exceptions still close both streams before they
                    // propagate.
                    PlatformUtils.closeQuietly((Closeable)fileInputStream);
                    PlatformUtils.closeQuietly(fileOutputStream);
                    throw t;
                }
                PlatformUtils.closeQuietly((Closeable)fileInputStream);
                PlatformUtils.closeQuietly(fileOutputStream);
                return tempFile;
            }
            // Reached only through the break on an empty read, before any output stream exists.
            PlatformUtils.closeQuietly((Closeable)fileInputStream);
            PlatformUtils.closeQuietly((Closeable)null);
            return null;
        }
        return null;
    }
}
