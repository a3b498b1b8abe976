package app.core;

/**
 * Parameters of a mediated ad request.
 */
public final class AdParameters {
    private AdParameters() {
    }

    /** Parameters that an ad network adds to the server's. */
    public interface Additional {
    }
}
