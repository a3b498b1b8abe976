/*
 * When run, passes its stored chart host and index to ChartHost.refreshAt.
 */
package app.core;

final class PostedRefreshTask implements Runnable {
    private ChartHost owner;
    private int index;

    PostedRefreshTask(ChartHost owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        ChartHost.refreshAt(owner, index);
    }
}
