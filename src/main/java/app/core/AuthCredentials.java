/*
 * Holds a user name and password, both starting as null.
 */
package app.core;

public final class AuthCredentials {
	private String userName = null;
	private String password = null;
}
