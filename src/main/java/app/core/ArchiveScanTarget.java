package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An APK to scan. Its application name, installer, version, certificates and permissions are read
 * from the package manager on first use.
 */
public class ArchiveScanTarget extends CachedFile {
    public String applicationName;
    public String installer;
    public String appVersion;
    public boolean metadataLoaded = false;
    private String packageName;
    private final Set<CertificateEntry> certificates = new LinkedHashSet<CertificateEntry>();
    private final Set<String> permissions = new HashSet<String>();

    /** A signing certificate: the SHA-1 of its encoding, and the certificate itself. */
    public static final class CertificateEntry {
        public final String sha1;
        public final Object certificate;

        public CertificateEntry(String sha1, Object certificate) {
            this.sha1 = sha1;
            this.certificate = certificate;
        }
    }

    public ArchiveScanTarget(File file) {
        super(file);
    }

    @Override
    public int getType() {
        return Kind.ARCHIVE;
    }

    /** The APK's package name, or its file name when the package can't be read. */
    public String getArchiveName() {
        return packageName() != null ? packageName : f.getName();
    }

    public final synchronized void loadMetadata() {
        if (metadataLoaded) {
            return;
        }
        metadataLoaded = true;
        Context context = AppContextProvider.getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
        if (info == null) {
            return;
        }
        packageName = info.packageName;
        appVersion = info.versionName;
        if (info.applicationInfo != null) {
            info.applicationInfo.sourceDir = f.getAbsolutePath();
            info.applicationInfo.publicSourceDir = f.getAbsolutePath();
            CharSequence label = pm.getApplicationLabel(info.applicationInfo);
            applicationName = label != null ? label.toString() : null;
        }
        try {
            installer = pm.getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            installer = null;
        }
        if (info.requestedPermissions != null) {
            permissions.addAll(Arrays.asList(info.requestedPermissions));
        }
        if (info.signatures != null) {
            for (Signature signature : info.signatures) {
                byte[] encoded = signature.toByteArray();
                Object certificate;
                try {
                    certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
                } catch (Exception e) {
                    certificate = signature.toCharsString();
                }
                certificates.add(new CertificateEntry(HashUtils.hashBytes(encoded), certificate));
            }
        }
    }

    public String packageName() {
        loadMetadata();
        return packageName;
    }

    public Set<CertificateEntry> certificates() {
        loadMetadata();
        return certificates;
    }

    public Set<String> permissions() {
        loadMetadata();
        return permissions;
    }
}
