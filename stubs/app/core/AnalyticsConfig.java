// Stand-in for the configuration object of the vendor's "DataPipeline" analytics SDK (outside
// code that no registry serves). Only the members the project calls.
package app.core;

public final class AnalyticsConfig {
    final String appId;
    /** Address of the event collector; empty keeps the events queued on the device. */
    final String collectorUrl;
    final String language;

    public AnalyticsConfig(String appId, String collectorUrl, String language) {
        this.appId = appId;
        this.collectorUrl = collectorUrl;
        this.language = language;
    }
}
