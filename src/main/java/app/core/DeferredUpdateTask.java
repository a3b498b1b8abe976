/*
 * A task that carries a new and a previous value for a tab. It reports a URL change only when the
 * new value is non-null and differs from the previous one, then always reports the tab as updated.
 */
package app.core;

final class DeferredUpdateTask implements Runnable {
    private TabChromeClient owner;
    private String value;
    private String previousValue;

    DeferredUpdateTask(TabChromeClient owner, String value, String previousValue) {
        this.owner = owner;
        this.value = value;
        this.previousValue = previousValue;
    }

    @Override
    public final void run() {
        if (!(this.value == null || this.value.equals(this.previousValue))) {
            this.owner.tab.listener.onUrlChanged(this.value, true);
        }
        this.owner.tab.listener.onTabUpdated(this.owner.tab);
    }
}
