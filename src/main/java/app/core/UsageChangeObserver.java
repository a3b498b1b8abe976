package app.core;

/**
 * Watches the application-control store for MonitorService: any change to a policy, a time limit
 * or the usage clears the repeated-interception counts.
 */
final class UsageChangeObserver implements StateListener {
    private final MonitorService service;

    UsageChangeObserver(MonitorService service) {
        this.service = service;
    }

    @Override
    public void onStateChanged(boolean policyChanged) {
        service.updateObserver();
    }
}
