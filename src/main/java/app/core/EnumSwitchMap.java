package app.core;

/**
 * Switch lookup tables map each constant's ordinal to a case label. A constant left at 0 reaches
 * no case.
 */
final class EnumSwitchMap {
    // Indexed by the position of each ScanState.Entry constant
    static final int[] ordinalMap = new int[ScanState.Entry.values().length];
    static final int[] $SwitchMap$app$core$ProductConfig$Variant;

    static {
        // These indices are fixed ordinals, so reordering the ScanState.Entry constants
        // changes which case each constant takes.
        EnumSwitchMap.ordinalMap[4] = 1;
        EnumSwitchMap.ordinalMap[2] = 2;
        EnumSwitchMap.ordinalMap[5] = 3;
        EnumSwitchMap.ordinalMap[6] = 4;
        EnumSwitchMap.ordinalMap[3] = 5;
        EnumSwitchMap.ordinalMap[0] = 6;
        EnumSwitchMap.ordinalMap[1] = 7;
        $SwitchMap$app$core$ProductConfig$Variant = new int[ProductConfig.Variant.values().length];
        $SwitchMap$app$core$ProductConfig$Variant[ProductConfig.Variant.NORMAL.ordinal()] = 1;
        $SwitchMap$app$core$ProductConfig$Variant[ProductConfig.Variant._101.ordinal()] = 2;
        $SwitchMap$app$core$ProductConfig$Variant[ProductConfig.Variant.SCANBOX.ordinal()] = 3;
    }
}
