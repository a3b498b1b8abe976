package app.core;

/**
 * A version name "major.minor.patch" (missing parts count as 0, text after the numbers is
 * ignored).
 */
public final class VersionNumber {
    public final int major;
    public final int minor;
    public final int patch;

    private VersionNumber(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /** The version of the name, or null when it doesn't start with a number. */
    public static VersionNumber parse(String name) {
        if (name == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?").matcher(name);
        if (!m.find()) {
            return null;
        }
        try {
            return new VersionNumber(Integer.parseInt(m.group(1)),
                    m.group(2) != null ? Integer.parseInt(m.group(2)) : 0,
                    m.group(3) != null ? Integer.parseInt(m.group(3)) : 0);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
