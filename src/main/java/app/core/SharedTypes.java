package app.core;

/**
 * Types that several holders share.
 */
public final class SharedTypes {
    private SharedTypes() {
    }

    /** A listener that a banner keeps for one of its ad events. */
    public interface DrawerHostInfo {
        void onEvent();
    }
}
