/*
 * Set of two anti-theft settings column names, taken from AntiTheftSettings.Column at
 * construction.
 */
package app.core;

import java.util.HashSet;

public final class SensitiveSmsKeys extends HashSet<String> {
    SensitiveSmsKeys() {
        add(AntiTheftSettings.Column.SMS_ALERT_NUMBER.columnName);
        add(AntiTheftSettings.Column.PREVIOUS_IMSI.columnName);
    }
}
