/*
 * Discovers storage volumes on an Android device and drives unmount and format requests through
 * the platform's hidden mount service. getVolumes gathers candidate directories from
 * /etc/vold.fstab, /proc/mounts, the primary external storage directory and the app's external
 * files directories. It wraps each one in a MountPoint keyed by its canonical path, removes
 * duplicates through equals and hashCode, then drops any volume that lies inside another. Each
 * instance looks up the "mount" binder once at construction and uses it for state queries,
 * unmounting and formatting; when the binder is absent, those operations report "removed" or
 * false. addChild links instances into a parent/children tree by path ancestry.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.storage.IMountService;
import android.os.storage.StorageManager;
import android.os.storage.StorageResultCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class MountPoint implements Comparable {
    /**
     * Used only to reach the StorageManager system service during unmount.
     */
    private final Context context;
    /**
     * Null when the "mount" binder is unavailable; the public operations check it before any call
     * reaches the service.
     */
    private final IMountService mountService;
    /**
     * Set by addChild on the node a volume is attached under; stays null for a root.
     */
    public MountPoint parent = null;
    /**
     * Created lazily by the first successful addChild, so a leaf has null here rather than an
     * empty list.
     */
    public ArrayList children = null;
    /**
     * Canonical form of the constructor's file, or the file as given if canonicalization failed;
     * equals, hashCode and compareTo use only this.
     */
    public final File path;

    private MountPoint(Context context, File file) {
        this.context = context;
        this.path = getCanonicalFile(file);
        // getService returns null when no service is registered under that name, which leaves
        // mountService null.
        IBinder service = ServiceManager.getService("mount");
        this.mountService = service != null ? IMountService.Stub.asInterface(service) : null;
    }

    /**
     * Sources that are missing or unreadable contribute nothing. The returned list follows HashSet
     * iteration order, not discovery or path order; compareTo gives path order if a sorted list is
     * needed.
     */
    public static ArrayList getVolumes(Context context) {
        ArrayList arrayList = new ArrayList();
        File file = new File("/etc/vold.fstab");
        if (file.exists() && file.canRead()) {
            arrayList.addAll(readVoldFstab(context));
        }
        file = new File("/proc/mounts");
        if (file.exists() && file.canRead()) {
            arrayList.addAll(getMountedVolumes(context, "/proc/mounts"));
        }
        MountPoint mountPoint = new MountPoint(context, Environment.getExternalStorageDirectory());
        arrayList.add(mountPoint);
        arrayList.addAll(getExternalFilesDirVolumes(context));
        // Deduplication works because equals and hashCode compare canonical paths, so a volume
        // found through both fstab and /proc/mounts appears once.
        ArrayList arrayList2 = new ArrayList(new HashSet(arrayList));
        // Runs after deduplication because removeNestedVolumes ignores entries with identical
        // paths and would keep both copies.
        removeNestedVolumes(arrayList2);
        Iterator it = arrayList2.iterator();
        while (it.hasNext()) {
            MountPoint mountPoint2 = (MountPoint) it.next();
            mountPoint2.getState();
        }
        return arrayList2;
    }

    /**
     * Looks up getExternalFilesDirs by reflection so the code still runs where that method does
     * not exist, and maps each returned directory to the root of its volume. When the method is
     * missing, it falls back to the single getExternalFilesDir(null) directory. Reflection
     * failures during the call are swallowed, leaving the list with whatever was added before the
     * failure.
     */
    private static ArrayList getExternalFilesDirVolumes(Context context) {
        ArrayList arrayList = new ArrayList();
        Method method = null;
        try {
            method = Context.class.getMethod("getExternalFilesDirs", new Class[]{String.class});
        } catch (NoSuchMethodException e) {
        } catch (SecurityException e2) {
        }
        if (method != null) {
            try {
                // A null type argument asks for the base files directories. Entries can be null
                // for storage that is not available; findRootDir returns null for those, and they
                // are skipped.
                for (File file : (File[]) method.invoke(context, new Object[]{null})) {
                    file = findRootDir(file);
                    if (file != null) {
                        MountPoint mountPoint = new MountPoint(context, file);
                        arrayList.add(mountPoint);
                        String path = file.getPath();
                    }
                }
            } catch (IllegalAccessException e3) {
            } catch (IllegalArgumentException e4) {
            } catch (InvocationTargetException e5) {
            }
        } else {
            File externalFilesDir = context.getExternalFilesDir(null);
            File findRootDir = findRootDir(externalFilesDir);
            if (findRootDir != null) {
                MountPoint mountPoint2 = new MountPoint(context, findRootDir);
                arrayList.add(mountPoint2);
                String path2 = findRootDir.getPath();
            }
        }
        return arrayList;
    }

    // Walks up while the parent reports the same total space, i.e. lies on the same volume.
    private static File findRootDir(File file) {
        // Example: for /storage/sdcard1/Android/data/app/files, every ancestor up to
        // /storage/sdcard1 reports that card's size, while /storage reports a different value, so
        // /storage/sdcard1 is returned. The filesystem root is returned if no ancestor differs.
        if (file == null) {
            return null;
        }
        long totalSpace = file.getTotalSpace();
        while (true) {
            File parentFile = file.getParentFile();
            if (parentFile == null) {
                return file;
            }
            if (parentFile.getTotalSpace() != totalSpace) {
                return file;
            }
            file = parentFile;
        }
    }

    /**
     * Removes in place every volume whose path lies strictly inside another volume's path, keeping
     * the outermost ones. A slash is appended to both paths before the prefix test, so
     * /mnt/sdcard2 is not taken as inside /mnt/sdcard, while /mnt/sdcard/ext is. The cost is
     * quadratic in the list size.
     */
    private static void removeNestedVolumes(ArrayList arrayList) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String mountPoint = ((MountPoint) it.next()).path.toString();
            if (!mountPoint.endsWith("/")) {
                mountPoint = mountPoint + "/";
            }
            // A fresh inner iterator is created on each pass and finished before it.remove() runs,
            // so the removal never invalidates an iterator still in use.
            Iterator it2 = arrayList.iterator();
            boolean z = false;
            while (it2.hasNext()) {
                String mountPoint2 = ((MountPoint) it2.next()).path.toString();
                if (!mountPoint2.endsWith("/")) {
                    mountPoint2 = mountPoint2 + "/";
                }
                // The equality check stops an entry from matching itself as its own container.
                if (!mountPoint.equals(mountPoint2) && mountPoint.startsWith(mountPoint2)) {
                    z = true;
                    break;
                }
            }
            if (z) {
                it.remove();
            }
        }
    }

    /**
     * A missing service and any exception from the call are both reported as "removed", so callers
     * cannot tell a failed query from an absent volume.
     */
    private String getState() {
        if (this.mountService != null) {
            try {
                return this.mountService.getVolumeState(this.path.toString());
            } catch (IllegalArgumentException e) {
                return "removed";
            } catch (RemoteException e2) {
                return "removed";
            } catch (Exception e3) {
                return "removed";
            }
        }
        return "removed";
    }

    @Override
    public final int compareTo(Object obj) {
        // Orders by path; an argument that is not a MountPoint throws ClassCastException.
        return this.path.compareTo(((MountPoint) obj).path);
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this ? true : !(obj instanceof MountPoint) ? false : this.path.equals(((MountPoint) obj).path);
    }

    @Override
    public final int hashCode() {
        // Consistent with equals, which the HashSet deduplication in getVolumes depends on.
        return this.path.hashCode();
    }

    /**
     * Calls the hidden unmountVolume method by reflection, passing true for each boolean flag. If
     * neither signature exists, or a SecurityException is raised, it returns without doing
     * anything. Failures inside the invoked method propagate as InvocationTargetException.
     */
    private void unmountVolume(String volumePath) throws IllegalAccessException, InvocationTargetException {
        try {
            this.mountService.getClass().getMethod("unmountVolume", new Class[]{String.class, Boolean.TYPE})
                    .invoke(this.mountService, new Object[]{volumePath, Boolean.valueOf(true)});
        } catch (NoSuchMethodException e) {
            // Falls back to the variant taking two flags
            try {
                this.mountService.getClass().getMethod("unmountVolume", new Class[]{String.class, Boolean.TYPE, Boolean.TYPE})
                        .invoke(this.mountService, new Object[]{volumePath, Boolean.valueOf(true), Boolean.valueOf(true)});
            } catch (NoSuchMethodException e2) {
            } catch (SecurityException e3) {
            }
        } catch (SecurityException e) {
        }
    }

    /**
     * Returns true when the volume is already in a state other than mounted, mounted_ro, checking
     * or nofs, including the "removed" reported for a failed query, or when the unmounted event
     * arrives within the wait. Returns false when there is no mount service, the request throws,
     * or the wait times out. The listener is registered before the request so an event raised
     * during the request is not missed, and it is unregistered in finally on every path.
     */
    @SuppressLint({"InlinedApi"})
    public final boolean unmount() {
        boolean z = false;
        if (this.mountService != null) {
            String state = getState();
            if (state.equals("mounted") || state.equals("mounted_ro") || state.equals("checking") || state.equals("nofs")) {
                StorageMountListener storageMountListener = new StorageMountListener(this.path, "unmounted");
                StorageManager storageManager = (StorageManager) this.context.getSystemService("storage");
                storageManager.registerListener(storageMountListener);
                try {
                    unmountVolume(this.path.toString());
                    z = waitForUnmount(storageMountListener);
                } catch (Exception e) {
                } finally {
                    storageManager.unregisterListener(storageMountListener);
                }
            } else {
                z = true;
            }
        }
        return z;
    }

    /**
     * The unmount is requested without waiting for it to finish. true means that formatVolume
     * returned without throwing and reported success.
     */
    public final boolean format() {
        boolean z = false;
        if (this.mountService != null) {
            try {
                unmountVolume(this.path.toString());
                // Success only when the result code equals OperationSucceeded; any exception,
                // including a failure from the reflective unmount, leaves the result false.
                int result = this.mountService.formatVolume(this.path.toString());
                int i = StorageResultCode.OperationSucceeded;
                z = result == i;
            } catch (RemoteException e) {
            } catch (Exception e2) {
            }
        }
        return z;
    }

    /**
     * Reads "dev_mount <label> <mount point> <part> ..." lines and requires at least five tokens.
     * Blank lines, whitespace-only lines and lines starting with '#' are skipped.
     */
    private static ArrayList readVoldFstab(Context context) {
        BufferedReader bufferedReader = null;
        ArrayList arrayList = new ArrayList();
        try {
            // Any exception while reading stops parsing but keeps the mount points collected so
            // far; the reader is closed in finally.
            bufferedReader = new BufferedReader(new FileReader("/etc/vold.fstab"));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (readLine.length() > 0 && readLine.charAt(0) != '#') {
                    StringTokenizer stringTokenizer = new StringTokenizer(readLine);
                    if (stringTokenizer.hasMoreTokens() && stringTokenizer.nextToken().equals("dev_mount") && stringTokenizer.hasMoreTokens()) {
                        // Skips the label token.
                        stringTokenizer.nextToken();
                        if (stringTokenizer.hasMoreTokens()) {
                            // The third token is the mount point path by default.
                            String nextToken = stringTokenizer.nextToken();
                            if (stringTokenizer.hasMoreTokens()) {
                                String nextToken2 = stringTokenizer.nextToken();
                                // A fifth token is required, so lines with only four tokens are
                                // ignored.
                                if (stringTokenizer.hasMoreTokens()) {
                                    // If the fourth token is neither "auto" nor an integer, it
                                    // replaces the third as the path. Example: "dev_mount sdcard
                                    // /mnt/sdcard auto /devices/x" keeps /mnt/sdcard, and so does
                                    // the same line with "1" in place of "auto".
                                    if (!nextToken2.equals("auto")) {
                                        try {
                                            Integer.parseInt(nextToken2);
                                        } catch (NumberFormatException e) {
                                            nextToken = nextToken2;
                                        }
                                    }
                                    int length = nextToken.length();
                                    // Drops characters from the end of the last path segment
                                    // until an existing path is found. For example, "/mnt/sdcard2"
                                    // yields "/mnt/sdcard" if only that exists. Only that first
                                    // existing prefix is added.
                                    while (length > 0 && (length == nextToken.length() || nextToken.charAt(length - 1) != '/')) {
                                        // Trimming ends once the cut would leave a trailing slash,
                                        // so the parent directory itself, such as "/mnt/", is
                                        // never added; a path with no existing prefix in its last
                                        // segment adds nothing.
                                        File file = new File(nextToken.substring(0, length));
                                        if (file.exists()) {
                                            StringBuilder append = new StringBuilder().append("Valid mount point: ").append(file);
                                            arrayList.add(new MountPoint(context, file));
                                            break;
                                        }
                                        length--;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e3) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Turns each mount-point path from the mount table into a volume: starting at the path and
     * moving up through its parents, the first directory the mount service reports as "mounted" is
     * added. The walk stops at /mnt, which is never tested, or above the root, and paths that do
     * not exist are skipped. Example: for /mnt/media_rw/sdcard1, that path is tested, then
     * /mnt/media_rw, then the walk stops. Without a mount service every state is "removed", so
     * nothing is added.
     */
    private static ArrayList getMountedVolumes(Context context, String str) {
        ArrayList parseMountFile = parseMountFile(str);
        ArrayList arrayList = new ArrayList();
        Iterator it = parseMountFile.iterator();
        while (it.hasNext()) {
            File file = (File) it.next();
            if (file.exists()) {
                File file2 = file;
                while (file2 != null && !file2.getAbsolutePath().equals("/mnt")) {
                    MountPoint mountPoint = new MountPoint(context, file2);
                    if (mountPoint.getState().equals("mounted")) {
                        String absolutePath = file2.getAbsolutePath();
                        arrayList.add(mountPoint);
                        break;
                    }
                    file2 = file2.getParentFile();
                }
            }
        }
        return arrayList;
    }

    /**
     * Collects the second whitespace-separated field, the mount point, from each line whose device
     * starts with /dev/block/vold or /dev/fuse. For example, "/dev/fuse /storage/emulated/0 fuse
     * rw" gives /storage/emulated/0. A missing file or a read error returns the paths gathered so
     * far.
     */
    private static ArrayList parseMountFile(String str) {
        BufferedReader bufferedReader = null;
        ArrayList arrayList = new ArrayList();
        try {
            bufferedReader = new BufferedReader(new FileReader(str));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (readLine.startsWith("/dev/block/vold") || readLine.startsWith("/dev/fuse")) {
                    StringTokenizer stringTokenizer = new StringTokenizer(readLine);
                    if (stringTokenizer.countTokens() > 1) {
                        try {
                            stringTokenizer.nextToken();
                            arrayList.add(new File(stringTokenizer.nextToken()));
                        } catch (NoSuchElementException e) {
                        }
                    }
                }
            }
        } catch (FileNotFoundException e2) {
        } catch (IOException e3) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e4) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Accepts a volume only when this path is a strict ancestor of its path; a path equal to this
     * one is rejected. The volume is first offered to each existing child recursively, so it lands
     * under the deepest matching ancestor, and only then is it appended here with its parent set.
     * Returns false when the path is not below this node. Existing children are not moved under a
     * newly added node, so the shape of the tree depends on the order of calls.
     */
    public final boolean addChild(MountPoint mountPoint) {
        boolean z = false;
        File parentFile = mountPoint.path.getParentFile();
        boolean z2 = false;
        // Starts from the child's parent, so only strict ancestors match. Example: with this node
        // at /storage and a child at /storage/sdcard1/usb, /storage/sdcard1 is compared first,
        // then /storage matches.
        while (parentFile != null && !z2) {
            z2 = parentFile.equals(this.path);
            parentFile = parentFile.getParentFile();
        }
        if (z2) {
            if (this.children != null) {
                Iterator it = this.children.iterator();
                while (it.hasNext()) {
                    if (((MountPoint) it.next()).addChild(mountPoint)) {
                        return true;
                    }
                }
            }
            if (this.children == null) {
                this.children = new ArrayList();
            }
            mountPoint.parent = this;
            z = this.children.add(mountPoint);
        }
        return z;
    }

    /**
     * Waits on the listener's monitor in 500 ms slices, up to 20000 ms in total (40 slices),
     * waking early if the listener is notified and rechecking stateReceived each time. An
     * interrupt ends the wait early, and the result is whatever stateReceived holds at that point.
     */
    private static boolean waitForUnmount(StorageMountListener storageMountListener) {
        try {
            synchronized (storageMountListener) {
                long j = 0;
                while (!storageMountListener.stateReceived && j < 20000) {
                    storageMountListener.wait(500);
                    j += 500;
                }
            }
        } catch (InterruptedException e) {
        }
        return storageMountListener.stateReceived;
    }

    /**
     * Resolves symbolic links and relative segments so that one volume reached through different
     * paths compares equal; if getCanonicalPath throws IOException, the file is returned
     * unchanged.
     */
    private static File getCanonicalFile(File file) {
        File obj = file;
        try {
            obj = new File(file.getCanonicalPath());
        } catch (IOException e) {
        }
        StringBuilder append = new StringBuilder().append("Got filepath: ").append(file.getPath()).append(" and returned canonical path: ").append(obj);
        return obj;
    }
}
