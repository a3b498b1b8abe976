package app.core;

import android.content.Context;

import com.telteno.ufo.Infection;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tells the cloud about a detection: the file's hash and size and the infection found. Sent only
 * while the metadata privacy setting (ULSETT_a9) allows it; a failed report is dropped.
 */
public final class InfectionReporter {
    private final Context context;
    private final ProbeSource endpoints;

    public InfectionReporter(Context context, ProbeSource endpoints) {
        this.context = context;
        this.endpoints = endpoints;
    }

    /** True when the service took the report. */
    public boolean report(Infection infection, CachedFile target) {
        if (!UltralightSettings.getInstance().getBoolean("ULSETT_a9")) {
            return false;
        }
        if (!NetworkMonitor.getInstance().isOnline(context)) {
            return false;
        }
        try {
            String url = endpoints.getServiceUrl("scan", "report");
            JSONObject body = new JSONObject();
            body.put("sha1", target.readText());
            body.put("file_size", target.getLength());
            body.put("infection_name", infection.details);
            body.put("severity", infection.severity);
            if (infection.packageName != null) {
                body.put("package_name", infection.packageName);
            }
            ConnectionHolder request = RequestFactory.createRequest(new URL(url), 10000, "application/json", endpoints.getHeaders("scan", "report"), null);
            return request.send(body.toString(), 0) == 0;
        } catch (NetworkException e) {
            return false;
        } catch (UnauthorizedException e) {
            return false;
        } catch (JSONException e) {
            return false;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
