package app.core;

/**
 * One queued DNS-hijack check. Its id travels in deadline, which the queue hands back to the
 * caller and the status callback reports; the check's status code and the fetched verdict are
 * kept for the result.
 */
final class DnsCheckRequest extends Mode {
	DnsCheckResults.Verdict verdict = DnsCheckResults.Verdict.UNKNOWN;
	/** 0 while running or done; 102/103/104 for the failures the fetcher reports. */
	int status;

	DnsCheckRequest(long id) {
		super(id);
	}

	/** A cancelled check stops before its next network step. */
	@Override
	public void cancel() {
		state = TaskState.PAUSED;
	}

	/** 100 once the check has finished, 0 before. */
	@Override
	public int getProgress() {
		return state == TaskState.FINISHED ? 100 : 0;
	}
}
