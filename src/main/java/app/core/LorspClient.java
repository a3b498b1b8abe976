/*
 * Answers URL verdict queries for a bound remote service. A fresh cached verdict is used when
 * there is one; otherwise a lookup service is asked, with its endpoint, key and headers taken from
 * a separately fetched doorman config. startScan only posts a message to a private handler thread,
 * and handleMessage runs both the doorman fetch (message 1) and the lookup (message 2) there, one
 * at a time, over the shared state, retry and refresh fields. Verdicts are cached in table t1
 * under the MD5 of the normalized URL. The buffer, hash and path scan methods do no work.
 */
package app.core;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telteno.spapi.OrspNrsTuple;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public final class LorspClient extends OrspService.OrspServiceStub implements Handler.Callback {
    String serverUrl;
    final Handler handler;
    private LoginService context;
    /**
     * Set to stateFetching while a fetch runs, stateReady on success and stateFailed once retries
     * run out; a lookup is refused in stateFailed or while doormanClient is null.
     */
    private int state;
    private final int stateIdle;
    private final int stateFetching;
    private final int stateReady;
    private final int stateFailed;
    /**
     * Elapsed-realtime deadline in ms after which a lookup queues a doorman refresh; 0, which
     * disables the check, until the first successful fetch.
     */
    private long nextRefreshAt;
    /**
     * Decremented on each failed fetch; reset to maxRetries on success and when a lookup finds the
     * doorman unusable.
     */
    private int retriesLeft;
    private final int stateFetchingCode;
    private final int stateReadyCode;
    private final int maxRetries;
    private DoormanConfig doormanClient;
    private final String deviceId;
    /**
     * Rules JSON read by QueryResolver.evaluateRules; null makes every fresh verdict 0.
     */
    private String token;
    String appName;
    String appVersion;

    @Override
    public final int scanBuffer(byte[] buffer, int offset, int size, int id, OrspCallback2 callback) {
        return 6;
    }

    @Override
    public final long getFileSize(String token) {
        this.token = token;

        NrsCacheDatabase mDB = NrsCacheDatabase.getInstance(context);
        SQLiteDatabase db = mDB.helper.getWritableDatabase();
        // Clears cached actions that were derived from the previous token's rules.
        db.delete("t1", null, null);
        return 0;
    }

    @Override
    public final void setTimeoutMillis(long l) {
        // With the token gone, later verdicts fall back to 0, so cached actions are cleared as
        // well.
        token = null;
        NrsCacheDatabase mDB = NrsCacheDatabase.getInstance(context);
        SQLiteDatabase db = mDB.helper.getWritableDatabase();
        db.delete("t1", null, null);
    }

    @Override
    public final int startScan(long id, String query, int i1, boolean flag, OrspNrsCallback callback) {
        // Returns at once; the verdict or error reaches callback later from the handler thread.
        // The id and the other arguments are not read.
        handler.sendMessage(handler.obtainMessage(2, new QueryResolver(query, callback)));
        return 0;
    }

    @Override
    public final String getDetectionName(String name) {
        return name;
    }

    @Override
    public final int scanHashesWithName(byte[] hashes, byte[] md5, String id1, String id2, OrspScanCallback callback) {
        return 6;
    }

    @Override
    public final int scanHashes(byte[] hashes1, byte[] hashes2, OrspScanCallback callback) {
        return 6;
    }

    @Override
    public final int scanPath(String path, OrspScanCallback callback) {
        return 6;
    }

    @Override
    public final long getTimestamp() {
        return 0;
    }

    @Override
    public final String getEngineName() {
        return null;
    }

    @Override
    public final int queryStatus(int flags) {
        NrsCacheDatabase mDB = NrsCacheDatabase.getInstance(context);
        SQLiteDatabase db = mDB.helper.getWritableDatabase();
        db.delete("t1", null, null);
        return 0;
    }

    @Override
    public final String getEngineVersion() {
        return ".";
    }

    @Override
    public final boolean handleMessage(Message message) {
        int what = message.what;
        if (message.what == 1) {
            state = stateFetching;
            // fetch the doorman
            ArrayList expectedClients = new ArrayList();
            expectedClients.add(new DoormanService("lorsp", "ur"));

            DoormanRequest
                    doormanRequest =
                    new DoormanRequest("simple", "lorsp-android", appName, appVersion, expectedClients);
            DoormanQuery doormanQuery = new DoormanQuery(serverUrl, deviceId, doormanRequest);
            // Each attempt overwrites doormanClient, so an attempt that returns null leaves
            // lookups without a config until a later attempt succeeds.
            doormanClient = doormanQuery.execute();

            if (doormanClient != null && doormanQuery.status == stateFetchingCode) {
                state = stateReady;

                retriesLeft = maxRetries;
                long updateTime = doormanClient.getUpdateInterval("lorsp", "ur");

                // The interval is in seconds and floored at 60, and the refresh is due at half of
                // it: 600 gives a deadline 300000 ms ahead, and 20 is raised to 60, giving 30000
                // ms.
                if (updateTime < 60)
                    updateTime = 60;

                nextRefreshAt = SystemClock.elapsedRealtime() + updateTime * 1000 / 2;
            } else {
                // With maxRetries 4, failures retry after 1000, 2000, 3000 and 4000 ms as
                // retriesLeft falls to 3, 2, 1 and 0. A fifth failure makes it -1 and sets
                // stateFailed with no retry.
                --retriesLeft;
                if (retriesLeft >= 0) {
                    //then new message with a delay growing by one second per attempt
                    handler.sendMessageDelayed(handler.obtainMessage(stateFetching),
                            1000 * (maxRetries - retriesLeft));
                } else
                    state = stateFailed;
            }

            return true;
        }
        if (message.what == 2) {



            // The refresh is only queued, so it runs after this message and this lookup still uses
            // the current doormanClient. The hasMessages check prevents duplicate queued fetches.
            if (nextRefreshAt != 0 && nextRefreshAt < SystemClock.elapsedRealtime())
                if (!handler.hasMessages(stateFetching)) {
                    handler.sendEmptyMessage(stateFetching);
                }

            QueryResolver query = (QueryResolver) message.obj;
            // Normalizing drops user info, query and fragment, so URLs that differ only in those
            // share one cache entry, and the lookup sends the normalized form. An unparseable URL
            // gets no callback reply.
            URI
                    uri = toUri(query.query);
            if (uri == null)
                return true;

            String uriString = uri.toString();

            if (TextUtils.isEmpty(uriString))
                return true;

            String domain = uri.getHost();
            String urlHash = HashUtil.md5Hex(uriString);

            NrsCacheDatabase dbConn = NrsCacheDatabase.getInstance(context);

            NrsCacheEntry cachedQuery = dbConn.helper.find(urlHash);
            // expiresOn 0 never expires. A hit replies with flag 2 and the cached action, with no
            // categories and no response text.
            if (cachedQuery != null && (cachedQuery.expiresOn == 0 || System.currentTimeMillis() <= cachedQuery.expiresOn)) {
                OrspNrsTuple nrsResult = new OrspNrsTuple();
                nrsResult.flags |= 2;
                nrsResult.action = cachedQuery.action;
                nrsResult.domain = domain;
                try {
                    query.callback.QueryNrsResponseReceived(nrsResult, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            else if (state != stateFailed && doormanClient != null) {
// need to do a query
                Map params = doormanClient.getSettings("lorsp", "ur", "params");
                // Runs synchronously on the handler thread, so queued queries wait behind it.
                NrsUrlQuery
                        q =
                        new NrsUrlQuery((String) params.get("apikey"),
                                doormanClient.getUrl("lorsp", "ur"), uriString, deviceId,
                                doormanClient.getSettings("lorsp", "ur", "headers"));
                String response = q.execute();
                // Status 1 is the only success. resolveQuery replies to the callback itself and
                // returns null for an empty or malformed body, which leaves nothing to cache.
                if (q.status == 1) {
// save the entry in cache
                    NrsCacheEntry
                            entry =
                            query.resolveQuery(domain, urlHash, response, token);
                    if (entry != null) {
                        NrsCacheDatabase.Helper helper = dbConn.helper;
                        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                        // cache full: drop expired entries first, then trim the excess
                        if (helper.find(entry.urlHash) == null
                                && (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "t1") >= NrsCacheDatabase.Helper.MAX_ENTRIES) {
                            DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "t1");
                            try {
                                // Removes rows whose c3 is above 0 and earlier than now; rows with
                                // c3 0 never expire and stay.
                                writableDatabase.execSQL("DELETE from t1 WHERE c3>0 AND c3 < "
                                        + System.currentTimeMillis());
                            } catch (SQLException e) {
                                e.getMessage();
                            }
                            DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "t1");
                            int count = (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "t1");
                            if (count >= NrsCacheDatabase.Helper.MAX_ENTRIES) {
                                // Asks to remove count minus MAX_ENTRIES plus MAX_ENTRIES/10 rows,
                                // which targets nine tenths of the limit; at exactly MAX_ENTRIES
                                // rows that is MAX_ENTRIES/10. Any rows still above that target
                                // after the recount go to the other deleteEntries mode.
                                helper.deleteEntries(count - NrsCacheDatabase.Helper.MAX_ENTRIES
                                        + NrsCacheDatabase.Helper.MAX_ENTRIES / 10, false);
                                int excess = (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "t1")
                                        - NrsCacheDatabase.Helper.MAX_ENTRIES + NrsCacheDatabase.Helper.MAX_ENTRIES / 10;
                                if (excess > 0) {
                                    helper.deleteEntries(excess, true);
                                }
                            }
                        }
                        // c1 holds the hash that find matches, c2 the action and c3 the expiry in
                        // epoch ms.
                        ContentValues values = new ContentValues();
                        values.put("c1", entry.urlHash);
                        values.put("c2", Integer.valueOf(entry.action));
                        values.put("c3", Long.valueOf(entry.expiresOn));
                        writableDatabase.insert("t1", null, values);
                    }
                } else {
                    // Status 4 also queues a doorman refresh if none is pending. Every status
                    // other than 1 reports the raw response as an error.
                    if (q.status == 4)
                        if (!handler.hasMessages(stateFetching))
                            handler.sendEmptyMessage(stateFetching);
                    query.reportResponse(response);
                }
            } else {
                // Reached when the doorman failed for good or was never fetched. The constructor
                // posts no message 1, so the first uncached lookup lands here and starts the fetch
                // with a full set of retries.
                query.reportResponse("doorman not ok");
                retriesLeft = maxRetries;
                handler.sendEmptyMessage(stateFetching);
            }

            return true;
        }

        return false;
    }

    /**
     * Keeps only scheme, host, port and path; the multi-argument URI constructor quotes illegal
     * characters, and either parse failure gives null.
     */
    private static URI toUri(String uri) {
        try {
            URL url = new URL(uri);
            return new URI(url.getProtocol(), null, url.getHost(), url.getPort(),
                    url.getPath(), null, null);
        } catch (MalformedURLException e) {
            return null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public LorspClient(LoginService context) {
        stateIdle = 0;

        stateFetching = 1;
        stateReady = 2;
        state = stateIdle;
        stateFailed = 3;
        stateFetchingCode = 1;
        stateReadyCode = 2;
        maxRetries = 4;
        retriesLeft = maxRetries;
        token = "";
        deviceId = SecureTableProvider.getUserAgent(context);
        // A dedicated looper thread, so fetches, lookups and cache writes never block the binder
        // caller.
        HandlerThread handlerThread = new HandlerThread("Lorsp client");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        this.context = context;
    }
}
