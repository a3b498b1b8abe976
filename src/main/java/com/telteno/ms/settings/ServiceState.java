package com.telteno.ms.settings;

/**
 * Licence state of the service as the update server reports it. FsmsUpdateInformation decodes the
 * stored value by ordinal, and its default "5" is Undefined (nothing stored yet), so the order of
 * the constants is fixed.
 */
public enum ServiceState {
    Valid,
    Expired,
    Trial,
    Free,
    Subscribed,
    Undefined,
    Resigned
}
