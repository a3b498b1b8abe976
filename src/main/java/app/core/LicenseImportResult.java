package app.core;

/**
 * What LicenseLoader found: status 0 no licence file, 1 an unusable one, 2 a plain licence file,
 * 3 an encrypted one; for 2 and 3 the file's path and the subscription key it holds.
 */
public final class LicenseImportResult {
    public final int status;
    public final String filePath;
    public final String subscriptionKey;

    public LicenseImportResult(int status, String filePath, String subscriptionKey) {
        this.status = status;
        this.filePath = filePath;
        this.subscriptionKey = subscriptionKey;
    }
}
