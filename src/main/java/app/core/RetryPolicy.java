package app.core;

/**
 * Retry policy with exponential backoff.
 * Manages retry attempts with configurable max attempts,
 * base delay, and factor for exponential backoff.
 * - attempts: current attempt count
 * - maxAttempts: maximum number of attempts (default: 3)
 * - delayMillis: current delay between attempts (default: 10)
 * - backoffFactor: multiplier for delay after each attempt (default: 2.0f)
 */
public final class RetryPolicy {
	/**
	 * Setting attempts back to 0 does not reset the grown delay.
	 */
	public int attempts;
	public int maxAttempts = 3;
	private long delayMillis = 10L;
	private float backoffFactor = 2.0F;

	/** Whether another attempt is allowed; sleeps before each retry. */
	public final boolean shouldRetry() {
		// First call always succeeds
		if (this.attempts == 0) {
			this.attempts += 1;
			return true;
		}

		// Check if we've exceeded max attempts
		int currentAttempts = this.attempts;
		// maxAttempts counts the first call. With the defaults it returns true three times,
		// sleeping 10 ms, then 20 ms, then returns false.
		int maxAttempts = this.maxAttempts;
		if (currentAttempts != 0 && currentAttempts >= maxAttempts) {
			return false;
		}

		// Increment and sleep before retry
		this.attempts += 1;

		try {
			Thread.sleep(this.delayMillis);
			// An interrupt skips this line, so the next retry waits the same delay. Example: 10 ×
			// 2.0 = 20 ms.
			this.delayMillis = (long) ((float) this.delayMillis * this.backoffFactor);
		} catch (InterruptedException e) {
			// Interrupted, still allow the retry
		}

		return true;
	}
}
