package app.core;

/**
 * CompletionTask - A runnable task that cancels a LoadTask
 *           whose work is still pending when it runs.
 */
final class CompletionTask implements Runnable {
    private LoadTask owner; // the task being monitored

    CompletionTask(LoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // safely check if the task is still pending
        synchronized (owner.lock) {
            if (owner.pending != null) {
                // cancel the task
                owner.cancel();
                // mark it as not completed
                owner.setState(2);
                return;
            }
        }
    }
}
