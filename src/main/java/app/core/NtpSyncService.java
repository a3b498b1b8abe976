/*
 * Android started service that fetches the time from an SNTP server over UDP on request and stores
 * the server's estimated time together with the local elapsed-realtime clock reading. Each start
 * request for the "get_ntp_time" action records its start id under lock. If no sync is running and
 * the network type is Wi-Fi, it launches one worker thread; otherwise it stops the service for
 * that id. The worker sends the request, corrects for network delay, then clears the syncing flag
 * and stops the service under the same lock.
 */
package app.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpSyncService extends Service {

    private final Object lock = new Object();
    /**
     * True while a worker thread runs; checked and set inside lock, so at most one sync thread
     * exists at a time.
     */
    private boolean syncing = false;
    /**
     * Newest start id seen; the worker stops with this rather than its own id so every start
     * received during a sync is covered.
     */
    private int lastStartId = 0;

    public static void sendAction(
        final Context context,
        final String action)
    {
        final Intent intent = new Intent(context, NtpSyncService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final String action = intent.getAction();
        if (action.equals("get_ntp_time")) {
            synchronized(lock) {
                lastStartId = startId;
                if (!isSyncing()) {
                    int networkType = NetworkState.getNetworkType(getApplicationContext());
                    if (networkType == ConnectivityManager.TYPE_WIFI) {
                        setSyncing(true);
                        new NtpSyncThread(startId).start();
                    } else {
                        // Not on Wi-Fi, so no sync is attempted and only this start is released.
                        stopSelf(startId);
                    }
                }
            }
        }

        // If the process dies before stopSelf, the system restarts the service and redelivers the
        // last intent, retrying the sync.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    private synchronized void setSyncing(final boolean b) {
        syncing = b;
    }

    private synchronized boolean isSyncing() {
        return syncing;
    }

    final class NtpSyncThread extends Thread {

        private NtpSyncService service;
        private int startId = 0;
        /**
         * A reply slower than ten seconds throws in receive, ending up in the catch with no time
         * stored.
         */
        private final int timeoutMs = 10 * 1000;
        private final TimeSync settings;
        private NtpTimestampReader parser;

        public NtpSyncThread(final int startId) {
            super();
            service = NtpSyncService.this;
            settings = TimeSync.getInstance(service.getApplicationContext());
            parser = new NtpTimestampReader(settings);
            this.startId = startId;
        }

        @Override
        public final void run() {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                socket.setSoTimeout(timeoutMs);

                // The server comes from the "ntp_server" preference ("host" or "host:port").
                final String server = PreferenceManager.getDefaultSharedPreferences(service)
                        .getString("ntp_server", "ntp.vendor.example");
                final int colon = server.lastIndexOf(':');
                final InetAddress address = InetAddress.getByName(colon < 0 ? server : server.substring(0, colon));
                // For example "host:1234" gives host "host" and port 1234, while a value without a
                // colon uses the default NTP port 123.
                final int port = colon < 0 ? 123 : Integer.parseInt(server.substring(colon + 1));
                final byte[] requestData = new byte[48]; // SNTP
                final DatagramPacket request = new DatagramPacket(requestData, requestData.length, address, port);
                // Evaluates to 27 (0x1B); the other 47 bytes stay zero.
                requestData[0] = (0 << 6) | (3 << 3) | (3 << 0); // no leap warning, NTPv3, client mode

                final long kernelTime1 = SystemClock.elapsedRealtime();
                socket.send(request);

                // The reply overwrites the request buffer, which has the 48-byte SNTP size.
                final DatagramPacket response = new DatagramPacket(requestData, requestData.length);
                socket.receive(response);
                final long kernelTime4 = SystemClock.elapsedRealtime();

                // Offsets 32 and 40 hold the server's receive (T2) and transmit (T3) timestamps in
                // the SNTP packet layout.
                final long timestamp2 = NtpTimestampReader.readNtpTimestamp(requestData, 32);
                final long timestamp3 = NtpTimestampReader.readNtpTimestamp(requestData, 40);

                // Round trip minus server hold time: with T1=1000, T4=1100, T3-T2=20, the delay is
                // 80 and realTime is T3+40.
                final long networkDelay = (kernelTime4 - kernelTime1) - (timestamp3 - timestamp2);
                final long realTime = timestamp3 + networkDelay / 2;
                parser.source.setServerTime(kernelTime4, realTime);
            } catch(Exception e) {
                // request time failed; this sync attempt is skipped
            }
            finally {
                if (socket != null) {
                    socket.close();
                }
            }

            // Because onStartCommand updates lastStartId and tests syncing under this lock, a
            // start arriving before this block is covered by this stopSelf. A start arriving after
            // it sees syncing false and begins a new thread.
            synchronized(service.lock) {
                service.setSyncing(false);
                // The latest start id is used, so requests dropped during this sync do not keep
                // the service running.
                service.stopSelf(service.lastStartId);
            }
        }
    }
}
