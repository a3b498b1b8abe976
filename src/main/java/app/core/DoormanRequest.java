package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a doorman token request: the requested APIs, the credentials (the secret travels as its
 * SHA-1 hex), the client name and the auth type.
 */
public final class DoormanRequest {
    private final String authType;
    private final String clientName;
    private final String user;
    private final String secret;
    private final ArrayList<DoormanService> services;

    public DoormanRequest(String authType, String clientName, String user, String secret, ArrayList<DoormanService> services) {
        this.authType = authType;
        this.clientName = clientName;
        this.user = user;
        this.secret = secret;
        this.services = services;
    }

    String toJson() throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject apis = new JSONObject();
        for (DoormanService service : services) {
            apis.put(service.category, new JSONObject().put("version", service.service));
        }
        result.put("request_apis", apis);
        JSONObject credentials = new JSONObject();
        credentials.put("username", user == null ? "" : user);
        credentials.put("password_sha1", sha1(secret == null ? "" : secret));
        result.put("credentials", credentials);
        result.put("client_name", clientName);
        result.put("auth_type", authType);
        return result.toString();
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
