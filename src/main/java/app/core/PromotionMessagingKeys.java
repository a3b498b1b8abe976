package app.core;

/**
 * The names under which the promotion messaging answer of the update server is stored, and the
 * value of each while none is stored. In order: message, store URL, start date, end date (both
 * dd.MM.yyyy), version comparer, version code, time of day (HH:mm) and days between showings.
 */
public final class PromotionMessagingKeys {
    public final String[] keys = {
            "promotionmessaging_message",
            "promotionmessaging_storeurl",
            "promotionmessaging_startdate",
            "promotionmessaging_enddate",
            "promotionmessaging_versioncomparer",
            "promotionmessaging_versioncode",
            "promotionmessaging_time",
            "promotionmessaging_timegap"
    };

    public final String[] defaultValues = {"", "", "", "", "0", "", "", ""};
}
