/*
 * Converts the app's RequestParams into the Google Mobile Ads AdRequestParcel. createAdRequest
 * copies fields one by one and turns optional ones into the parcel's sentinel forms. It also
 * checks whether this device's ID is in the request's test set, and records the nearest calling
 * frame inside the app's own package. The single instance is created when the class loads and is
 * handed out by getInstance.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.internal.client.AdRequestParcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

@KeepAnnotation
public final class AdRequestFactory
{
    private static AdRequestFactory instance;
    
    static {
        AdRequestFactory.instance = new AdRequestFactory();
    }
    
    protected AdRequestFactory() {
    }
    
    public static AdRequestParcel createAdRequest(final Context context, final RequestParams adRequest) {
        final Date birthday = adRequest.birthday;
        long time;
        if (birthday != null) {
            time = birthday.getTime();
        }
        else {
            // A missing birthday becomes -1 so the parcel always gets a long: a Date at the epoch
            // gives 0, and no Date gives -1.
            time = -1L;
        }
        final int gender = adRequest.gender;
        final Set<String> keywords = adRequest.keywords;
        List<String> unmodifiableList;
        if (!keywords.isEmpty()) {
            unmodifiableList = Collections.unmodifiableList(new ArrayList<String>(keywords));
        }
        else {
            // An empty keyword set is sent as null, not as an empty list; a non-empty set is
            // copied into a new list, so later changes to the request's set do not reach the
            // parcel.
            unmodifiableList = null;
        }
        final Set<String> testDevices = adRequest.testDeviceIds;
        AdClientRegistry.getInstance();
        // True only when the ID that DisplayUtils reports for this device is one of testDeviceIds.
        final boolean contains = testDevices.contains(DisplayUtils.getDeviceId(context));
        final int forceLocation = adRequest.requestType;
        final Location location = adRequest.location;
        final Bundle bundle = adRequest.networkExtras.getBundle(AdNetworkExtras.class.getName());
        String caller = null;
        final Context applicationContext = context.getApplicationContext();
        // Without an application context there is no package to match, so caller stays null.
        if (applicationContext != null) {
            final String packageName = applicationContext.getPackageName();
            AdRuntime.getInstance();
            caller = StackTraceUtils.findCaller(Thread.currentThread().getStackTrace(), packageName);
        }
        return new AdRequestParcel(6, time, bundle, gender, unmodifiableList, contains, forceLocation, false, null, null, location, null, adRequest.networkExtras, adRequest.pluginExtras, Collections.unmodifiableList(new ArrayList<String>(adRequest.categoryExclusions)), null, caller);
    }
    
    public static AdRequestFactory getInstance() {
        return AdRequestFactory.instance;
    }
}
