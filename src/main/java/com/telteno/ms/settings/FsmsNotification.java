package com.telteno.ms.settings;

import java.util.EnumSet;

/**
 * The notifications the user can turn on and off. They are stored together as one bit mask in
 * ApplicationSettings.Key.APP_NOTIFICATIONS, bit n standing for the constant of ordinal n, so the
 * order of the constants is fixed. SHOW_APP_NOTIFICATIONS is the master switch that the earlier
 * one-flag setting became (bit 0, value 1).
 */
public enum FsmsNotification {
    SHOW_APP_NOTIFICATIONS,
    SHOW_INSTALLED_APP_IS_SAFE_NOTIFICATION,
    SHOW_WIFI_WARN_NOTIFICATION,
    SHOW_TRUSTED_BANKING_SITE_NOTIFICATION,
    SHOW_BROWSER_ENFORCEMENT_NOTIFICATION,
    SHOW_IN_APP_PUSH_NOTIFICATION;

    private int flag() {
        return 1 << ordinal();
    }

    /** The mask of a new installation: every notification is on. */
    public static int defaultFlags() {
        return toFlags(EnumSet.allOf(FsmsNotification.class));
    }

    public static int toFlags(EnumSet<FsmsNotification> set) {
        int flags = 0;
        for (FsmsNotification notification : set) {
            flags |= notification.flag();
        }
        return flags;
    }

    public static EnumSet<FsmsNotification> fromFlags(int flags) {
        EnumSet<FsmsNotification> set = EnumSet.noneOf(FsmsNotification.class);
        for (FsmsNotification notification : values()) {
            if ((flags & notification.flag()) != 0) {
                set.add(notification);
            }
        }
        return set;
    }

    /** Like fromFlags; a missing stored value counts as the default mask. */
    public static EnumSet<FsmsNotification> fromMask(Integer mask) {
        return fromFlags(mask != null ? mask : defaultFlags());
    }

    public static EnumSet<FsmsNotification> parseNotifications(Integer mask) {
        return fromMask(mask);
    }

    /** The notifications that are on now, read from the settings. */
    public static EnumSet<FsmsNotification> getEnabledNotifications() {
        return fromMask(ApplicationSettings.getInstance().getInteger(ApplicationSettings.Key.APP_NOTIFICATIONS));
    }

    public boolean isEnabled() {
        return getEnabledNotifications().contains(this);
    }

    /** Stores this notification's flag; the settings notifier then tells the listeners. */
    public boolean setEnabled(boolean enabled) {
        final ApplicationSettings settings = ApplicationSettings.getInstance();
        synchronized (settings) {
            EnumSet<FsmsNotification> set = getEnabledNotifications();
            if (enabled) {
                set.add(this);
            } else {
                set.remove(this);
            }
            return settings.setInteger(ApplicationSettings.Key.APP_NOTIFICATIONS, toFlags(set));
        }
    }

    public boolean setDisabled(boolean disabled) {
        return setEnabled(!disabled);
    }
}
