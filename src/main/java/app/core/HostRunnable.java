package app.core;

/**
 * Defers TaskHost.runTasks for the given host to whatever runs this Runnable.
 */
final class HostRunnable
implements Runnable
{
	private TaskHost host;

	HostRunnable(TaskHost host)
	{
		this.host = host;
	}

	@Override
	public final void run()
	{
		TaskHost.runTasks(host);
	}
}
