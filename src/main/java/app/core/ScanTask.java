package app.core;

/**
 * Status refreshes that the engine facade queues for the RefreshOwner.
 */
public enum ScanTask {
    MOBILE_PRIVACY_STATUS_UNKNOWN
}
