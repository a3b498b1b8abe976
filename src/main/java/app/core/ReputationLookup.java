package app.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reputation lookup: asks the cloud about the hashes of a scan target, and keeps the answers
 * in the verdict cache so that later scans of the same content need no request.
 */
public final class ReputationLookup {
    /** The verdict cache that the offline step reads. */
    public static final VerdictCache cache = new VerdictCache();

    public final ProbeSource params;
    public boolean cancelled = false;
    public ConnectionHolder connectionHolder;

    public ReputationLookup(ProbeSource params) {
        this.params = params;
    }

    /**
     * The verdicts read during one scan, in front of the persistent cache. clear() starts a scan
     * afresh, so expired or replaced entries are read again.
     */
    public static final class VerdictCache {
        private final HashMap<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

        public synchronized void clear() {
            entries.clear();
        }

        /** The live entry for a hash, or null. */
        public synchronized CacheEntry get(String key) {
            CacheEntry entry = entries.get(key);
            if (entry != null && entry.expiresAt > System.currentTimeMillis()) {
                return entry;
            }
            entries.remove(key);
            Context context = AppContextProvider.getContext();
            if (context == null) {
                return null;
            }
            CacheEntryParser store = CacheEntryParser.getInstance(context);
            store.ensureOpen();
            entry = store.getEntry(key);
            if (entry != null) {
                entries.put(key, entry);
            }
            return entry;
        }

        /** Stores an answer, in memory and in the persistent cache. */
        public synchronized void put(CacheEntry entry) {
            entries.put(entry.key, entry);
            CacheEntryParser store = CacheEntryParser.getInstance(AppContextProvider.getContext());
            store.ensureOpen();
            store.putEntry(entry);
        }
    }

    /** The outcome of one lookup, with the bytes sent and received and the request time. */
    public static final class RequestKind {
        public enum Outcome { STOPPED, SUCCESS, DONE, BUSY, STARTED, SCANNING_ERROR, SERVER_ERROR, CONNECTION_ERROR, AUTH_FAILED, EXPIRED }

        public Outcome outcome;
        public final long sent;
        public final long received;
        public final long total;

        public RequestKind(Outcome outcome, long sent, long received, long total) {
            this.outcome = outcome;
            this.sent = sent;
            this.received = received;
            this.total = total;
        }
    }

    /**
     * Looks up the items that have no final verdict yet. The service answers
     * {"results":[{"sha1","status","name","ttl"}]} with status clean, infected, grayware or
     * unknown; answered items get their status and name, and answers with a ttl are cached. A 202
     * reply means the service is still working on it (STARTED), 429 that it is busy.
     */
    public RequestKind run(ArrayList<ScanItem> items) {
        synchronized (this) {
            if (cancelled) {
                cancelled = false;
                return new RequestKind(RequestKind.Outcome.DONE, 0, 0, 0);
            }
        }
        JSONArray hashes = new JSONArray();
        for (ScanItem item : items) {
            if (item.path != null && item.path.length() > 0 && item.status == CommandRequest.STATUS_UNKNOWN) {
                hashes.put(item.path);
            }
        }
        if (hashes.length() == 0) {
            return new RequestKind(RequestKind.Outcome.SUCCESS, 0, 0, 0);
        }
        String url;
        try {
            url = params.getServiceUrl("scan", "hash");
        } catch (UnauthorizedException e) {
            return new RequestKind(RequestKind.Outcome.EXPIRED, 0, 0, 0);
        } catch (NetworkException e) {
            return new RequestKind(RequestKind.Outcome.AUTH_FAILED, 0, 0, 0);
        }
        ConnectionHolder holder;
        try {
            holder = RequestFactory.createRequest(new URL(url), 30000, "application/json", params.getHeaders("scan", "hash"), null);
        } catch (MalformedURLException e) {
            return new RequestKind(RequestKind.Outcome.SCANNING_ERROR, 0, 0, 0);
        }
        synchronized (this) {
            if (cancelled) {
                cancelled = false;
                return new RequestKind(RequestKind.Outcome.DONE, 0, 0, 0);
            }
            connectionHolder = holder;
        }
        String body;
        try {
            body = new JSONObject().put("hashes", hashes).toString();
        } catch (JSONException e) {
            return new RequestKind(RequestKind.Outcome.SCANNING_ERROR, 0, 0, 0);
        }
        long started = System.currentTimeMillis();
        int status;
        try {
            status = holder.send(body, 0);
        } catch (java.net.UnknownHostException e) {
            status = 104;
        }
        long total = System.currentTimeMillis() - started;
        synchronized (this) {
            connectionHolder = null;
        }
        RequestKind result = new RequestKind(RequestKind.Outcome.SUCCESS, holder.bytesSent, holder.bytesReceived, total);
        if (status == 103) {
            result.outcome = RequestKind.Outcome.DONE;
        } else if (status == 102) {
            params.onUnauthorized();
            result.outcome = RequestKind.Outcome.EXPIRED;
        } else if (status == 104) {
            result.outcome = holder.responseCode == 0 ? RequestKind.Outcome.CONNECTION_ERROR : RequestKind.Outcome.SERVER_ERROR;
        } else if (holder.responseCode == 429) {
            result.outcome = RequestKind.Outcome.BUSY;
        } else if (status != 0) {
            result.outcome = RequestKind.Outcome.SCANNING_ERROR;
        } else if (holder.responseCode == 202) {
            result.outcome = RequestKind.Outcome.STARTED;
        } else if (!applyReply(holder.responseBody.toString(), items)) {
            result.outcome = RequestKind.Outcome.SCANNING_ERROR;
        }
        return result;
    }

    private static boolean applyReply(String reply, ArrayList<ScanItem> items) {
        try {
            JSONArray results = new JSONObject(reply).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject answer = results.getJSONObject(i);
                String sha1 = answer.getString("sha1");
                int code = codeOf(answer.optString("status"));
                String name = answer.optString("name", null);
                long ttl = answer.optLong("ttl", 0L);
                for (ScanItem item : items) {
                    if (sha1.equalsIgnoreCase(item.path)) {
                        item.status = code;
                        item.fileName = name;
                        item.cached = false;
                    }
                }
                if (ttl > 0L && code != CommandRequest.STATUS_UNKNOWN) {
                    cache.put(new CacheEntry(sha1, System.currentTimeMillis() + ttl * 1000L, code, name, 2, null));
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static int codeOf(String status) {
        if ("clean".equals(status)) {
            return CommandRequest.STATUS_CLEAN;
        }
        if ("infected".equals(status)) {
            return CommandRequest.STATUS_INFECTED;
        }
        if ("grayware".equals(status)) {
            return CommandRequest.STATUS_PUA;
        }
        return CommandRequest.STATUS_UNKNOWN;
    }
}
