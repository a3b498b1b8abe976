/*
 * Process-wide singleton that passes update events to a set of EventListeners on the main thread.
 * The first addListener attaches a main-looper Handler to UpdateManager, and removing the last
 * listener detaches it. Between those two calls, messages reach handleMessage, which calls the
 * matching callback on a snapshot of the listeners. currentItem records which listener is being
 * called, so removeListener can drop it during dispatch. tryAcquire and release manage a separate
 * single-owner token. The static post methods send codes to UpdateManager's worker handler.
 */
package com.telteno.ms.updater;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.Iterator;

import app.core.AppDialogEvent;
import app.core.EventListener;
import app.core.UpdateInfo;
import app.core.UpdateManager;

public final class UpdaterManagerClient implements Handler.Callback {
    /**
     * Created eagerly, but its Handler is created in getInstance, under the same monitor the
     * synchronized methods use.
     */
    private static final UpdaterManagerClient instance = new UpdaterManagerClient();
    /**
     * A set, so adding the same listener twice keeps one entry, and the order of calls during
     * dispatch is unspecified.
     */
    private final HashSet<EventListener> listeners = new HashSet<>();
    /**
     * Non-null only during a dispatch loop; removeListener compares against value to tell whether
     * the listener being removed is the one being called.
     */
    private final IterationItem<EventListener> currentItem = new IterationItem<>();
    private Handler handler;
    /**
     * Holder of the token from tryAcquire, or null when nobody holds it.
     */
    private Object owner;

    public static final UpdaterManagerClient getInstance() {
        synchronized(instance) {
            if (instance.handler == null) {
                // The Handler is tied to the main looper, so every listener callback runs on the
                // main thread, with this instance as its callback.
                instance.handler = new Handler(Looper.getMainLooper(), instance);
            }
        }
        return instance;
    }

    private UpdaterManagerClient() {
    }

    public final synchronized int addListener( EventListener l ) {
        // The handler is attached only when the set goes from empty to non-empty, so it is
        // attached at most once however many listeners join.
        if (listeners.size() == 0) {
            UpdateManager.getInstance().attachListener(handler);
        }
        listeners.add(l);

        // Returns UpdateManager's current state so a new listener can sync before its first event.
        return UpdateManager.getInstance().state;
    }

    /**
     * Can be called from inside a callback because the monitor is reentrant. Dispatch walks a copy
     * of the set, so removing keeps the loop free of ConcurrentModificationException. The handler is
     * detached when the last listener leaves.
     */
    public final synchronized int getListenerCount() {
        return listeners.size();
    }

    public final synchronized void removeListener( EventListener l ) {
        // a listener removed while being notified is dropped from the copy being iterated and the set
        if (currentItem.value == l) {
            // The iterator walks the snapshot, so remove() only drops the listener from the copy,
            // and the set itself is updated on the next line.
            if (currentItem.iterator != null)
                currentItem.iterator.remove();
            listeners.remove(l);

            // Clearing both fields makes a second removal of the same listener during the same
            // callback take the plain path.
            currentItem.iterator = null;
            currentItem.value = null;
        } else {
            listeners.remove(l);
        }
        // Runs whenever the set is empty after a removal, including when l was never a member.
        if (listeners.size() == 0) {
            UpdateManager.getInstance().detachListener(handler);
        }
    }

    /**
     * A null source is always refused, and the current owner may acquire again: if A acquires, it
     * gets true; B then gets false; A asking again gets true.
     */
    public final synchronized boolean tryAcquire( Object source ) {
        if (source == null || (owner != null && source != owner))
            return false;

        owner = source;
        return true;
    }

    public final synchronized void release( Object source ) {
        // Only the holder can release; release(B) while A owns the token changes nothing.
        if (owner == source)
            owner = null;
    }

    public static void postStarted() {
        UpdateManager um = UpdateManager.getInstance();
        // Messages go to UpdateManager's worker handler, not to this client's handler.
        Message msg = um.workerHandler.obtainMessage( 502 );
        um.workerHandler.sendMessage( msg );
    }

    public static void postEvent( String status, boolean complete ) {
        UpdateManager um = UpdateManager.getInstance();
        Message msg = um.workerHandler.obtainMessage( 503 );
        // The status string travels in obj, and the complete flag travels in arg1 as 1 or 0.
        msg.obj = status;
        msg.arg1 = complete ? 1 : 0;
        um.workerHandler.sendMessage( msg );
    }

    public static void postStopped() {
        UpdateManager um = UpdateManager.getInstance();
        Message msg = um.workerHandler.obtainMessage( 505 );
        um.workerHandler.sendMessage( msg );
    }

    public static void postCancelled() {
        UpdateManager um = UpdateManager.getInstance();
        Message msg = um.workerHandler.obtainMessage( 506 );
        um.workerHandler.sendMessage( msg );
    }

    /**
     * Codes 502, 503, 505, 506 and 507 go to onStateChanged, onEvent, onProgress, onError and
     * onMessage. Any other code returns false, so Handler falls back to its own handleMessage. A
     * listener added from a callback is first notified on the next event.
     */
    @Override
    public final synchronized boolean handleMessage(Message msg) {
        boolean result = true;

        switch (msg.what) {
            case 502: {
                // Iterating a copy lets callbacks add or remove listeners without disturbing the
                // loop.
                for (Iterator<EventListener> iter = new HashSet<EventListener>(listeners).iterator(); iter.hasNext(); ) {
                    currentItem.iterator = iter;
                    currentItem.value = currentItem.iterator.next();
                    // Skips listeners removed earlier in this same dispatch: with A and B
                    // registered, if A's callback removes B, B is still in the copy but is not
                    // called.
                    if (!listeners.contains(currentItem.value))
                        continue;

                    currentItem.value.onStateChanged(msg.arg1);
                }
                // Reset after the loop so removals outside a dispatch take the plain path in
                // removeListener.
                currentItem.value = null;
                currentItem.iterator = null;
                break;
            }
            case 503: {
                for (Iterator<EventListener> iter = new HashSet<EventListener>(listeners).iterator(); iter.hasNext(); ) {
                    currentItem.iterator = iter;
                    currentItem.value = currentItem.iterator.next();
                    if (!listeners.contains(currentItem.value))
                        continue;

                    // arg1 carries the status and obj the UpdateInfo.
                    currentItem.value.onEvent(msg.arg1, (UpdateInfo) msg.obj);
                }
                currentItem.value = null;
                currentItem.iterator = null;
                break;
            }
            case 505: {
                for (Iterator<EventListener> iter = new HashSet<EventListener>(listeners).iterator(); iter.hasNext(); ) {
                    currentItem.iterator = iter;
                    currentItem.value = currentItem.iterator.next();
                    if (!listeners.contains(currentItem.value))
                        continue;

                    currentItem.value.onProgress(msg.arg1);
                }
                currentItem.value = null;
                currentItem.iterator = null;
                break;
            }
            case 506: {
                for (Iterator<EventListener> iter = new HashSet<EventListener>(listeners).iterator(); iter.hasNext(); ) {
                    currentItem.iterator = iter;
                    currentItem.value = currentItem.iterator.next();
                    if (!listeners.contains(currentItem.value))
                        continue;

                    currentItem.value.onError(msg.arg1);
                }
                currentItem.value = null;
                currentItem.iterator = null;
                break;
            }
            case 507: {
                for (Iterator<EventListener> iter = new HashSet<EventListener>(listeners).iterator(); iter.hasNext(); ) {
                    currentItem.iterator = iter;
                    currentItem.value = currentItem.iterator.next();
                    if (!listeners.contains(currentItem.value))
                        continue;

                    currentItem.value.onMessage((AppDialogEvent) msg.obj);
                }
                currentItem.value = null;
                currentItem.iterator = null;
                break;
            }
            default: {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Holds the snapshot iterator and the element being called, shared by handleMessage and
     * removeListener under the instance monitor.
     */
    private class IterationItem<E> {
        Iterator<E> iterator;
        E value;
        private UpdaterManagerClient owner = UpdaterManagerClient.this;
    }
}
