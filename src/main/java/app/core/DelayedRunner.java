/*
 * Thread that, when started, passes its fixed delay to the owner's scheduler, so the schedule call
 * runs on this new thread.
 */
package app.core;

final class DelayedRunner extends Thread {

    private long delayMs;
    private AppContextProvider owner;

    DelayedRunner(AppContextProvider resourceProvider, long delay) {
        this.owner = resourceProvider;
        this.delayMs = delay;
    }

    @Override
    public final void run() {
        this.owner.scheduler.schedule(this.delayMs);
    }
}
