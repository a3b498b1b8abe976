package app.core;

/** A notification builder that takes compat actions. */
interface ActionAdder {
    void addAction(NotificationCompat2.Action action);
}
