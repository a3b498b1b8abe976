/*
 * Classifies the current connection and decides, per request type, which network code a request
 * may use. getAllowedNetwork calls getNetworkType, which reads the active NetworkInfo, and then
 * applies the request-type rules. Both are static and need only a Context. The singleton instance
 * separately carries a busy flag guarded by its own lock.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telteno.ms.settings.ApplicationSettings;

public final class NetworkState {
    private static final NetworkState instance = new NetworkState();

    public static final NetworkState getInstance() {
        return instance;
    }

    public static int getAllowedNetwork(Context context, int requestType) {
        int networkType = getNetworkType(context);
        int n2 = 1;
        boolean cannotUseMobile = false;
        ApplicationSettings appSettings = ApplicationSettings.getInstance();
        boolean isMobileStatsRequest = requestType == 104;
        // For request type 104, a connected or connecting mobile network returns 2 before the
        // active connection type is considered at all.
        if (isMobileStatsRequest) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean mobileStateRight = false;
            if (info != null && info.isConnectedOrConnecting()) {
                mobileStateRight = true;
            }
            if (mobileStateRight) {
                cannotUseMobile = true;
            }
        }
        if (cannotUseMobile) {
            return 2;
        }
        if (networkType == 0) {
            return networkType;
        }
        if (networkType == 1) {
            return networkType;
        }
        if (networkType != 4) {
            return 0;
        }
        // Reached only for type 4, which getNetworkType gives when roaming. Request types 101, 103
        // and 105 give 1. Type 102 gives 2 unless the setting is ALL_OPERATORS, then 1. Type 104
        // falls through to 1, and any other type gives 0. Example: request 102 while roaming with
        // a non-ALL_OPERATORS setting returns 2.
        switch (requestType) {
            case 105:
            case 101:
            case 103:
                return 1;
            case 102:
                if (appSettings.getNetworkToUse() != ApplicationSettings.NetworkToUseType.ALL_OPERATORS) {
                    return 2;
                }
                break;
            case 104:
                break;
            default:
                return 0;
        }
        return n2;
    }
    /**
     * Busy flag on the singleton; all three accessors synchronize on the instance, so each read
     * sees the latest mark.
     */
    private boolean busy = false;

    public final synchronized void markBusy() {
        this.busy = true;
    }

    public final synchronized void markIdle() {
        this.busy = false;
    }

    public final synchronized boolean isBusy() {
        return this.busy;
    }

    /**
     * Returns 0 when there is no connected or connecting active network, 4 when that network is
     * roaming, and 1 otherwise.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            networkInfo.getTypeName();
            networkInfo.getType();
            int networkType2 = (networkInfo.isRoaming() ? 4 : 1);
            return networkType2;
        }
        return 0;
    }
}
