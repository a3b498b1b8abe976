package app.core;

/**
 * A skeleton APK could not be built; status says at which step.
 */
public final class OperationException extends Exception {
    public final SkeletonApkBuilder.Status status;

    public OperationException(SkeletonApkBuilder.Status status, String message) {
        super(message);
        this.status = status;
    }
}
