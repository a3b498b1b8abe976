package app.core;

/**
 * Finds the app's own frame in a stack trace.
 */
public final class StackTraceUtils {
    private StackTraceUtils() {
    }

    /** The class and method of the first frame in the given package, or null if none is. */
    public static String findCaller(StackTraceElement[] trace, String packageName) {
        for (StackTraceElement element : trace) {
            if (element.getClassName().startsWith(packageName + ".")) {
                return element.getClassName() + "." + element.getMethodName();
            }
        }
        return null;
    }
}
