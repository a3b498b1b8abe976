/*
 * Builds the target URL and the URL-encoded request parameters for each kind of update-server
 * message. getUrl picks an address per message type from the product property table when it is
 * set, otherwise from the stored update information or a preference with a built-in default.
 * getParameters assembles a key/value table per type, delegating activation and update messages to
 * buildParameters, and always passes the result through encodeParameters. Shared state is the
 * context plus the fields m_avsIdCode, m_productProperties and m_apiVersion, which are read here
 * but never assigned after construction, so they hold whatever the caller set beforehand.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Locale;

public final class UpdateRequestBuilder {

    /**
     * Application context
     */
    public Context m_context = null;

    /**
     * Hydra version
     */
    private String m_hydraVersion = "";

    /**
     * AVS ID code
     */
    String m_avsIdCode = null;

    /**
     * Hashtable of product properties
     */
    Hashtable<String, String> m_productProperties = null;

    /**
     * API version
     */
    String m_apiVersion = "";

    /**
     * Constructs the update request builder
     *
     * @param context application context
     */
    public UpdateRequestBuilder(Context context) {
        // The context is used for every stored-information lookup, the IMEI and IMSI queries, the
        // default shared preferences and the version name.
        m_context = context;
    }

    /**
     * Returns the URL for the specified message type
     *
     * @param messageType message type
     * @return server URL to connect to
     */
    public final String getUrl(MmtMessageType messageType) {
        // Message types without a case below leave this builder empty, so getUrl returns "" for
        // them.
        StringBuilder url = new StringBuilder("");

        switch (messageType) {
            case mmtActivate: // fall-through
            case mmtLongKeyActivate: // fall-through
            case mmtUpdate: // fall-through
            case mmtActivateKeyAccept: // fall-through
            case mmtUpdateKeyAccept: // fall-through
                String server = null;

                // Activation messages skip both lookups, so server stays null and they always use
                // the preference or default address; key-accept and update messages try the
                // acceptance property first, then stored info value 18.
                if (messageType != MmtMessageType.mmtActivate && messageType != MmtMessageType.mmtLongKeyActivate) {
                    if (m_productProperties != null) {
                        server = m_productProperties.get("avupdate_product_license_information_acceptance");
                    }

                    if (server == null || server.length() == 0) { // fall-back
                        server = FsmsUpdateInformation.getInstance(m_context).getInfoXmlValue(18);
                    }
                }

                if (server != null && server.length() > 0) {
                    // A configured server may omit the port, so it is normalized to carry ":443"
                    // before use.
                    server = normalizeUrl(server);

                    url.append(server);
                } else {
                    // use the default server as fall-back; the setting "mmt_server_url" of the
                    // default preferences replaces it
                    StringBuilder defaultServer = new StringBuilder("https://");
                    // The default is only used when the "mmt_server_url" preference is absent; a
                    // preferred value is appended as stored, without normalizeUrl.
                    defaultServer.append("update.vendor.example");
                    defaultServer.append(":");
                    this.m_context.getResources();
                    defaultServer.append(Integer.valueOf(443).toString());
                    defaultServer.append("/");
                    defaultServer.append("avs-web/AVS");
                    url.append(android.preference.PreferenceManager.getDefaultSharedPreferences(m_context)
                            .getString("mmt_server_url", defaultServer.toString()));
                }

                break;
            case mmtSoftwareDownload:
                // Unlike the other property lookups, software download and promotion URLs come
                // straight from the property table with no stored-info alternative.
                url.append(m_productProperties.get("avupdate_product_software_filename"));

                break;
            case mmtPromotionMessage:
                url.append(m_productProperties.get("avupdate_services_promotionmessaging_url"));

                break;
            case mmtAntitheftResponseMessage:
                String url2 = null;
                if (m_productProperties != null) {
                    url2 = m_productProperties.get("avupdate_services_anti-theft_response_responseurl");
                }
                // The stored info value 26 replaces the property when the table is null or the
                // property is missing or empty.
                if (url2 == null || url2.length() == 0) {
                    url2 = FsmsUpdateInformation.getInstance(m_context).getInfoXmlValue(26);
                }

                url.append(url2);
                break;
            case mmtRemoteSettingsDownload:
                url.append(FsmsUpdateInformation.getInstance(m_context).getProductName());
                break;
            case mmtRemoteSettingsResponse:
                url.append(FsmsUpdateInformation.getInstance(m_context).getProductCode());
                break;
            case mmtSendGoogleCloudClientId:
                url.append(FsmsUpdateInformation.getInstance(m_context).getSupportUrl());
                break;
            case mmtAntitheftReset:
                // The choice depends only on whether the table exists, not on whether it contains
                // the reset key.
                if (m_productProperties == null) {
                    url.append(FsmsUpdateInformation.getInstance(m_context).getInfoXmlValue(32));
                } else {
                    url.append(m_productProperties.get("avupdate_services_anti-theft_response_reseturl"));
                }
                break;
        }

        return url.toString();
    }

    /**
     * Returns update request parameters for the specified message type in
     * a Hashtable.
     *
     * @param messageType message type
     * @return Hashtable of parameters
     */
    public final Hashtable<String, String> getParameters(MmtMessageType messageType) {
        // Stays null for types not handled below, including mmtSendGoogleCloudClientId.
        Hashtable<String, String> content = null;
        String email = null;

        switch (messageType) {
            case mmtActivate: // fall-through
            case mmtLongKeyActivate: // fall-through
            case mmtUpdate:
                content = buildParameters(messageType);

                break;
            case mmtActivateKeyAccept: // fall-through
            case mmtUpdateKeyAccept:
                content = new Hashtable<String, String>();
                content.put("PLATFORM", getPlatform());

                email = FsmsUpdateInformation.getInstance(m_context).getSupportEmail();

                // KEY mirrors buildParameters: empty for the activation accept, the support email
                // for the update accept.
                switch (messageType) {
                    case mmtActivateKeyAccept:
                        content.put("KEY", "");
                        break;
                    case mmtUpdateKeyAccept:
                        content.put("KEY", email);
                        break;
                }

                content.put("NEW_KEY", m_productProperties.get("avupdate_product_license_information_key"));

                String imei = PlatformUtils.getImei(m_context);

                // Here a missing IMEI is sent as an empty value, whereas the software download
                // case omits the IMEI parameter entirely.
                if (imei == null) {
                    imei = "";
                }

                content.put("IMEI", imei);
                break;
            case mmtSoftwareDownload:
                content = new Hashtable<String, String>();
                content.put("PLATFORM", getPlatform());

                content.put("KEY", FsmsUpdateInformation.getInstance(m_context).getSupportEmail());

                String imeiSw = PlatformUtils.getImei(m_context);

                if (imeiSw != null) {
                    content.put("IMEI", imeiSw);
                }
                break;
            case mmtPromotionMessage:
                content = new Hashtable<String, String>();

                content.put("AVS_ID_CODE", FsmsUpdateInformation.getInstance(m_context).getActivationId());
                content.put("API_VERSION", m_apiVersion);

                String lang = "en";

                // Locale.toString gives forms such as "en_US"; "en" is kept only if that call
                // yields null.
                if (Locale.getDefault().toString() != null) {
                    lang = Locale.getDefault().toString();
                }

                content.put("DEV_LANG", lang);
                content.put("AV_LANG", lang);
                break;
            case mmtRemoteSettingsDownload:
                content = new Hashtable<String, String>();
                FsmsUpdateInformation fmsUpdateI = FsmsUpdateInformation.getInstance(m_context);
                content.put("KEY", fmsUpdateI.getSupportEmail());
                content.put("FILE_ID", fmsUpdateI.getStoreUrl());
                break;
            case mmtSendGoogleCloudClientId:
                break;
        }

        // Every value is URL-encoded before it is returned, so callers receive transport-ready
        // values.
        return encodeParameters(content);
    }

    /**
     * URL-encodes parameter values with UTF-8.
     *
     * @param tableData data to encode
     * @return encoded map of params
     */
    public static Hashtable<String, String> encodeParameters(Hashtable<String, String> tableData) {
        // Hashtable holds no null values, so every value passed to URLEncoder.encode is non-null;
        // for example "a b&c" becomes "a+b%26c".
        try {
            Hashtable<String, String> encodedParams = new Hashtable<String, String>();

            for (String key : tableData.keySet()) {
                String encodedValue = URLEncoder.encode(tableData.get(key), "UTF-8");

                encodedParams.put(key, encodedValue);
            }

            return encodedParams;
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this branch is not reached in practice;
            // rethrow lets the checked exception escape unchanged.
            throw rethrow(e);
        }
    }

    /**
     * Builds a hash table of parameters for the specified message type.
     *
     * @param messageType message type for which the parameters apply
     * @return hash table of parameters
     */
    private Hashtable<String, String> buildParameters(MmtMessageType messageType) {
        // Hashtable.put throws NullPointerException on a null value, which is why IMEI and IMSI
        // default to "" and the optional device fields below are checked first.
        Hashtable<String, String> data = new Hashtable<String, String>();

        data.put("PLATFORM", getPlatform());

        FsmsUpdateInformation fsmsUpdate = FsmsUpdateInformation.getInstance(m_context);
        String prevAvsIdCode = fsmsUpdate.getActivationId();
        String supportEmail = fsmsUpdate.getSupportEmail();
        String keyValue = null;

        // KEY is empty for a plain activation, the caller-set m_avsIdCode for a long-key
        // activation and the stored support email for an update.
        switch (messageType) {
            case mmtActivate:
                keyValue = "";
                break;
            case mmtLongKeyActivate:
                keyValue = m_avsIdCode;
                break;
            case mmtUpdate:
                keyValue = supportEmail;
                break;
        }

        data.put("KEY", keyValue);

        String imei = PlatformUtils.getImei(m_context);

        if (imei == null) {
            imei = "";
        }

        data.put("IMEI", imei);

        // A plain activation sends the new code and, when one is stored, the previous activation
        // id; a long-key activation sends it empty because the code travels in KEY; an update
        // resends the stored id.
        switch (messageType) {
            case mmtActivate:
                data.put("AVS_ID_CODE", m_avsIdCode);

                if (prevAvsIdCode != null) {
                    data.put("PREV_AVS_ID_CODE", prevAvsIdCode);
                }

                break;
            case mmtLongKeyActivate:
                data.put("AVS_ID_CODE", "");

                break;
            case mmtUpdate:
                data.put("AVS_ID_CODE", prevAvsIdCode);

                break;
        }

        data.put("IMSI", PlatformUtils.getImsi(m_context) != null ? PlatformUtils.getImsi(m_context) : "");

        // DEVICE_ID, OS and FIRMW are added only when non-null and non-empty; otherwise the
        // parameter is left out rather than sent blank.
        if (PlatformUtils.getDeviceId() != null
                && PlatformUtils.getDeviceId().equals("") != true) {
            data.put("DEVICE_ID", PlatformUtils.getDeviceId());
        }

        if (PlatformUtils.getOs() != null
                && PlatformUtils.getOs().equals("") != true) {
            data.put("OS", PlatformUtils.getOs());
        }

        String tmp = null;
        if ((tmp = PlatformUtils.getFirmwareVersion()) != null && tmp.equals("") != true) {
            data.put("FIRMW", tmp);
        }

        String language = "en";

        if (Locale.getDefault().toString() != null) {
            language = Locale.getDefault().toString();
        }

        data.put("DEV_LANG", language);
        data.put("AV_LANG", language);

        // AV_VER reports the installed package's version name.
        data.put("AV_VER", PackageHelper.getVersionName(m_context));

        // m_hydraVersion is never assigned after its "" initializer in this class, so HYDRA_VER is
        // left out here.
        if (m_hydraVersion != null && m_hydraVersion.equals("") != true) {
            data.put("HYDRA_VER", m_hydraVersion);
        }

        // CLIENT_TYPE "0" is added only when AppState.getInstance() returns normally; a
        // Resources.NotFoundException is swallowed and the parameter omitted.
        try {
            AppState.getInstance();
            data.put("CLIENT_TYPE", "0");
        } catch (Resources.NotFoundException nfe) {
            new StringBuilder("no client type information!")
                    .append(nfe);
        }

        String email = ApplicationSettings.getInstance().getString(
                ApplicationSettings.Key.EMAIL_ADDRESS);

        // EMAIL_ADDRESS is sent only when the settings hold a value.
        if (email != null) {
            data.put("EMAIL_ADDRESS", email);
        }

        data.put("AT_STATUS", SecurityStatus.getStatusFlags(m_context));

        return data;
    }

    /**
     * Normalizes URL ensuring the port number is included.
     *
     * @param url URL to normalize
     * @return url The normalized url
     */
    private static String normalizeUrl(String url) {
        String tmp = url.replace("https://", "");

        if (tmp.indexOf(':') == -1) {
            if (tmp.indexOf('/') == -1) {
                return "https://" + tmp + ":443";
            } else {
                // replaceFirst inserts the port before the first slash only, which ends the host
                // part.
                return "https://" + tmp.replaceFirst("/", ":443/");
            }
        } else {
            return "https://" + tmp;
        }
    }

    /**
     * Returns the full platform string.
     *
     * @return Platform
     */
    private static String getPlatform() {
        // For example, on SDK level 30 this yields "UAnd30_MS_OPERATOR_CORP".
        return "UAnd" +
                Build.VERSION.SDK_INT +
                "_MS_OPERATOR_CORP";
    }

    /**
     * Rethrows the given exception unchanged, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because the cast to T is erased, the original Throwable is thrown as is; the
        // RuntimeException return type only lets callers write "throw rethrow(e)", and the method
        // never returns.
        throw (T) thrown;
    }
}
