/*
 * Wraps a BackgroundTask worker in a FutureTask and, once the future is done, hands the outcome to
 * the owning task's finish.
 */
package app.core;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class BackgroundTaskHandle
extends FutureTask
{
    BackgroundTaskHandle(BackgroundTask outer, BackgroundTask.Worker callable)
    {
        super(callable);
        this.outer = outer;
    }

    /**
     * Runs on completion or cancellation: a result goes to finish, cancellation sends
     * finish(null), an interrupted get is dropped without finishing, and a worker failure is
     * rethrown wrapped with its cause.
     */
    @Override
    protected final void done()
    {
        try
        {
            Object result = get();
            outer.finish(result);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e)
        {
            throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
        }
        catch (CancellationException e)
        {
            outer.finish(null);
        }
        catch (Throwable t)
        {
            throw new RuntimeException("An error occurred while executing doInBackground()", t);
        }
    }

    final BackgroundTask outer;
}
