package app.core;

/**
 * Time helpers of a browser session. DateTimeUtils, the session's time formatter, is its observer.
 */
public final class Subject {

    private Subject() {
    }

    /** Implemented by the helpers that format the session's times. */
    public interface Observer {
    }
}
