package app.core;

import com.telteno.ufo.Infection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Two uses share this name. As a scan helper, its statics turn a file into a scan target, list the
 * hashes to look up and combine their verdicts. As an SMS command, an instance splits a message
 * into its keyword, payload and option.
 */
public final class CommandRequest {
    /** Verdict codes of ScanItem.status and of the verdict cache. */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_CLEAN = 1;
    public static final int STATUS_INFECTED = 2;
    public static final int STATUS_PUA = 3;
    public static final int STATUS_SKIPPED = 4;

    /** The standard anti-virus test file; it may be followed by white space up to 128 bytes. */
    private static final String TEST_FILE_TEXT = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    private static final int TEST_FILE_MAX_LENGTH = 128;

    /** True when the SMS has a keyword and, once a security code is set, starts with that code. */
    public final boolean valid;
    /** The SMS keyword, compared with the command texts. */
    public final String text;
    /** What follows the keyword and the security code; null when nothing does. */
    public final String payload;
    /** The payload's first word when it is a number, such as an alarm's duration. */
    public final String option;

    /**
     * Splits an SMS: the first word is the keyword, the rest the payload. Once a security code is
     * set, the word after the keyword must be that code, and the payload follows it.
     */
    public CommandRequest(String message) {
        String trimmed = message == null ? "" : message.trim();
        String[] parts = trimmed.split("\\s+", 2);
        text = parts[0];
        String rest = parts.length > 1 ? parts[1].trim() : null;
        boolean codeSet = com.telteno.ms.settings.FSMSPasswordUtility.isPasswordSet();
        String code = null;
        if (codeSet && rest != null) {
            String[] codeAndRest = rest.split("\\s+", 2);
            code = codeAndRest[0];
            rest = codeAndRest.length > 1 ? codeAndRest[1].trim() : null;
        }
        payload = rest;
        String firstToken = payload != null ? payload.split("\\s+")[0] : null;
        option = firstToken != null && firstToken.matches("\\d+") ? firstToken : null;
        valid = text.length() > 0 && (!codeSet || com.telteno.ms.settings.FSMSPasswordUtility.verifyPassword(code));
    }

    /**
     * The scan target for a file, or null when it is not a readable regular file (or is a link
     * and links are not to be followed).
     */
    public static CachedFile resolve(File file, boolean noFollowLinks) {
        if (file == null || !file.isFile() || !file.canRead()) {
            return null;
        }
        if (noFollowLinks && isLink(file)) {
            return null;
        }
        if (isTestFile(file)) {
            return new FileScanTarget(file, CachedFile.Kind.TEST_FILE);
        }
        if (isApk(file)) {
            return new ArchiveScanTarget(file);
        }
        return new FileScanTarget(file, CachedFile.Kind.PLAIN);
    }

    /** True when the file itself is a symbolic link. */
    static boolean isLink(File file) {
        try {
            File parent = file.getParentFile();
            File canonicalParent = parent != null ? parent.getCanonicalFile() : null;
            File resolved = new File(canonicalParent, file.getName());
            return !resolved.getCanonicalFile().equals(resolved.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }

    private static boolean isTestFile(File file) {
        long length = file.length();
        if (length < TEST_FILE_TEXT.length() || length > TEST_FILE_MAX_LENGTH) {
            return false;
        }
        byte[] content = new byte[(int) length];
        try {
            InputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < content.length) {
                    int n = in.read(content, read, content.length - read);
                    if (n < 0) {
                        return false;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
        String text = new String(content, java.nio.charset.StandardCharsets.ISO_8859_1);
        return text.startsWith(TEST_FILE_TEXT) && text.substring(TEST_FILE_TEXT.length()).trim().length() == 0;
    }

    /** A zip file with an AndroidManifest.xml entry. */
    private static boolean isApk(File file) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (IOException e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    zip = null;
                }
            }
        }
    }

    /**
     * The hashes to look up: the whole file first, then for an APK each of its dex files. An
     * unreadable file gives an empty list.
     */
    public static ArrayList<ScanItem> collect(CachedFile target) {
        ArrayList<ScanItem> items = new ArrayList<ScanItem>();
        String sha1 = target.readText();
        if (sha1 == null) {
            return items;
        }
        items.add(new ScanItem(sha1, null));
        if (target.getType() == CachedFile.Kind.ARCHIVE) {
            ZipFile zip = null;
            try {
                zip = new ZipFile(target.getAbsolutePath());
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (!entry.isDirectory() && name.endsWith(".dex") && name.indexOf('/') < 0) {
                        String entrySha1 = hashStream(zip.getInputStream(entry));
                        if (entrySha1 != null) {
                            items.add(new ScanItem(entrySha1, name));
                        }
                    }
                }
            } catch (IOException e) {
                AppLog.LogChannel.log("archive not read: " + e);
            } finally {
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException e) {
                        zip = null;
                    }
                }
            }
        }
        return items;
    }

    private static String hashStream(InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            in.close();
        }
    }

    /**
     * Combines the items' verdicts. A malware or potentially unwanted item makes the file so and
     * fills the infection. The file is clean when its own hash is clean, or every item is. Some
     * clean items give UNKNOWN_PARTIAL, none UNKNOWN.
     */
    public static ViewModeHolder execute(CachedFile target, ArrayList<ScanItem> items, Infection infection) {
        boolean archive = target.getType() == CachedFile.Kind.ARCHIVE;
        if (items.isEmpty()) {
            return new ViewModeHolder(AppContextProvider.ScanResult.UNKNOWN, ViewModeHolder.ViewMode.NORMAL);
        }
        ScanItem pua = null;
        int clean = 0;
        boolean skipped = false;
        for (ScanItem item : items) {
            if (item.status == STATUS_INFECTED) {
                report(infection, item.path, item.fileName, true);
                return new ViewModeHolder(AppContextProvider.ScanResult.INFECTED, item.entryName != null ? ViewModeHolder.ViewMode.ARCHIVE : ViewModeHolder.ViewMode.NORMAL);
            }
            if (item.status == STATUS_PUA && pua == null) {
                pua = item;
            }
            if (item.status == STATUS_CLEAN || item.status == STATUS_SKIPPED) {
                clean++;
                skipped |= item.status == STATUS_SKIPPED;
            }
        }
        if (pua != null) {
            report(infection, pua.path, pua.fileName, false);
            return new ViewModeHolder(AppContextProvider.ScanResult.INFECTED_PUA, pua.entryName != null ? ViewModeHolder.ViewMode.ARCHIVE : ViewModeHolder.ViewMode.NORMAL);
        }
        ScanItem whole = items.get(0);
        if (whole.status == STATUS_SKIPPED) {
            return new ViewModeHolder(AppContextProvider.ScanResult.CLEAN, ViewModeHolder.ViewMode.HEURISTIC);
        }
        if (whole.status == STATUS_CLEAN) {
            return new ViewModeHolder(AppContextProvider.ScanResult.CLEAN, ViewModeHolder.ViewMode.NORMAL);
        }
        if (clean == items.size()) {
            return new ViewModeHolder(AppContextProvider.ScanResult.CLEAN, skipped ? ViewModeHolder.ViewMode.HEURISTIC : archive ? ViewModeHolder.ViewMode.ARCHIVE : ViewModeHolder.ViewMode.NORMAL);
        }
        if (clean > 0) {
            return new ViewModeHolder(AppContextProvider.ScanResult.UNKNOWN_PARTIAL, archive ? ViewModeHolder.ViewMode.ARCHIVE : ViewModeHolder.ViewMode.NORMAL);
        }
        return new ViewModeHolder(AppContextProvider.ScanResult.UNKNOWN, archive ? ViewModeHolder.ViewMode.ARCHIVE : ViewModeHolder.ViewMode.NORMAL);
    }

    /**
     * Fills an infection: its name (never null, since the infection table requires one) and its
     * severity, 1 for malware and 2 for potentially unwanted software.
     */
    public static void report(Infection infection, String sha1, String infectionName, boolean malware) {
        if (infection == null) {
            return;
        }
        if (infectionName == null || infectionName.trim().length() == 0) {
            infectionName = malware ? "Malware" : "Potentially unwanted";
            if (sha1 != null) {
                infectionName = infectionName + ":" + sha1;
            }
        }
        infection.details = infectionName;
        infection.severity = malware ? 1 : 2;
    }

    /** The verdict code a result is cached under. */
    public static int toCode(AppContextProvider.ScanResult result) {
        switch (ScanStatusSwitchMap.$SwitchMap$app$core$ScanResult$ScanStatus[result.ordinal()]) {
        case 1:
            return STATUS_CLEAN;
        case 2:
            return STATUS_INFECTED;
        case 3:
            return STATUS_PUA;
        case 8:
            return STATUS_SKIPPED;
        default:
            return STATUS_UNKNOWN;
        }
    }
}
