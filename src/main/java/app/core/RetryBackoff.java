/*
 * Sleeps the calling thread between retries, 5 s on the first waitForRetry call and 10 s on the
 * second, returning false once both are used or when a sleep is interrupted. sleeper records the
 * sleeping thread so another thread can interrupt it.
 */
package app.core;

/**
 * Waits between retries following a fixed schedule of delays
 */
public final class RetryBackoff {
    public int remainingRetries;
    public Thread sleeper;
    private static final int[] DELAYS_MS = new int[]{5000, 10000};
    public final int[] delays = DELAYS_MS;

    public RetryBackoff() {
        if (sleeper != null) sleeper.interrupt();
        this.remainingRetries = delays.length;
        this.sleeper = null;
    }

    public final boolean waitForRetry() {
        if ((remainingRetries > 0) == false) return false;
        // Counts up through delays as retries are used: remaining 2 gives index 0 (5000 ms),
        // remaining 1 gives index 1 (10000 ms).
        int index = delays.length - remainingRetries;
        int pDelay = delays[index];
        remainingRetries--;
        boolean interrupted = false;
        try {
            sleeper = Thread.currentThread();
            Thread.sleep(pDelay);
        } catch (InterruptedException x) {
            interrupted = true;
        }
        sleeper = null;
        return interrupted == false;
    }
}
