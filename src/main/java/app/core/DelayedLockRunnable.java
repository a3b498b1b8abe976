package app.core;

/**
 * Schedules the lock when it runs; posted by InactivityLockManager.scheduleDelayedLock.
 */
final class DelayedLockRunnable implements Runnable {
    private final InactivityLockManager owner;

    DelayedLockRunnable(InactivityLockManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scheduleLock();
    }
}
