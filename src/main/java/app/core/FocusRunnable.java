package app.core;

/**
 * Selects the whole address once the field has its focus, so typing replaces it.
 */
final class FocusRunnable implements Runnable {
    private final UrlBarBase bar;

    FocusRunnable(UrlBarBase bar) {
        this.bar = bar;
    }

    @Override
    public final void run() {
        if (bar.urlEdit.hasFocus()) {
            bar.urlEdit.selectAll();
        }
    }
}
