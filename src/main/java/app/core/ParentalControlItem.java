package app.core;

import com.telteno.ms.settings.remote.FeatureRemoteSettingHandler;

/**
 * A remote-management item for parental-control settings: its value is the setting's on/off flag,
 * and its editable flag (enabled) locks or unlocks the settings it stands for in ParentalControlDb.
 */
public final class ParentalControlItem extends FeatureRemoteSettingHandler.RemoteSettingItem<Boolean> {
    public final ParentalControlDb.Setting[] settings;

    public ParentalControlItem(ParentalControlDb.Setting... settings) {
        this.settings = settings;
    }

    @Override
    protected boolean applyValue(String text) {
        Integer flag = FeatureRemoteSettingHandler.parseFlag(text);
        value = flag != null ? Boolean.valueOf(flag.intValue() == 1) : null;
        return value != null;
    }

    /** Locks or unlocks the settings; true when any of them changed. */
    @Override
    public boolean applySettings() {
        if (enabled == null || settings == null) {
            return false;
        }
        ParentalControlDb db = ParentalControlDb.getInstance();
        boolean changed = false;
        for (ParentalControlDb.Setting setting : settings) {
            if (db.getSetting(setting) != enabled.booleanValue()) {
                db.setSettingEnabled(setting, enabled.booleanValue());
                changed = true;
            }
        }
        return changed;
    }
}
