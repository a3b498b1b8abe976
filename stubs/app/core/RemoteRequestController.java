// Stand-in for the request controller of the vendor's "DataPipeline" analytics SDK (outside code
// that no registry serves). It keeps the JSON payloads that the SDK records (such as the network
// state from NetworkInfoListener), posts them to the collector on its executor and loads URLs.
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

final class RemoteRequestController {
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Processor processor = new Processor();
    final Client client;

    RemoteRequestController(URL collector) {
        client = new Client(collector);
    }

    /** Keeps the recorded payloads until the collector took them. */
    static final class Processor {
        final LinkedList<JSONObject> saved = new LinkedList<>();

        synchronized void process(JSONObject json) {
            saved.add(json);
        }

        synchronized void remove(JSONObject json) {
            saved.remove(json);
        }
    }

    /** Talks to the collector. */
    final class Client {
        private final URL collector;

        Client(URL collector) {
            this.collector = collector;
        }

        /** Posts one payload; a payload the collector took is no longer kept. */
        void send(JSONObject json) {
            if (collector == null) {
                return;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) collector.openConnection();
                try {
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    byte[] body = json.toString().getBytes("UTF-8");
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    if (connection.getResponseCode() < 300) {
                        processor.remove(json);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // kept for the next send
            }
        }

        /** Loads the URL and drops its body. */
        void fetch(URL url, SSLSocketFactory sslFactory) {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (sslFactory != null && connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslFactory);
                }
                try {
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[4096];
                    while (in.read(buffer) != -1) {
                        // drained
                    }
                    in.close();
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // a failed load is dropped
            }
        }
    }

    /** Records the payloads that listeners report and hands them to the executor to be sent. */
    static final class Listener {
        final RemoteRequestController owner;
        final Sender sender = new Sender();

        Listener(RemoteRequestController owner) {
            this.owner = owner;
        }

        final class Sender {
            void send(JSONObject json) {
                owner.processor.process(json);
                owner.executor.submit(new JsonSendTask(owner, json));
            }
        }
    }
}
