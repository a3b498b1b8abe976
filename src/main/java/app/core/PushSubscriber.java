/*
 * Registers a device token by POSTing to baseUrl + "subscribe" with device_token, the previously
 * saved token as old_device_token, platform "GCM" and the device name. The response is handled by
 * PushSubscribeCallback.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteno.ms.push.PushResultCallback;
import com.telteno.ms.push.PushService;

import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;

public final class PushSubscriber
{
    public final String baseUrl;
    public final SharedPreferences prefs;
    private final String deviceName;

    public HttpRequester requester;

    public PushSubscriber( final PushService service, final String baseUrl, final String deviceName )
    {
        if (service == null)
        {
            throw new NullPointerException("context");
        }

        // The preferences file name is the service's package name followed by "FSPushSdkPrefs",
        // and it is shared with the callback through the public prefs field.
        this.prefs = service.getSharedPreferences(service.getPackageName() + "FSPushSdkPrefs", Context.MODE_PRIVATE);
        this.baseUrl = baseUrl;
        this.deviceName = deviceName;
        // Public and reassignable, so another requester can replace it before subscribe is called.
        this.requester = new HttpRequester(new HttpTransport());
    }

    /**
     * A null token throws at once. The saved previous token is sent as an empty string on the
     * first subscription.
     */
    public final void subscribe( final String deviceToken, final PushResultCallback callback )
    {
        if (deviceToken == null)
        {
            throw new NullPointerException("deviceToken");
        }

        final HashMap<String, String> parameters = new HashMap<String, String>();

        parameters.put("device_token", deviceToken);
        parameters.put("old_device_token", prefs.getString("deviceToken", ""));
        parameters.put("platform", "GCM");
        parameters.put("name", this.deviceName);

        final HttpPost request = UrlBuilder.buildPost(UrlBuilder.appendPath(this.baseUrl, "subscribe"), parameters);

        this.requester.execute(request, new PushSubscribeCallback(this, deviceToken, callback));
    }
}
