package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the support library's LocalBroadcastManager: broadcasts that stay inside the
 * process. Receivers registered here get matching intents on the main thread, after the sender
 * returns.
 */
public final class LocalBroadcastHelper {
    private static final Object lock = new Object();
    private static LocalBroadcastHelper instance;

    private final Context appContext;
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receivers = new HashMap<>();
    private final ArrayList<Pending> pending = new ArrayList<>();
    private final Handler handler;

    private static final class Pending {
        final Intent intent;
        final ArrayList<BroadcastReceiver> targets;

        Pending(Intent intent, ArrayList<BroadcastReceiver> targets) {
            this.intent = intent;
            this.targets = targets;
        }
    }

    public static LocalBroadcastHelper getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LocalBroadcastHelper(context.getApplicationContext());
            }
            return instance;
        }
    }

    private LocalBroadcastHelper(Context context) {
        appContext = context;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                deliverPending();
            }
        };
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            ArrayList<IntentFilter> filters = receivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                receivers.put(receiver, filters);
            }
            filters.add(filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    /** Queues the intent for every receiver whose filter matches; true when there was one. */
    public boolean sendBroadcast(Intent intent) {
        ArrayList<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (receivers) {
            for (java.util.Map.Entry<BroadcastReceiver, ArrayList<IntentFilter>> entry : receivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    int match = filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                            intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastHelper");
                    if (match >= 0) {
                        targets.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        synchronized (pending) {
            pending.add(new Pending(intent, targets));
        }
        handler.sendEmptyMessage(1);
        return true;
    }

    private void deliverPending() {
        while (true) {
            Pending[] batch;
            synchronized (pending) {
                if (pending.isEmpty()) {
                    return;
                }
                batch = pending.toArray(new Pending[0]);
                pending.clear();
            }
            for (Pending item : batch) {
                for (BroadcastReceiver receiver : item.targets) {
                    boolean registered;
                    synchronized (receivers) {
                        registered = receivers.containsKey(receiver);
                    }
                    // A receiver unregistered meanwhile gets nothing.
                    if (registered) {
                        receiver.onReceive(appContext, item.intent);
                    }
                }
            }
        }
    }
}
