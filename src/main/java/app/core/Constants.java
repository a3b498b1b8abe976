/*
 * Declares two shared string constants, both null, so readers must handle null.
 */
package app.core;

public final class Constants {

    public static final String PRIMARY = null;
    public static final String SECONDARY = null;
}
