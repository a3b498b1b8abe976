package app.core;

import java.io.Serializable;

/**
 * equals is not overridden, so list removal matches only the same instance.
 */
public final class SmsEntry implements Serializable {

	private boolean read = false;
	public String address = null;
	public String body = null;

	/**
	 * The byte argument is ignored.
	 */
	public SmsEntry(String sender, String msg, byte unused) {
		this.read = false;
		this.body = msg;
		this.address = sender;
	}

	public SmsEntry(String sender, String msg) {
		this(sender, msg, (byte) 0);
	}
}
