/*
 * Callable that hands one JSONObject to the controller's client.send when run; it returns null, so
 * its Future signals only completion or failure.
 */
package app.core;

import java.util.concurrent.Callable;

import org.json.JSONObject;

final class JsonSendTask implements Callable<Object> {
    private RemoteRequestController owner;
    private JSONObject json;

    JsonSendTask(RemoteRequestController remoteRequestController, JSONObject jSONObject) {
        this.owner = remoteRequestController;
        this.json = jSONObject;
    }

    @Override
    public final Object call() {
        this.owner.client.send(this.json);
        return null;
    }
}
