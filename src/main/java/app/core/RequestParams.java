/*
 * Request parameter holder built from a mutable Builder: callers fill the Builder's fields and
 * collections, and the constructor copies them across once. The sets and the mediation map are
 * wrapped read-only, but those wrappers are views over the Builder's own collections, and both
 * Bundles are shared outright, so changes made through the Builder after construction show
 * through.
 */
package app.core;

import android.location.Location;
import android.os.Bundle;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@KeepAnnotation
public final class RequestParams {
    /**
     * Computed once, in the static initializer after ViewHelper.initialize(), as
     * DisplayUtils.hashDeviceId("emulator").
     */
    public static final String DEVICE_ID_EMULATOR;
    final Date birthday;
    private String contentUrl;
    private CustomData customData;
    final Set<String> categoryExclusions;
    final int gender;
    final Set<String> keywords;
    final Location location;
    public final Map<Class<? extends Object>, Object> mediationExtras;
    private boolean manualImpressionsEnabled;
    final Bundle pluginExtras;
    final int requestType;
    final Set<String> testDeviceIds;
    private String requestAgent;
    private String appId;
    final Bundle networkExtras;

    public static final class Builder {
        public Date birthday;
        public final HashSet<String> keywords = new HashSet();
        public Location location;
        final HashSet<String> categoryExclusions = new HashSet();
        /**
         * gender and requestType stay -1 unless the caller sets them, and that value is copied
         * unchanged into the built object.
         */
        public int gender = -1;
        private boolean manualImpressionsEnabled = false;
        public final Bundle networkExtras = new Bundle();
        final Bundle pluginExtras = new Bundle();
        final HashMap<Class<? extends Object>, Object> mediationExtras = new HashMap();
        public int requestType = -1;
        public final HashSet<String> testDeviceIds = new HashSet();
    }

    static {
        ViewHelper.initialize();
        DEVICE_ID_EMULATOR = DisplayUtils.hashDeviceId("emulator");
    }

    public RequestParams(Builder builder) {
        this.birthday = builder.birthday;
        // contentUrl, requestAgent, appId and customData have no Builder counterpart and always
        // start null; manualImpressionsEnabled always starts false, and the Builder's private flag
        // of the same name is not read.
        this.contentUrl = null;
        this.gender = builder.gender;
        this.keywords = Collections.unmodifiableSet(builder.keywords);
        this.location = builder.location;
        this.manualImpressionsEnabled = false;
        this.networkExtras = builder.networkExtras;
        this.mediationExtras = Collections.unmodifiableMap(builder.mediationExtras);
        this.requestAgent = null;
        this.appId = null;
        this.customData = null;
        this.requestType = builder.requestType;
        this.testDeviceIds = Collections.unmodifiableSet(builder.testDeviceIds);
        this.pluginExtras = builder.pluginExtras;
        this.categoryExclusions = Collections.unmodifiableSet(builder.categoryExclusions);
    }
}
