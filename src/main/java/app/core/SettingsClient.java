/*
 * Talks to a settings service over HTTP, using a bearer access token that TokenFetcher keeps in
 * shared preferences. uploadPnsId sends a push id by PATCH to the node path, and fetchSettings
 * GETs the merged settings view. Each first fetches a token when none is stored, retries under a
 * RetryPolicy and refetches the token once per attempt on a 401. Successful responses save state
 * in CosmosPrefs: the last sent push id, and the ETag used for conditional requests. Both public
 * methods return an HTTP status, with 400 also standing for local exceptions.
 */
package app.core;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.telteno.ms.cosmos.CosmosSettingsHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class SettingsClient
{
    private final String baseUrl;
    private final CosmosPrefs prefs;
    private final TokenFetcher tokenFetcher;
    
    public SettingsClient(final String baseUrl, final CosmosPrefs prefs, final TokenFetcher tokenFetcher) {
        super();
        this.baseUrl = baseUrl;
        this.prefs = prefs;
        this.tokenFetcher = tokenFetcher;
    }
    
    /**
     * Returns 304 with no network call when s equals the stored pnsId, which is only saved after a
     * 204. Otherwise the loop ends on 204 or when the retry policy gives up, returning the last
     * status.
     */
    public final int uploadPnsId(final String s) {
        int responseCode = 200;
        if (s.equals(this.prefs.prefs.getString("pnsId", ""))) {
            return 304;
        }
        // An empty stored token means none has been fetched yet. If that fetch fails, its status
        // is returned and nothing is sent.
        if (TextUtils.isEmpty(this.tokenFetcher.prefs.prefs.getString("accessToken", ""))) {
            responseCode = this.tokenFetcher.fetchWithRetry();
        }
        if (200 != responseCode) {
            return responseCode;
        }
        // Each call gets its own RetryPolicy instance, so retry state is not shared between calls.
        final RetryPolicy retryPolicy2 = new RetryPolicy();
        do {
            try {
                responseCode = this.sendPnsId(s);
                if (401 == responseCode) {
                    // token rejected: fetch a new one and send once more
                    if (200 != this.tokenFetcher.fetchWithRetry()) {
                        // The 401 from the send is returned here, not the status of the failed
                        // token fetch.
                        return responseCode;
                    }
                    responseCode = this.sendPnsId(s);
                }
            }
            catch (IOException ex) {
                // Only the URL building and openConnection ahead of sendPnsId's own try block can
                // throw to here, because sendPnsId maps failures inside that block to 400.
                return 400;
            }
        } while (responseCode != 204 && retryPolicy2.shouldRetry());
        return responseCode;
    }
    
    /**
     * Both 200 (new settings delivered to the handler) and 304 (unchanged since the stored ETag)
     * end the loop as success. Any other status is retried while the policy allows.
     */
    public final int fetchSettings(final CosmosSettingsHandler cosmosSettingsHandler) {
        int responseCode = 200;
        if (TextUtils.isEmpty(this.tokenFetcher.prefs.prefs.getString("accessToken", ""))) {
            responseCode = this.tokenFetcher.fetchWithRetry();
        }
        if (200 != responseCode) {
            return responseCode;
        }
        final RetryPolicy retryPolicy2 = new RetryPolicy();
        do {
            try {
                responseCode = this.requestSettings(cosmosSettingsHandler);
                if (401 == responseCode) {
                    // token rejected: fetch a new one and request once more
                    if (200 != this.tokenFetcher.fetchWithRetry()) {
                        return responseCode;
                    }
                    responseCode = this.requestSettings(cosmosSettingsHandler);
                }
            }
            catch (IOException ex) {
                return 400;
            }
        } while (responseCode != 200 && responseCode != 304 && retryPolicy2.shouldRetry());
        return responseCode;
    }
    
    /**
     * Sends the body {"pns_id": "<s>"} as UTF-8 JSON with chunked streaming.
     */
    private int sendPnsId(final String s) throws IOException {
        final HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(Uri.parse(this.baseUrl).buildUpon().appendPath("node").build().toString()).openConnection();
        final String format = String.format("{\"pns_id\": \"%1s\"}", s);
        OutputStreamWriter outputStreamWriter = null;
        int responseCode = 400;
        try {
            // The token is read from preferences at send time, so a token refreshed in uploadPnsId
            // after a 401 is used by the repeated send.
            httpURLConnection.setRequestProperty("Authorization", "Bearer " + this.tokenFetcher.prefs.prefs.getString("accessToken", ""));
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setChunkedStreamingMode(0);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestMethod("PATCH");
            outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8");
            outputStreamWriter.write(format);
            outputStreamWriter.flush();
            // Only a 204 stores s as pnsId, which lets uploadPnsId skip a later upload of the same
            // id.
            if ((responseCode = httpURLConnection.getResponseCode()) == 204) {
                final SharedPreferences.Editor edit = this.prefs.prefs.edit();
                edit.putString("pnsId", s);
                edit.apply();
            }
        }
        catch (Exception ex) {
            responseCode = 400;
        }
        finally {
            httpURLConnection.disconnect();
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                }
                catch (IOException ex2) {
                }
            }
        }
        return responseCode;
    }
    
    /**
     * Builds the settings path with view=merged on baseUrl; for example, a base ending in /v1
     * gives /v1/settings?view=merged.
     */
    private int requestSettings(final CosmosSettingsHandler cosmosSettingsHandler) throws IOException {
        final Uri.Builder appendPath = Uri.parse(this.baseUrl).buildUpon().appendPath("settings");
        appendPath.appendQueryParameter("view", "merged");
        final HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(appendPath.build().toString()).openConnection();
        int responseCode = 400;
        try {
            httpURLConnection.setRequestProperty("Authorization", "Bearer " + this.tokenFetcher.prefs.prefs.getString("accessToken", ""));
            final String string = this.prefs.prefs.getString("etag", "");
            // With a stored ETag the request is conditional, so an unchanged server state answers
            // 304 and the handler is not called.
            if (!TextUtils.isEmpty(string)) {
                httpURLConnection.setRequestProperty("If-None-Match", string);
            }
            // On 200 the body's "data" object goes to the handler before the new ETag is saved. If
            // parsing or the handler throws, the old ETag stays and the method returns 400.
            if ((responseCode = httpURLConnection.getResponseCode()) == 200) {
                final String s = SmsCallBlockFilter.readStream(httpURLConnection.getInputStream());
                cosmosSettingsHandler.onJsonReceived(new JSONObject(s).getJSONObject("data"));
                final String headerField = httpURLConnection.getHeaderField("ETag");
                final SharedPreferences.Editor edit = this.prefs.prefs.edit();
                edit.putString("etag", headerField);
                edit.apply();
            }
            else if (responseCode >= 400) {
                // The error body is read and discarded; only the status code reaches the caller.
                SmsCallBlockFilter.readStream(httpURLConnection.getErrorStream());
            }
        }
        catch (Exception ex) {
            return 400;
        }
        finally {
            httpURLConnection.disconnect();
        }
        return responseCode;
    }
}
