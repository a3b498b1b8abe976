/*
 * Holds fixed settings taken from a mutable Builder. The constructor copies cacheEnabled,
 * maxEntries and verbose once, so later changes to the Builder have no effect; the byte parameter
 * only selects the public constructor.
 */
package app.core;

public final class Settings2 {
	public final boolean cacheEnabled;
	public final int maxEntries;
	public final boolean verbose;

	private Settings2(Settings2.Builder builder) {
		this.cacheEnabled = builder.cacheEnabled;
		this.maxEntries = builder.maxEntries;
		this.verbose = builder.verbose;
	}

	public Settings2(Settings2.Builder builder, byte b) {
		this(builder);
	}

	public static final class Builder {
		public boolean cacheEnabled = false;
		public int maxEntries = 0;
		public boolean verbose = false;
	}
}
