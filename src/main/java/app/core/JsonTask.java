/*
 * Wraps the sending of one JSON object through owner.listener.sender as a Callable for an
 * executor; it returns null, and a JSONException propagates out of call().
 */
package app.core;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonTask implements Callable<Object> {
    private NetworkInfoListener owner;
    private JSONObject json;

    JsonTask(NetworkInfoListener o, JSONObject j) {
        this.owner = o;
        this.json = j;
    }

    @Override
    public final Object call() throws JSONException {
        owner.listener.sender.send(json);
        return null;
    }
}
