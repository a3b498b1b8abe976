/*
 * Holds the DNS check verdicts, each paired with a numeric code.
 */
package app.core;

public final class DnsCheckResults {
	public enum Verdict {
		UNKNOWN(0),
		GOOD(1),
		UNCERTAIN(2),
		HIJACKED(3);

		final int code;

		Verdict(int code) {
			this.code = code;
		}
	};
}
