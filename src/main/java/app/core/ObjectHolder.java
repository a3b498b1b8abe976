/*
 * Binds Holder's type parameter to Object under a non-generic name.
 */
package app.core;

public final class ObjectHolder extends Holder<Object> {}
