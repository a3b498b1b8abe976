package app.core;

public class CompoundFilter extends Condition
{
    private final RangeCondition second;
    final ListCondition first;

    public CompoundFilter(long paramLong, boolean paramBoolean)
    {
        // Children get the negated id, e.g. 42 gives -42; here the app job's flag is false.
        this(paramLong, paramBoolean, new ListCondition(paramLong*-1, false), new RangeCondition(paramLong*-1, paramBoolean));
    }

    private CompoundFilter(long paramLong, boolean paramBoolean, ListCondition paramInstalledAppsJob, RangeCondition paramMemoryScanJob)
    {
        super(paramLong, null, paramBoolean, false);
        this.first = paramInstalledAppsJob;
        this.second = paramMemoryScanJob;
    }

    public CompoundFilter(long paramLong, boolean paramBoolean, byte paramByte)
    {
        // The byte only selects this overload. It passes true to the app job and as the last flag
        // to super.
        this(paramLong, paramBoolean, new ListCondition(paramLong*-1, true), new RangeCondition(paramLong*-1, paramBoolean), (byte)0);
    }

    private CompoundFilter(long paramLong, boolean paramBoolean, ListCondition paramInstalledAppsJob, RangeCondition paramMemoryScanJob, byte paramByte)
    {
        super(paramLong, null, paramBoolean, true);
        this.first = paramInstalledAppsJob;
        this.second = paramMemoryScanJob;
    }

    @Override
    public final boolean matches()
    {
        // && short-circuits, so second does not run when first fails. count still adds both
        // children's totals.
        boolean bool = this.first.matches() && this.second.matches();
        this.count = (this.first.count + this.second.count);
        return bool;
    }

    @Override
    public final Condition.ScanJobEntry getResult()
    {
        // The first job's result has priority; the second's is used only when the first has none.
        Condition.ScanJobEntry localScanJobEntry = this.first.getResult();
        if (localScanJobEntry == null)
            localScanJobEntry = this.second.getResult();
        return localScanJobEntry;
    }

    @Override
    public int getType()
    {
    	return 5;
    }

    @Override
    public final void reset()
    {
        ListCondition localInstalledAppsJob = this.first;
        int localTaskState = Mode.TaskState.PAUSED;
        localInstalledAppsJob.state = localTaskState;
        this.first.cancelled = true;
        this.second.reset();
        this.state = localTaskState;
    }
}
