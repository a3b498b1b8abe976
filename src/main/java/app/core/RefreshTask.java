package app.core;

final class RefreshTask
implements Runnable
{
	private Launcher owner;

	RefreshTask(Launcher launcher)
	{
		this.owner = launcher;
	}

	@Override
	public final void run()
	{
		Logger.flush();
		ActivityTracker.getInstance().setEnabled(false);
	}
}
