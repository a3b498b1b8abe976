/*
 * Base for a cancellable task with a fixed deadline, a priority, a state code, retry scheduling
 * data and a repeating flag. Every new instance starts IDLE with priority 0 and its own
 * RetryBackoff. Subclasses supply cancel and getProgress.
 */
package app.core;

public abstract class Mode
{
    public final long deadline;
    public int priority;
    RetryBackoff scheduleInfo;
    public int state;
    boolean repeating;
    
    public abstract void cancel();
    
    public abstract int getProgress();
    
    public Mode(final long deadline) {
        super();
        this.deadline = deadline;
        this.state = TaskState.IDLE;
        this.priority = 0;
        this.scheduleInfo = new RetryBackoff();
        this.repeating = false;
    }
    
    public Mode(final long n, final boolean repeating) {
        this(n);
        this.repeating = repeating;
    }
    
    /**
     * State codes are plain ints 1 to 4 rather than an enum, and the state field holds one of
     * them.
     */
    public static final class TaskState
    {
        public static final int FINISHED;
        public static final int IDLE;
        public static final int PAUSED;
        public static final int RUNNING;
        protected TaskState() {
            super();
        }
        
        static {
            IDLE = 1;
            RUNNING = 2;
            PAUSED = 3;
            FINISHED = 4;
        }
    }
}
