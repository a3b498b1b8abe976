package app.core;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ufo.Infection;

import java.util.Date;

/**
 * Keeps a job's row in the job table current and tells the registered ScanStatusCallbacks, in the
 * sense the scan screen reads them: onStatus(type) when a job starts, onScanError(total) once its
 * file count is known, onFileStart and onFileDone per file, onInfection per find, onFileResult when
 * the job fails for want of a valid account, and onCountUpdate(scanned, state) when it ends.
 */
public final class ScanReporter {
    private final RemoteCallbackList callbacks;
    public final JobDatabase store;

    public ScanReporter(RemoteCallbackList callbacks, JobDatabase store) {
        this.callbacks = callbacks;
        this.store = store;
    }

    private interface Call {
        void on(ScanStatusCallback callback) throws RemoteException;
    }

    private void broadcast(Call call) {
        if (callbacks == null) {
            return;
        }
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            while (i > 0) {
                i--;
                try {
                    call.on((ScanStatusCallback) callbacks.getBroadcastItem(i));
                } catch (RemoteException e) {
                    // a dead client only misses this event
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /** Events: 1 job started, 2 job ended, 3 file started (job.node), 6 run began. */
    public void reportEvent(int event, final Condition job, int arg) {
        final long id = job.id;
        switch (event) {
        case 1:
            store.saveItem(job);
            final int type = job.getType();
            broadcast(new Call() {
                public void on(ScanStatusCallback callback) throws RemoteException {
                    callback.onStatus(type, id);
                }
            });
            break;
        case 6:
            job.totalFiles = (int) job.count;
            store.saveItem(job);
            final int total = job.totalFiles;
            broadcast(new Call() {
                public void on(ScanStatusCallback callback) throws RemoteException {
                    callback.onScanError(total, id);
                }
            });
            break;
        case 3:
            final String path = job.node;
            broadcast(new Call() {
                public void on(ScanStatusCallback callback) throws RemoteException {
                    callback.onFileStart(path, id);
                }
            });
            break;
        case 2:
            store.saveItem(job);
            // A full scan that ran to its end is the last full scan.
            if (job.getType() == 5 && job.priority == 0) {
                ApplicationSettings.getInstance().setLastFullScanDate(new Date());
            }
            final int scanned = job.currentScanCount;
            final int state = job.state;
            broadcast(new Call() {
                public void on(ScanStatusCallback callback) throws RemoteException {
                    callback.onCountUpdate(scanned, state, id);
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Codes: 100 error, 101 no path, 102 expired, 104 authentication error. The last two end the
     * job, and the scan screen is told.
     */
    public void reportCode(Condition job, final int code) {
        AppLog.LogChannel.log("scan code " + code + " for job " + job.id);
        if (code == 102 || code == 104) {
            final String path = job.node;
            final long id = job.id;
            broadcast(new Call() {
                public void on(ScanStatusCallback callback) throws RemoteException {
                    callback.onFileResult(path, code, id);
                }
            });
        }
    }

    /** One file scanned, whatever the verdict. */
    public void reportResult(AppContextProvider.ScanResult result, Condition job) {
        if (job == null) {
            return;
        }
        job.currentScanCount++;
        store.saveItem(job);
        final String path = job.node;
        final int code = CommandRequest.toCode(result);
        final long id = job.id;
        broadcast(new Call() {
            public void on(ScanStatusCallback callback) throws RemoteException {
                callback.onFileDone(path, code, id);
            }
        });
    }

    /** Stores the infection under the job and tells the callbacks. */
    public void reportInfection(final Infection infection, Condition job) {
        long jobId = job != null ? job.id : -1L;
        // The infection table needs a name.
        if (infection.details == null) {
            CommandRequest.report(infection, null, null, infection.severity != 2);
        }
        infection.lastSeenMillis = System.currentTimeMillis();
        store.insertInfection(infection, jobId);
        if (job != null) {
            job.infectionCount++;
            store.saveItem(job);
        }
        final long id = jobId;
        broadcast(new Call() {
            public void on(ScanStatusCallback callback) throws RemoteException {
                callback.onInfection(infection, id);
            }
        });
    }
}
