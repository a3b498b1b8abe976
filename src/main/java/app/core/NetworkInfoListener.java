/*
 * Turns each network change into a JSON object of the form {"network": {"carrier", "connection"}}.
 * It submits a JsonTask wrapping that object to the executor of the owning
 * RemoteRequestController. The connected flag is not included in the object.
 */
package app.core;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

final class NetworkInfoListener extends NetworkMonitor.Listener {

    final RemoteRequestController.Listener listener;

    NetworkInfoListener(RemoteRequestController.Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onNetworkChanged(boolean connected, String type, String carrier) {
        // Any JSONException while building the object means nothing is submitted for this change.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject networkInfo = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null carrier or type simply
            // leaves that field out.
            networkInfo.put("carrier", carrier);
            networkInfo.put("connection", type);
            jsonObject.put("network", networkInfo);

            ExecutorService executorService = this.listener.owner.executor;
            Callable jsonSaveTask = new JsonTask(this, jsonObject);
            executorService.submit(jsonSaveTask);

        } catch (JSONException ignore) {

        }
    }
}
