package app.core;

import android.content.Context;

import com.telteno.ms.tracking.OmnitureTracker;
import com.telteno.ms.tracking.TrackingHelper;

/**
 * The install campaign of the app: the referrer that the install-referrer broadcast delivered
 * (stored by TrackingHelper under "k1") and the app that installed this one.
 */
public final class CampaignReferrer {

    private CampaignReferrer() {
    }

    /**
     * One utm_ parameter of the stored install referrer, for example "utm_term"; null when there
     * is no referrer or it lacks the parameter.
     */
    public static String getCampaignParam(String utmKey) {
        final String referrer = TrackingHelper.getInstance().store.getString("k1", null);
        return (String) OmnitureTracker.parseUtmParams(referrer).get(utmKey);
    }

    /** The package of the app that installed this one, or null when the system does not know it. */
    public static String getLauncherReferrer(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
