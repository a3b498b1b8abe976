package app.core;

/**
 * Thrown for invalid schedule parameters. Callers in UsageSchedule rethrow it unchecked.
 */
public final class ScheduleException extends Exception {
	public ScheduleException() {
        super();
    }


    public ScheduleException(String s) {
        super(s);
    }
}
