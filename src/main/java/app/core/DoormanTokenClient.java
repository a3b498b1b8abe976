/*
 * Obtains per-service access tokens from a remote endpoint and caches them by category and
 * service. Each lookup for a service URL, headers or params first compares the clock with the
 * cached halfexpires time. Once that time has passed, fetchTokens posts the configured API list
 * and credentials, records connection statistics and, on success, rebuilds the cache from the
 * response's allowed_apis. The cache lives in tokenCache and is mirrored to settings so it
 * survives restarts. cancel aborts a running request and any retry wait, and reportStats hands the
 * accumulated counters to a ScanStats and zeroes them.
 */
package app.core;

import android.net.Uri;

import com.telteno.browser.AddBookmarkPage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class DoormanTokenClient extends ProbeSource {

    /**
     * Null when the configured string is not a valid URL; fetchTokens still passes it to
     * createRequest.
     */
    private final URL doormanUrl;
    private final RequestFactory httpClient;
    /**
     * Maps category to service to the response's service object, with ttl replaced by absolute
     * expires and halfexpires times in epoch milliseconds.
     */
    private JSONObject tokenCache;
    /**
     * Created on the first refresh and reused; its retry count is reset before and after each
     * fetch, so every lookup starts with the full delays array.
     */
    private RetryBackoff retryState;
    /**
     * Guards cancelled while cancel may run on another thread during a fetch.
     */
    private final Object lock;
    private boolean cancelled;
    private ConnectionHolder connection;
    /**
     * Set by fetchTokens on failures treated as network trouble; getServiceUrl uses it to choose
     * which exception to throw.
     */
    private boolean networkError;
    /**
     * Endpoints whose names and versions make up request_apis in every request body.
     */
    private final ArrayList requestApis;

    /**
     * Response codes of every request since the last reportStats.
     */
    private ArrayList statusCodes;
    private long spareCount;
    private long requestCount;
    private long successCount;
    private long failureCount;
    private long bytesReceived;
    private long bytesSent;
    private long latencyTotal;
    private long queueTime;
    private long idleTime;
    private long pendingCount;

    public DoormanTokenClient(ArrayList<ProbeEndpoint> requestApis) {
        this(UltralightSettings.getInstance(), requestApis);
    }

    private DoormanTokenClient(UltralightSettings settings, ArrayList<ProbeEndpoint> requestApis) {
        this(settings, settings.getString("ULSETT_z25"),
                new RequestFactory(), requestApis);
    }

    /**
     * A malformed URL is swallowed, so construction never fails, and the cache is loaded from
     * settings before the first lookup.
     */
    private DoormanTokenClient(UltralightSettings settings, String serviceUrl,
                               RequestFactory httpClient, ArrayList<ProbeEndpoint> requestApis) {
        super(settings);
        this.retryState = null;
        this.lock = new Object();
        this.cancelled = false;
        this.networkError = false;
        this.statusCodes = new ArrayList();

        this.httpClient = httpClient;
        URL url = null;
        try {
            url = new URL(serviceUrl);
        } catch (MalformedURLException ignored) {
        }
        this.doormanUrl = url;

        loadCache();
        this.requestApis = requestApis;
    }

    /**
     * Falls back to an empty cache when the stored string cannot be read or parsed, so a missing
     * or corrupt entry only forces a fresh fetch.
     */
    private void loadCache() {
        try {
            String cached = settings.getString("ULSETT_z18");
            tokenCache = new JSONObject(cached);
        } catch (CryptoException e) {
            tokenCache = new JSONObject();
        } catch (JSONException e) {
            tokenCache = new JSONObject();
        }
    }

    /**
     * Does nothing until the half-life has passed. The backoff is reset before the fetch so it
     * starts with all retries and no sleeping thread, and reset again afterwards so a later cancel
     * or refresh finds no stale sleeper.
     */
    private void refreshIfExpired(String category, String service) {
        long halfExpires = getHalfExpires(category, service);
        if (System.currentTimeMillis() > halfExpires) {
            if (retryState == null) {
                retryState = new RetryBackoff();
            }
            RetryBackoff before = retryState;
            if (before.sleeper != null) {
                before.sleeper.interrupt();
            }
            before.remainingRetries = before.delays.length;
            before.sleeper = null;
            fetchTokens(retryState);
            RetryBackoff after = retryState;
            if (after.sleeper != null) {
                after.sleeper.interrupt();
            }
            after.remainingRetries = after.delays.length;
            after.sleeper = null;
        }
    }

    /**
     * Returns 0 when the category or service is absent, which makes refreshIfExpired fetch at
     * once. A missing category first reloads whatever was last persisted.
     */
    private long getHalfExpires(String category, String service) {
        if (!tokenCache.has(category)) {
            loadCache();
        }
        try {
            JSONObject serviceObj = tokenCache.getJSONObject(category).getJSONObject(service);
            return serviceObj.getLong("halfexpires");
        } catch (JSONException e) {
            return 0L;
        }
    }

    /**
     * Treats a missing entry or field as expired; otherwise the entry is live until its stored
     * expires time. Example: expires = now + 1000 gives false now and true a second later.
     */
    private boolean isExpired(String category, String service) {
        try {
            JSONObject serviceObj = tokenCache.getJSONObject(category).getJSONObject(service);
            long expires = serviceObj.getLong("expires");
            if (System.currentTimeMillis() < expires) {
                return false;
            }
        } catch (JSONException ignored) {
        }
        return true;
    }

    /**
     * Retrieve service URL for the given category/service.
     * Refreshes the tokens once half of their lifetime has passed.
     */
    @Override
    public final String getServiceUrl(String category, String service)
            throws NetworkException, UnauthorizedException {
        // Clearing the flag here means a cancel stops only the lookup that was running; the next
        // call may fetch again.
        cancelled = false;
        refreshIfExpired(category, service);

        // After a failed refresh, an expired entry throws NetworkException if the last attempt
        // flagged a network error. Otherwise it throws UnauthorizedException, for example after a
        // 403 or a response that lacks this service.
        if (isExpired(category, service)) {
            if (networkError) {
                throw new NetworkException("Network error");
            }
            throw new UnauthorizedException("No service");
        }

        // A live entry without service_url yields an empty string rather than an exception.
        StringBuilder result = new StringBuilder();
        try {
            result.append(tokenCache.getJSONObject(category)
                    .getJSONObject(service)
                    .getString("service_url"));
        } catch (Exception ignored) {
        }
        return result.toString();
    }

    /**
     * Returns request headers for the given category/service.
     */
    @Override
    public final HashMap getHeaders(String category, String service) {
        return readMap(category, service, "headers");
    }

    /**
     * Returns request parameters for the given category/service.
     */
    @Override
    public final HashMap getParams(String category, String service) {
        return readMap(category, service, "params");
    }

    /**
     * Refreshes as the other lookups do but never throws and does not check expires. A missing
     * entry or map gives an empty HashMap.
     */
    private HashMap readMap(String category, String service, String mapField) {
        refreshIfExpired(category, service);
        HashMap<String, String> result = new HashMap<>();
        try {
            JSONObject mapObj = tokenCache.getJSONObject(category)
                    .getJSONObject(service)
                    .getJSONObject(mapField);
            Iterator<String> keys = mapObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = mapObj.getString(key);
                result.put(key, value);
            }
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Runs one request and recurses for each retry, waiting through the shared backoff first. A
     * zero status parses the body into the cache; any other status is handled below.
     */
    private void fetchTokens(RetryBackoff backoff) {
        synchronized (lock) {
            if (cancelled) {
                return;
            }
        }
        // Cleared on every attempt, so only the latest attempt decides which exception
        // getServiceUrl throws.
        networkError = false;
        try {
            if (doormanUrl != null) {
                doormanUrl.getHost();
            }

            String clientName = AddBookmarkPage.ClientInfo.getClientName(AppContextProvider.getContext());

            // Kept in a field rather than a local, so cancel can abort and disconnect it from
            // another thread.
            connection = RequestFactory.createRequest(
                    doormanUrl, 10000, "", null, clientName);

            JSONObject requestBody = buildRequest(clientName);
            String bodyStr = requestBody.toString();

            int status = connection.send(bodyStr, 0);

            // Statistics are recorded for every attempt, retries included, before the status is
            // examined.
            recordResponse();

            // Persists an empty cache, so every lookup finds its entry expired until a later fetch
            // succeeds. Status 104 is retried while not cancelled and retries remain; once they
            // run out, it falls through to the failure handling below.
            if (status == 102) {
                tokenCache = new JSONObject();
                settings.setString("ULSETT_z18", tokenCache.toString());
                return;
            } else if (status == 104 && !cancelled &&
                    backoff.remainingRetries > 0 && backoff.waitForRetry()) {
                fetchTokens(backoff);
                return;
            }

            if (status != 0) {
                failureCount++;

                // 400, 429, every 5xx code and any unlisted code set networkError, and only 5xx
                // codes retry. A 403 counts as a failure but leaves networkError false.
                switch (connection.responseCode) {
                    case 400:
                        networkError = true;
                        return;
                    case 403:
                        return;
                    case 429:
                        networkError = true;
                        return;
                    case 500:
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                    case 505:
                    case 506:
                    case 507:
                    case 508:
                    case 509:
                    case 510:
                    case 511:
                    case 512:
                    case 513:
                    case 514:
                    case 515:
                    case 516:
                    case 517:
                    case 518:
                    case 519:
                    case 520:
                    case 521:
                    case 522:
                    case 523:
                    case 524:
                    case 525:
                    case 526:
                    case 527:
                    case 528:
                    case 529:
                    case 530:
                    case 531:
                    case 532:
                    case 533:
                    case 534:
                    case 535:
                    case 536:
                    case 537:
                    case 538:
                    case 539:
                    case 540:
                    case 541:
                    case 542:
                    case 543:
                    case 544:
                    case 545:
                    case 546:
                    case 547:
                    case 548:
                    case 549:
                    case 550:
                    case 551:
                    case 552:
                    case 553:
                    case 554:
                    case 555:
                    case 556:
                    case 557:
                    case 558:
                    case 559:
                    case 560:
                    case 561:
                    case 562:
                    case 563:
                    case 564:
                    case 565:
                    case 566:
                    case 567:
                    case 568:
                    case 569:
                    case 570:
                    case 571:
                    case 572:
                    case 573:
                    case 574:
                    case 575:
                    case 576:
                    case 577:
                    case 578:
                    case 579:
                    case 580:
                    case 581:
                    case 582:
                    case 583:
                    case 584:
                    case 585:
                    case 586:
                    case 587:
                    case 588:
                    case 589:
                    case 590:
                    case 591:
                    case 592:
                    case 593:
                    case 594:
                    case 595:
                    case 596:
                    case 597:
                    case 598:
                    case 599:
                        networkError = true;
                        if (backoff.remainingRetries > 0 && backoff.waitForRetry()) {
                            fetchTokens(backoff);
                        }
                        return;
                }

                networkError = true;
                return;
            }

            // Only a zero status reaches the parser; a body that fails to parse leaves the old
            // cache in place.
            parseTokens(connection.responseBody.toString());
        } catch (UnknownHostException e) {
            // An unknown host flags a network error here. send turns other I/O failures into status
            // 104, so they never reach this catch.
            networkError = true;
        } catch (IOException e) {
        }
    }

    /**
     * Example: ttl 3600 gives expires = now + 3,600,000 ms and halfexpires = now + 1,800,000 ms.
     * Lookups then refetch after 30 minutes, and getServiceUrl throws after an hour without a
     * successful fetch. Any JSONException leaves tokenCache and the stored copy unchanged and
     * returns false.
     */
    private boolean parseTokens(String responseBody) {
        boolean success = false;
        if (responseBody != null) {
            try {
                JSONObject response = new JSONObject(responseBody);
                JSONObject newCache = new JSONObject();

                JSONObject allowedApis = response.getJSONObject("allowed_apis");
                Iterator<String> apiCategories = allowedApis.keys();
                while (apiCategories.hasNext()) {
                    String categoryKey = apiCategories.next();
                    JSONObject apiCategory = allowedApis.getJSONObject(categoryKey);
                    JSONObject newCategory = new JSONObject();

                    Iterator<String> services = apiCategory.keys();
                    while (services.hasNext()) {
                        String serviceKey = services.next();
                        JSONObject serviceObj = apiCategory.getJSONObject(serviceKey);
                        long ttl = serviceObj.getLong("ttl");
                        long expires = (ttl * 1000) + System.currentTimeMillis();
                        long halfExpires = ((ttl * 1000) / 2) + System.currentTimeMillis();

                        serviceObj.remove("ttl");
                        serviceObj.put("expires", expires);
                        serviceObj.put("halfexpires", halfExpires);
                        newCategory.put(serviceKey, serviceObj);
                    }
                    newCache.put(categoryKey, newCategory);
                }

                // The service objects were edited in place above, so the stored allowed_apis
                // already carries expires and halfexpires instead of ttl and reloads into the same
                // shape.
                settings.setString("ULSETT_z18", allowedApis.toString());
                // Swapped in only after the whole response has parsed, so readers never see a
                // half-built cache.
                tokenCache = newCache;
                return true;
            } catch (JSONException ignored) {
            }
        }
        return success;
    }

    /**
     * request_apis maps each endpoint name to its version, so a later endpoint with a duplicate
     * name replaces the earlier one.
     */
    private JSONObject buildRequest(String clientName) {
        JSONObject result = new JSONObject();
        try {
            JSONObject apiMap = new JSONObject();
            for (Iterator it = requestApis.iterator(); it.hasNext(); ) {
                ProbeEndpoint endpoint = (ProbeEndpoint) it.next();
                JSONObject apiEntry = new JSONObject();
                apiEntry.put("version", endpoint.version);
                apiMap.put(endpoint.name, apiEntry);
            }
            result.put("request_apis", apiMap);

            // Auth type 0 sends username and password_sha1 and type 1 sends domain and id, both
            // read from the same two settings. Any other value throws, is caught below and leaves
            // a body holding only request_apis.
            long authType = settings.getLong("ULSETT_z27");
            JSONObject credentials = new JSONObject();
            if (authType == 0) {
                credentials.put("username", settings.getString("ULSETT_z13"));
                credentials.put("password_sha1", settings.getString("ULSETT_z14"));
            } else if (authType == 1) {
                credentials.put("domain", settings.getString("ULSETT_z13"));
                credentials.put("id", settings.getString("ULSETT_z14"));
            } else {
                throw new JSONException("Could not specify a valid auth type.");
            }
            result.put("credentials", credentials);
            result.put("client_name", clientName);
            result.put("auth_type", authType == 1 ? "license" : "simple");
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Sets the flag under the lock so fetchTokens starts no further attempt. It then aborts and
     * disconnects any current connection under that connection's monitor and interrupts a retry
     * wait.
     */
    @Override
    public final void cancel() {
        synchronized (lock) {
            cancelled = true;
            if (connection != null) {
                synchronized (connection) {
                    connection.aborted = true;
                    if (connection.urlConnection != null) {
                        connection.urlConnection.disconnect();
                    }
                }
            }
            if (retryState != null) {
                if (retryState.sleeper != null) {
                    retryState.sleeper.interrupt();
                }
            }
        }
    }

    /**
     * Clears the cached tokens.
     */
    @Override
    public final void resetTokens() {
        // The next lookup finds no category, reloads this empty copy from settings, gets
        // halfexpires 0 and fetches.
        tokenCache = new JSONObject();
        settings.setString("ULSETT_z18", tokenCache.toString());
    }

    /**
     * failureCount is not updated here; fetchTokens counts failures from the send status.
     */
    private void recordResponse() {
        statusCodes.add(connection.responseCode);
        requestCount++;
        if (connection.successful) {
            successCount++;
        }
        bytesReceived += connection.bytesReceived;
        bytesSent += connection.bytesSent;
        latencyTotal += connection.latency;
        queueTime += connection.queueTime;
        idleTime += connection.idleTime;
    }

    /**
     * Passes the counters to the ScanStats, merging into existing connection stats or creating
     * them. It then zeroes every counter, so the next report covers only later requests.
     */
    public final void reportStats(ScanStats scanStats) {
        ArrayList codes = statusCodes;
        long requests = requestCount;
        long successes = successCount;
        long failures = failureCount;
        long recv = bytesReceived;
        long sent = bytesSent;
        long latency = latencyTotal;
        long idle = idleTime;

        if (scanStats.connectionStats != null) {
            scanStats.connectionStats.update(codes, requests, successes, failures, recv, sent, latency, idle);
        } else {
            scanStats.connectionStats = new ConnectionStats(codes, requests, successes, failures,
                    recv, sent, latency, idle);
        }

        requestCount = 0;
        successCount = 0;
        failureCount = 0;
        statusCodes.clear();
        bytesReceived = 0;
        spareCount = 0;
        bytesSent = 0;
        latencyTotal = 0;
        queueTime = 0;
        idleTime = 0;
        pendingCount = 0;
    }

    /**
     * Appends the parameters to the URL as an encoded query. With first set the query starts
     * with "?", otherwise with "&".
     */
    static void appendQuery(StringBuilder url, java.util.Map params, boolean first) {
        if (params == null) {
            return;
        }
        // Example: {q=a b} with first set appends ?q=a%20b. An empty map appends nothing, not even
        // the leading ?.
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
            java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
            url.append(first ? '?' : '&');
            first = false;
            url.append(Uri.encode(String.valueOf(entry.getKey())))
                    .append('=')
                    .append(Uri.encode(String.valueOf(entry.getValue())));
        }
    }
}
