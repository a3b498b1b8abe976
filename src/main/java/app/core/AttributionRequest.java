/*
 * Runs one attribution HTTP POST for an AttributionController on its executor. The body is a JSON
 * object holding the controller's promotionId as a quoted string. A 200 response is read fully and
 * parsed as JSON, and its attribution_id is stored on the controller before message 1 is posted to
 * its handler. Any other status, or any exception, goes to scheduleRetry, which uses the
 * controller's retryCount to choose between a delayed retry and giving up.
 */
package app.core;

import android.os.Handler;

import com.telteno.ms.ui.EulaActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class AttributionRequest implements Runnable {

    private AttributionController owner;

    AttributionRequest(AttributionController controller) {
        owner = controller;
    }

    @Override
    public final void run() {
        // String.valueOf turns a null promotionId into the text "null", which JSONObject.quote
        // then wraps as a JSON string, so the value is always quoted.
        String body = String.format("{\"promotion_id\": %1s}", JSONObject.quote(String.valueOf(owner.promotionId)));
        HttpURLConnection connection = null;
        OutputStreamWriter writer = null;

        try {
            EulaActivity activity = owner.eulaScreen;
            URL url = new URL("https://attribution.example/attr/v1/attributes");
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a Content-Length.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("POST");

            OutputStream outputStream = connection.getOutputStream();
            writer = new OutputStreamWriter(outputStream, "UTF-8");
            writer.write(body);
            writer.flush();

            int statusCode = connection.getResponseCode();
            boolean valid = statusCode == 200;

            if (valid) {
                HttpURLConnection connection2 = connection;
                InputStream inputStream = connection2.getInputStream();
                String response = readStream(inputStream);

                JSONObject json = new JSONObject(response);

                // getString throws JSONException when the key is missing, which the catch below
                // turns into a retry like any other failure.
                owner.attributionId = json.getString("attribution_id");
                String attributionStr = owner.attributionId;

                Handler handler = owner.handler;
                handler.sendEmptyMessage(1);
            } else {
                scheduleRetry();
            }

        } catch (Exception e) {
            scheduleRetry();
        } finally {
            // The connection is disconnected and the writer closed on every path, including after
            // a retry has been scheduled.
            if (connection != null) {
                connection.disconnect();
            }
            PlatformUtils.close(writer);
        }

    }

    /**
     * Example: with retryCount 2, the first two failures each decrement it and post message 2
     * after 100 ms; the third failure finds 0 and posts message 3, ending the lookup.
     */
    private void scheduleRetry() {
        if (owner.retryCount > 0) {
            owner.retryCount--;
            Handler handler = owner.handler;
            handler.sendEmptyMessageDelayed(2, 100L);
        } else {
            Handler handler = owner.handler;
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Appends a newline after every line read, so non-empty text always ends with one; an
     * IOException returns null, and the reader is closed either way.
     */
    private static String readStream(InputStream inputStream) {
        BufferedReader reader = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            String str = stringBuilder.toString();
            return str;
        } catch (IOException e) {
            // A failed read yields null.
        } finally {
            PlatformUtils.close(reader);
        }
        return null;
    }
}
