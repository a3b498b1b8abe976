/*
 * Callable that passes its JSON payload to the owning RemoteRequestController's processor when run
 * on an executor, returning null because there is no result.
 */
package app.core;

import java.util.concurrent.Callable;

import org.json.JSONObject;

final class JsonSaveTask implements Callable<Object> {
    private RemoteRequestController owner;
    private JSONObject payload;

    JsonSaveTask(RemoteRequestController requestController, JSONObject jsonObject) {
        this.owner = requestController;
        this.payload = jsonObject;
    }

    @Override
    public final Object call() {
        this.owner.processor.process(this.payload);
        return null;
    }
}
