// Stand-in for the platform's hidden storage result codes: the one MountPoint reads.
package android.os.storage;

public class StorageResultCode {
    public static final int OperationSucceeded = 0;
}
