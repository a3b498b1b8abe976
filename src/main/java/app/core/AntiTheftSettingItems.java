package app.core;

import com.telteno.ms.settings.RemoteAppSettingItem;

/**
 * The remote-settings items of the anti-theft feature. Each item's enabled flag says whether the
 * user may still change the setting it stands for.
 */
public final class AntiTheftSettingItems {
    private AntiTheftSettingItems() {
    }

    /** /Value: the feature switch, 0 or 1. */
    public static final class ValueItem extends RemoteAppSettingItem.RemoteAppSettingIntegerItem {
        public ValueItem() {
            super(0, 1);
        }

        @Override
        public boolean applySettings() {
            return enabled != null && AntiTheftManager.getInstance().getRemoteCommandHandler()
                    .setBooleanValue(AntiTheftSettings.Column.ENABLE_REMOTE_ANTITHEFT, enabled.booleanValue());
        }
    }

    /** /TrustedNumber: the number that SMS alerts go to; "null" clears it. */
    public static final class TrustedNumberItem extends RemoteAppSettingItem.RemoteAppSettingStringItem {
        public TrustedNumberItem() {
            super(null);
        }

        /** Stores the number when it differs from the stored one; true when it was changed. */
        public boolean applyTrustedNumbers() {
            if (value == null) {
                return false;
            }
            AntiTheftSettings settings = AntiTheftManager.getInstance().getRemoteCommandHandler();
            String number = "null".equals(value) ? null : value;
            String stored = settings.getSmsAlertNumber();
            if (number == null ? stored == null : number.equals(stored)) {
                return false;
            }
            return settings.setSmsAlertNumber(number);
        }

        @Override
        public boolean applySettings() {
            return enabled != null && AntiTheftManager.getInstance().getRemoteCommandHandler()
                    .setBooleanValue(AntiTheftSettings.Column.SMS_ALERT_NUMBER, enabled.booleanValue());
        }
    }
}
