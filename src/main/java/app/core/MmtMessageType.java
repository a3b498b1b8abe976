/*
 * Names twelve message kinds as enum constants; their ordinals follow declaration order, starting
 * at zero.
 */
package app.core;

public enum MmtMessageType {
    mmtActivate,
    mmtLongKeyActivate,
    mmtUpdate,
    mmtActivateKeyAccept,
    mmtUpdateKeyAccept,
    mmtSoftwareDownload,
    mmtPromotionMessage,
    mmtAntitheftResponseMessage,
    mmtRemoteSettingsDownload,
    mmtRemoteSettingsResponse,
    mmtSendGoogleCloudClientId,
    mmtAntitheftReset
}
