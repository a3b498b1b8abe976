package app.core;

final class CleanupTask
implements Runnable
{
    @Override
    public final void run()
    {
        // Pending work is flushed before the state is cleared.
        AamSession.flushPending();
        AamSession.clearState();
    }
}
