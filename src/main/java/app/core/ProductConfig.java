package app.core;

/**
 * The product variant this build is made for. The scan-box variant is a scanner only: it has no
 * anti-theft.
 */
public final class ProductConfig {

    public enum Variant {
        NORMAL, _101, SCANBOX
    }

    public static final Variant VARIANT = Variant.NORMAL;

    private ProductConfig() {
    }

    public static boolean isAntiTheftExcluded() {
        return VARIANT == Variant.SCANBOX;
    }
}
