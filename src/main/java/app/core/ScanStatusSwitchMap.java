/*
 * Builds, once when the class is initialized, a table from each ScanResult constant's ordinal to a
 * fixed case number from 1 to 11, so a switch can branch on stable small numbers instead of
 * ordinals. Each assignment sits in its own try block: if a named constant is absent at run time,
 * NoSuchFieldError is swallowed and its slot keeps the default 0, which no listed number uses.
 */
package app.core;

/** Ordinal lookup table used by switches over {@link AppContextProvider.ScanResult}. */
public final class ScanStatusSwitchMap {
    /**
     * Sized from values().length, so every constant has a slot; a constant not listed below also
     * stays 0.
     */
    public static final int[] $SwitchMap$app$core$ScanResult$ScanStatus = new int[AppContextProvider.ScanResult.values().length];

    static {
        try {
            // CLEAN's slot holds 1 whatever its ordinal is, so reordering the enum leaves the case
            // numbers unchanged.
            $SwitchMap$app$core$ScanResult$ScanStatus[AppContextProvider.ScanResult.CLEAN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$ScanResult$ScanStatus[AppContextProvider.ScanResult.INFECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$ScanResult$ScanStatus[AppContextProvider.ScanResult.INFECTED_PUA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$ScanResult$ScanStatus[AppContextProvider.ScanResult.CANCELLED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$ScanResult$ScanStatus[AppContextProvider.ScanResult.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$ScanResult$ScanStatus[AppContextProvider.ScanResult.AUTHENTICATION_ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$ScanResult$ScanStatus[AppContextProvider.ScanResult.EXPIRED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$ScanResult$ScanStatus[AppContextProvider.ScanResult.UNKNOWN_SKIPPED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$ScanResult$ScanStatus[AppContextProvider.ScanResult.UNKNOWN.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$ScanResult$ScanStatus[AppContextProvider.ScanResult.UNKNOWN_PARTIAL.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$ScanResult$ScanStatus[AppContextProvider.ScanResult.USE_SKELETON.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
    }
}
