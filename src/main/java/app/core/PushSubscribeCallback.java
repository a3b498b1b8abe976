/*
 * Completion callback for a subscribe request. On success it first saves the device token under
 * "deviceToken", which the next subscribe sends as old_device_token. It then reads "pns_id" from
 * the JSON response body and passes it on. The token is committed before the body is parsed, so it
 * stays saved even when parsing fails and onError is reported. Request errors are forwarded
 * unchanged.
 */
package app.core;

import android.content.SharedPreferences;

import com.telteno.ms.push.PushResultCallback;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class PushSubscribeCallback implements Callback
{
    private PushSubscriber owner;
    private String deviceToken;
    private PushResultCallback callback;

    PushSubscribeCallback( PushSubscriber owner, String deviceToken, PushResultCallback callback )
    {
        this.owner = owner;
        this.deviceToken = deviceToken;
        this.callback = callback;
    }

    @Override
    public final void onSuccess( Object data )
    {
        HttpResponse response = (HttpResponse) data;

        try
        {
            PushSubscriber owner = this.owner;
            SharedPreferences.Editor editor = owner.prefs.edit();

            editor.putString("deviceToken", this.deviceToken);
            editor.commit();

            // Any failure reading the body or finding "pns_id" goes to the result callback's
            // onError.
            String responseText = EntityUtils.toString(response.getEntity());
            JSONObject json = new JSONObject(responseText);
            String subscriberTag = json.getString("pns_id");

            this.callback.onSuccess(subscriberTag);
        }
        catch (Exception ex)
        {
            this.callback.onError(ex);
        }
    }

    @Override
    public final void onError( Throwable error )
    {
        this.callback.onError(error);
    }
}
