package app.core;

/**
 * Events of a mediation adapter.
 */
public final class AdapterEvents {
    private AdapterEvents() {
    }

    /** Told of a mediation adapter's events. */
    public interface Listener {
    }
}
