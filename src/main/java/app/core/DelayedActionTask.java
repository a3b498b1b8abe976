/*
 * Runnable that sleeps about ten seconds on its own thread, then shows notification -43 through
 * the given UpdateService's notifier, even when the sleep was interrupted.
 */
package app.core;

final class DelayedActionTask implements Runnable {
    private UpdateService service;

    DelayedActionTask(UpdateService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        service.notifier.showNotification(-43);
    }
}
