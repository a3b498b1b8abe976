package app.core;

/**
 * The size of a banner ad in density-independent pixels, with the name of its format.
 */
public final class BannerSize {
    public static final BannerSize INVALID = new BannerSize(0, 0, "invalid");

    public final int width;
    public final int height;
    public final String format;

    public BannerSize(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    @Override
    public String toString() {
        return format;
    }
}
