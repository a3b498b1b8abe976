package app.core;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Reads a banner's sizes from its XML attribute "adSizes" (or "adSize"): a comma-separated list of
 * format names such as BANNER or of sizes such as 320x50. A missing or unreadable attribute throws
 * IllegalArgumentException.
 */
public final class AdAttributeParser {
    public final BannerSize[] sizes;
    public final String attr;

    public AdAttributeParser(Context context, AttributeSet attributeSet) {
        String value = null;
        String name = null;
        for (int i = 0; i < attributeSet.getAttributeCount(); i++) {
            String attributeName = attributeSet.getAttributeName(i);
            if ("adSizes".equals(attributeName) || ("adSize".equals(attributeName) && value == null)) {
                value = attributeSet.getAttributeValue(i);
                name = attributeName;
            }
        }
        if (value == null) {
            throw new IllegalArgumentException("Required XML attribute \"adSize\" was missing.");
        }
        ArrayList<BannerSize> parsed = new ArrayList<BannerSize>();
        for (String part : value.split(",")) {
            parsed.add(parse(name, part.trim()));
        }
        if (parsed.isEmpty()) {
            throw new IllegalArgumentException("Could not parse XML attribute \"" + name + "\": " + value);
        }
        this.sizes = parsed.toArray(new BannerSize[parsed.size()]);
        this.attr = value;
    }

    private static BannerSize parse(String name, String size) {
        switch (size) {
            case "BANNER":
                return new BannerSize(320, 50, "320x50_mb");
            case "LARGE_BANNER":
                return new BannerSize(320, 100, "320x100_as");
            case "MEDIUM_RECTANGLE":
                return new BannerSize(300, 250, "300x250_as");
            case "FULL_BANNER":
                return new BannerSize(468, 60, "468x60_as");
            case "LEADERBOARD":
                return new BannerSize(728, 90, "728x90_as");
            default:
                String[] parts = size.split("x");
                if (parts.length == 2) {
                    try {
                        int width = Integer.parseInt(parts[0]);
                        int height = Integer.parseInt(parts[1]);
                        return new BannerSize(width, height, width + "x" + height + "_as");
                    } catch (NumberFormatException e) {
                        // falls through to the error below
                    }
                }
                throw new IllegalArgumentException("Could not parse XML attribute \"" + name + "\": " + size);
        }
    }
}
