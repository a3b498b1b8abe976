/*
 * Callable that runs the controller's client.fetch on one URL with a null second argument and
 * returns null, so its Future signals only completion or failure.
 */
package app.core;

import java.net.URL;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLSocketFactory;

final class UrlLoadTask implements Callable<Object> {
    private RemoteRequestController owner;
    private URL url;

    UrlLoadTask(RemoteRequestController remoteRequestController, URL url) {
        this.owner = remoteRequestController;
        this.url = url;
        this.sslFactory = null;
    }

    private SSLSocketFactory sslFactory;

    @Override
    public final Object call() {
        this.owner.client.fetch(this.url, null);
        return null;
    }
}
