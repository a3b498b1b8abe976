/*
 * Queues and runs removal jobs against the job database and reports progress to remote listeners.
 * Each schedule method wraps its arguments in a job with a fresh id, queues it and clears the
 * inherited cancelled flag; onRun then dispatches on the job's getProgress code. Batch jobs go
 * through process, which reports a count, runs removeFromCursor for each matching row and ends
 * with one change broadcast. removeFromCursor tries a plain delete, then a granted document tree,
 * then MediaStore, and reports a status code per file. processing and itemCount are guarded by
 * this object's lock so attachListener can replay the count mid-batch.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class RemovalHandler extends BaseTask {
    /**
     * Every broadcast helper locks this list so beginBroadcast and finishBroadcast pairs from
     * different threads never interleave.
     */
    private final RemoteCallbackList<RemovalListener> listeners;

    /**
     * True only while process runs; attachListener reads it under the same lock.
     */
    private boolean processing = false;
    private int itemCount;

    public RemovalHandler(HandlerContext context, JobDatabase database, RemoteCallbackList listeners) {
        super(context, "RemovalHandler", database);
        this.listeners = listeners;
    }

    /**
     * Ids start at 1, and getAndIncrement gives each job a distinct id even when schedule calls
     * race.
     */
    private AtomicLong nextId = new AtomicLong(1);

    public final long schedulePackageRemoval(String pkgName, boolean forceClear, boolean uninstallUser) {
        // A null package name queues nothing and returns 0.
        if (pkgName == null) return 0;
        Mode task = new PackageRemovalTask(nextId.getAndIncrement(), pkgName, forceClear, uninstallUser);
        jobs.add(task);
        // Cleared under this object's lock, after the job is added to jobs.
        synchronized (this) {
            cancelled = false;
        }
        return task.deadline;
    }

    public final long scheduleFileRemoval(long id, boolean enabled) {
        Mode task = new IdRemovalTask(nextId.getAndIncrement(), id, enabled);
        jobs.add(task);
        synchronized (this) {
            cancelled = false;
        }
        return task.deadline;
    }

    public final long scheduleBatchRemoval(boolean fromCursor, ArrayList keys) {
        Mode task = new BatchRemovalTask(nextId.getAndIncrement(), fromCursor, keys);
        jobs.add(task);
        synchronized (this) {
            cancelled = false;
        }
        return task.deadline;
    }


    @Override
    protected final void onStart(Mode task) {

    }

    @Override
    protected final void onStop(Mode task) {

    }

    /**
     * For a package key, a NameNotFoundException from PackageManager means missing; otherwise the
     * key is a file path, missing when no file exists there.
     */
    private static boolean isMissing(String key, boolean isPkg) {
        if (isPkg) {
            try {
                AppContextProvider.getContext().getPackageManager().getApplicationInfo(key, 0);
                return false;
            } catch (PackageManager.NameNotFoundException x) {
                return true;
            }
        }
        return !new File(key).exists();
    }

    @Override
    protected final void onRun(Mode task) {
        // batch removal
        if (task.getProgress() == 443312) {
            process((BatchRemovalTask) task);
        }
        // single package or path
        if (task.getProgress() == 443311) {
            PackageRemovalTask packageRemoval = (PackageRemovalTask) task;
            String pkg = packageRemoval.packageName;
            // clearData selects how the key is checked: true as an installed package, false as a
            // file path. The job stops unless the key is missing; then clearData updates by name,
            // else launchUninstall deletes by name, else countFor runs.
            if (!isMissing(pkg, packageRemoval.clearData)) return;
            if (packageRemoval.clearData) {
                db.updateByName(pkg);
                return;
            }
            if (packageRemoval.launchUninstall) {
                db.deleteByName(pkg);
                return;
            }
            db.countFor(pkg);
            return;
        }
        // enabled flag update by id
        if (task.getProgress() == 553311) {
            IdRemovalTask fileRemoval = (IdRemovalTask) task;
            db.updateEnabled(fileRemoval.id, fileRemoval.enabled);
        }
    }

    /**
     * Reads the path from column c2, the package from c3 and a flag from c8; a flag of 1 skips
     * file deletion, opens the uninstall screen for the package and reports status 2.
     */
    private void removeFromCursor(Cursor data) {
        String filePath = data.getString(data.getColumnIndex("c2"));
        boolean absent = data.getInt(data.getColumnIndex("c8")) == 1;
        String packageName = data.getString(data.getColumnIndex("c3"));
        if (absent) {
            requestUninstall(packageName);
            notifyFileStatus(filePath, 2);
            return;
        }
        final File file = new File(filePath);
        boolean fileRemoved = false;
        // Try the deletion using  conventional I/O, if applicable
        if (!file.exists()) {
            // A file that is already gone counts as removed.
            fileRemoved = true;
        } else {
            try {
                fileRemoved = file.delete();
            } catch (SecurityException e) {
                fileRemoved = false;
            }
        }

        // From KitKat on, fall back on DocumentFile to try the deletion
        int statusCode = 3;
        // Status 3 is the default failure; it becomes 4 only on Lollipop or later when the direct
        // delete failed and no granted tree reached the file, while on KitKat the same case stays
        // 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!fileRemoved) {
                DocumentFileWrapper doc = findDocumentFile(AppContextProvider.getContext(), file);
                if (doc != null) {
                    fileRemoved = doc.delete();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    statusCode = 4;
                }
            }
        }

        // Try and see if media file can be found
        if (!fileRemoved) {
            // The return value is not used; success is judged by whether the file still exists
            // afterwards.
            deleteMediaFile(AppContextProvider.getContext(), file.getAbsolutePath());
            if (!file.exists()) fileRemoved = true;
        }

        // Return outcome
        if (fileRemoved) {
            // Success records countFor on the path and reports status 1; failure reports the
            // chosen status code.
            db.countFor(filePath);
            notifyFileStatus(filePath, 1);
        } else {
            notifyFileStatus(filePath, statusCode);
        }
    }

    private void process(BatchRemovalTask args) {
        synchronized (this) {
            // Set before counting, so a listener attached during the batch receives the count
            // through attachListener.
            processing = true;
        }
        if (args.useCursor) {
            // With useCursor the ids are fetched in one query; otherwise each key is looked up by
            // name and only its first row is processed.
            Cursor targets = db.queryByIds(args.ids);
            synchronized (this) {
                itemCount = targets.getCount();
            }
            notifyCount(itemCount);

            if (targets.moveToFirst()) {
                do {
                    removeFromCursor(targets);
                }
                while (targets.moveToNext());
            }
            targets.close();
        } else {
            synchronized (this) {
                itemCount = args.ids.size();
            }
            notifyCount(itemCount);
            Iterator iterator = args.ids.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Cursor keySet = db.queryByName(key);
                if (keySet.moveToFirst()) removeFromCursor(keySet);
                keySet.close();
            }
        }
        // One change broadcast follows all items, then processing is cleared.
        notifyAllChanged();
        synchronized (this) {
            processing = false;
        }
    }

    /**
     * Walks each persisted tree grant down the file's path relative to its volume. Returns the
     * first file node reached through every part of the path, or null.
     */
    private static DocumentFileWrapper findDocumentFile(final Context context, final File file) {
        DocumentFileWrapper found = null;
        // path to the storage volume
        String volumePath = StorageVolumes.getVolume(file).getPath();
        try {
            //path to the file
            String actualPath = file.getCanonicalPath();
            //Take relative path
            String path2 = actualPath.substring(volumePath.length() + 1);
            String[] parts = path2.split("\\/");


            final List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
            for (UriPermission permission : permissions) {
                String uriPath = permission.getUri().toString();

                DocumentFileWrapper start = DocumentFileWrapper.fromUri(context, permission.getUri());

                int from = 0;
                // A grant URI ending in the encoded colon covers the whole volume, so the walk
                // starts at the first part. Otherwise the decoded text after the first colon is
                // the granted folder: a DCIM grant matches "DCIM/a.jpg" and sets from to 1, while
                // the added slashes stop it matching "DCIM2/a.jpg".
                if (uriPath.endsWith("%3A")) {
                    from = 0;
                } else {
                    String uriRelativePath = Uri.decode(uriPath.substring(uriPath.indexOf("%3A") + 3));
                    if (!(path2 + "/").startsWith(uriRelativePath + "/")) continue;
                    String[] uiParts = uriRelativePath.split("\\/");
                    from = uiParts.length;
                }

                int i = from;
                // The walk stops at the first missing child; only a walk that reached the file
                // itself gives a node to delete.
                while (i < parts.length) {
                    DocumentFileWrapper next = start.child(parts[i]);
                    if (next == null) {
                        break;
                    } else {
                        start = next;
                    }
                    i = i + 1;
                }

                // i > from demands at least one step below the grant, so a grant naming the file
                // itself is never returned; isEmpty on the node must also be false.
                if (i == parts.length && i > from && !start.isEmpty()) {
                    return start;
                }
            }
        } catch (IOException e) {
            // getCanonicalPath can throw IOException, which ends the search with null.
            return null;
        }
        return found;
    }

    /**
     * Finds or creates the MediaStore row for the path, sets its media type to image, then deletes
     * it; true only when at least one row was deleted, and any exception gives false.
     */
    private static boolean deleteMediaFile(Context context, String path) {
        Uri fileUri = queryMediaUri(context, path);
        if (fileUri == null) {
            return false;
        }
        int deleted = 0;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            contentResolver.update(fileUri, contentValues, null, null);

            deleted = contentResolver.delete(fileUri, null, null);
        } catch (Throwable e) {
            return false;
        }

        return deleted > 0;
    }

    /**
     * Looks the path up in the external Files table: a match gives that row's content URI, no
     * match inserts a row with that _data and returns its URI, and a null cursor leaves the
     * generic external Files URI. A null resolver returns null.
     */
    private static Uri queryMediaUri(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = contentResolver.query(uri, new String[]{"_id", "_data"}, "_data = ? ", new String[]{path}, "_id");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    path.equals(cursor.getString(cursor.getColumnIndex("_data")));
                    uri = MediaStore.Files.getContentUri("external", cursor.getLong(cursor.getColumnIndex("_id")));
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", path);
                    uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                }
            } finally {
                cursor.close();
            }
        }
        return uri;
    }

    private static void requestUninstall(String name) {
        // ACTION_DELETE with a package URI opens the system uninstall screen;
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from an application context,
        // not an Activity.
        Uri target = Uri.fromParts("package", name, null);
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        Intent callIntent = new Intent(Intent.ACTION_DELETE, target).addFlags(flags);
        AppContextProvider.getContext().startActivity(callIntent);
    }

    private void notifyAllChanged() {
        // Locks this and then listeners; the other two helpers lock only listeners.
        synchronized (this) {
            if (listeners == null) {
                return;
            }
            synchronized (listeners) {
                int j = listeners.beginBroadcast();
                // Walks broadcast items from the last down to index 0; a RemoteException from one
                // listener is ignored so the rest are still called.
                while (j > 0) {
                    j--;
                    RemovalListener stub = listeners.getBroadcastItem(j);
                    try {
                        stub.onChanged();
                    } catch (RemoteException e) {
                    }
                }
                listeners.finishBroadcast();
            }
        }
    }

    private void notifyFileStatus(String key, int status) {
        if (listeners == null) {
            return;
        }
        synchronized (listeners) {
            int i = listeners.beginBroadcast();
            while (i > 0) {
                i--;
                RemovalListener l = listeners.getBroadcastItem(i);
                try {
                    l.onFileStatus(key, status);
                } catch (RemoteException e) {
                }
            }
            listeners.finishBroadcast();
        }
    }

    private void notifyCount(int count) {
        if (listeners == null) {
            return;
        }
        synchronized (listeners) {
            int i = listeners.beginBroadcast();
            while (i > 0) {
                i--;
                RemovalListener l = listeners.getBroadcastItem(i);
                try {
                    l.onCount(count);
                } catch (RemoteException e) {
                }
            }
            listeners.finishBroadcast();
        }
    }

    @Override
    protected final void onIdle() {

    }

    /**
     * Sends the current itemCount to the given callback only while a batch is being processed; at
     * other times nothing is called.
     */
    public final synchronized void attachListener(RemovalListener callback) {
        if (processing) {
            try {
                callback.onCount(itemCount);
            } catch (RemoteException e) {
                return;
            }
        }
    }
}
