/*
 * Gets an access token by POSTing the client credentials as JSON to a fixed URL. The access_token
 * from the reply is stored under accessToken in CosmosPrefs, where SettingsClient reads it.
 * fetchWithRetry repeats the request until a 200 or until RetryPolicy stops, then returns the last
 * status.
 */
package app.core;

import android.content.SharedPreferences;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class TokenFetcher
{
    private final String clientId;
    private final String clientSecret;
    /**
     * Package-visible so that SettingsClient can read the stored token straight from these
     * preferences.
     */
    final CosmosPrefs prefs;
    private final String url;
    
    public TokenFetcher(final String url, final CosmosPrefs prefs, final String clientId, final String clientSecret) {
        super();
        this.url = url;
        this.prefs = prefs;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
    
    public final int fetchWithRetry() {
        final RetryPolicy retryPolicy2 = new RetryPolicy();
        int responseCode;
        do {
            try {
                responseCode = this.requestAccessToken();
            }
            catch (IOException ex) {
                // Only the URL parsing and openConnection ahead of requestAccessToken's try block
                // can throw to here.
                return 400;
            }
        } while (responseCode != 200 && retryPolicy2.shouldRetry());
        return responseCode;
    }
    
    private int requestAccessToken() throws IOException {
        int responseCode = 400;
        final HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(this.url).openConnection();
        final String format = String.format("{\"client_uuid\": \"%1$s\", \"client_password\": \"%2$s\"}", this.clientId, this.clientSecret);
        OutputStreamWriter outputStreamWriter = null;
        try {
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setChunkedStreamingMode(0);
            outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8");
            outputStreamWriter.write(format);
            outputStreamWriter.flush();
            if ((responseCode = httpURLConnection.getResponseCode()) == 200) {
                // If the body is not JSON or lacks access_token, the JSONException skips the save,
                // but responseCode already holds 200 and that is what is returned.
                final String string = new JSONObject(SmsCallBlockFilter.readStream(httpURLConnection.getInputStream())).getString("access_token");
                final SharedPreferences.Editor edit = this.prefs.prefs.edit();
                edit.putString("accessToken", string);
                edit.apply();
            }
            else if (responseCode >= 400) {
                SmsCallBlockFilter.readStream(httpURLConnection.getErrorStream());
            }
        }
        catch (Exception ex) {
            // the last status code read is returned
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
}
