/*
 * Job holding a package name and two flags for RemovalHandler, whose onRun recognises it by the
 * constant getProgress returns.
 */
package app.core;

public final class PackageRemovalTask extends Mode {
    final String packageName;
    final boolean clearData;
    final boolean launchUninstall;

    /**
     * forceClear is stored as clearData and uninstallUser as launchUninstall.
     */
    public PackageRemovalTask(long id, String name, boolean forceClear, boolean uninstallUser) {
        super(id);
        packageName = name;
        launchUninstall = uninstallUser;
        clearData = forceClear;
    }

    @Override
    public final int getProgress() {
        return 443311;
    }

    @Override
    public final void cancel() {

    }
}
