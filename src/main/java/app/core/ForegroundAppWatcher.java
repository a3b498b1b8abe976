/*
 * Decides, for each foreground task, whether it may stay in front, and later moves a refused task
 * off screen. isAllowed checks the task's top activity against the exemption sets that
 * resetExemptions fills. It returns false only for a matched component that none of the
 * pass-through cases covers. onTaskChanged stores the refused task in pendingTask under this
 * object's lock. handlePendingTask, reached directly or through onVerificationFailed, then sends
 * that task back to its base activity or to the home screen. UnlockCallback instead disables the
 * shared TemporaryDisabler, so isAllowed lets every task through until something calls enable
 * again.
 */
package app.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.telteno.activitymonitor.TaskInfo;
import com.telteno.ms.accessibility.FsAccessibility;
import com.telteno.ms.accessibility.FsAccessibilityService;

import java.util.HashSet;
import java.util.List;

public final class ForegroundAppWatcher extends TaskWatcher
{
    /**
     * Instance holder for extraComponents; systemComponents and componentStates are static on
     * ExemptComponents, so they are shared by every watcher.
     */
    private final ExemptComponents exemptions;
    /**
     * Task refused most recently, waiting for handlePendingTask; read and written only while
     * holding this object's lock.
     */
    TaskInfo pendingTask = null;
    /**
     * One-shot pass: the next task whose top activity equals this one's is allowed once, and then
     * this field is cleared.
     */
    private TaskInfo lastTask = null;
    /**
     * Cache of the last base package found to be an input method, so the service query is skipped
     * when the same package comes back.
     */
    private String lastInputMethodPackage;
    /**
     * Shared disable switch: while it reports disabled, matched tasks are allowed.
     */
    final TemporaryDisabler state;
    /**
     * When set, the next matched settings task also launches the main settings screen, and then
     * the flag is cleared.
     */
    boolean pendingSettingsRedirect;
    /** The last code prompt was closed by the system UI rather than by the user. */
    volatile boolean cancelledBySystemUi;
    /** Runs when the security code was entered: the protected screen may stay for now. */
    final UnlockCallback unlockCallback = new UnlockCallback();

    final class UnlockCallback
    {
        /**
         * Disabling the state makes isAllowed return true for matched tasks until state.enable()
         * runs again.
         */
        void onUnlocked()
        {
            cancelledBySystemUi = false;
            state.disable();
        }
    }

    /**
     * The code was not entered: the protected task is left for its base or home.
     */
    final void onVerificationFailed()
    {
        // The flag is cleared before the pending task is dealt with, so a later prompt starts from
        // a known state.
        cancelledBySystemUi = false;
        handlePendingTask();
    }

    public ForegroundAppWatcher(final Context context)
    {
        super(context);

        // The disabler comes from a per-context getInstance call, not from a new object.
        this.state = TemporaryDisabler.getInstance(context);
        this.exemptions = new ExemptComponents();
        this.pendingSettingsRedirect = false;
    }

    /**
     * Notifies the interceptor first, and a RemoteException there does not stop the task from
     * being stored; a second call before handlePendingTask replaces the earlier task.
     */
    @Override
    public final void onTaskChanged( final ActivityInterceptionListener interceptor, final TaskInfo pendingTask )
    {
        try
        {
            interceptor.onInterception();
        }
        catch(RemoteException ex)
        {
        }

        synchronized (this)
        {
            this.pendingTask = pendingTask;
        }
    }

    /**
     * Consumes pendingTask under the same lock that onTaskChanged uses. With no pending task, it
     * only calls state.enable(). Otherwise it relaunches the task's base activity, or falls back
     * to the home screen, and clears pendingTask in both cases.
     */
    public final void handlePendingTask()
    {
        synchronized (this)
        {
            boolean launchHome = false;

            if (pendingTask != null)
            {
                // Only a task with an activity above its base, and with a base intent, can be
                // reset to its base; a task already at its base goes home instead.
                if (!pendingTask.topActivity.flattenToShortString().equals(
                        pendingTask.baseActivity.flattenToShortString()) && pendingTask.baseIntent != null)
                {
                    try
                    {
                        Intent intent;
                        // Settings tasks are not relaunched from their own intent; the app-details
                        // screen maps to the application list, and every other settings screen
                        // maps to the main settings screen.
                        if (pendingTask.baseActivity.getPackageName().equals("com.android.settings"))
                        {
                            ComponentName topActivity = pendingTask.topActivity;

                            if (topActivity != null && topActivity.getShortClassName().equals(".applications.InstalledAppDetails"))
                            {
                                intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                            }
                            else
                            {
                                intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            }

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        }
                        else
                        {
                            // The task's own base intent object is reused, and its flags are
                            // changed in place. Reorder and brought-to-front flags are removed,
                            // while NEW_TASK, CLEAR_TOP and RESET_TASK_IF_NEEDED make the launch
                            // clear the activities above the base.
                            intent = pendingTask.baseIntent;
                            intent.setFlags(
                                    (intent.getFlags()
                                            & ~Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                            & ~Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                                            | Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        }

                        context.startActivity(intent);
                        // Pauses 100 ms while still holding the lock, so onTaskChanged cannot
                        // store a new task during that time.
                        Thread.sleep(100);
                    }
                    catch (Exception ex)
                    {
                        // Any failure to launch, including from startActivity, ends that package's
                        // background processes and sends the user home.
                        Context context = this.context;
                        String targetPackage = pendingTask.baseActivity.getPackageName();
                        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                        mgr.killBackgroundProcesses(targetPackage);

                        launchHome = true;
                    }
                }
                else
                {
                    launchHome = true;
                }

                // Cleared on both paths, so each stored task is handled at most once.
                pendingTask = null;
            }
            else
            {
                state.enable();
            }

            if (launchHome)
            {
                // Runs inside the synchronized block, after pendingTask is already cleared.
                UsageStatsTracker.HomeLauncher.launchHome(context);
            }
        }
    }

    /**
     * Rebuilds the exemption sets from a bit mask, and bit 1 takes precedence over bit 2. Example:
     * 3 or 1 fills the sets and adds the three lock-screen components; 2 fills them without those
     * three; 0 leaves all three sets empty.
     */
    public final void resetExemptions( final int excludedComponents )
    {
        final ExemptComponents exemptions = this.exemptions;
        final Context context = this.context;

        // Clearing the static sets affects every watcher instance, not only this one.
        ExemptComponents.systemComponents.clear();
        ExemptComponents.componentStates.clear();
        exemptions.extraComponents.clear();

        if ((excludedComponents & 1) != 0)
        {
            ExemptComponents.addSystemSettingsComponents(ExemptComponents.systemComponents);
            ExemptComponents.addComplianceComponent(ExemptComponents.componentStates,context);
            ExemptComponents.addUninstallComponents(exemptions.extraComponents);
            ExemptComponents.systemComponents.add("com.android.settings/.ConfirmLockPassword");
            ExemptComponents.systemComponents.add("com.android.settings/.ConfirmLockPattern");
            ExemptComponents.systemComponents.add("com.android.settings/.ChooseLockGeneric");
        }
        else if ((excludedComponents & 2) != 0)
        {
            // Same sets as the bit 1 branch, but without the lock-screen password, pattern and
            // chooser components.
            ExemptComponents.addSystemSettingsComponents(ExemptComponents.systemComponents);
            ExemptComponents.addComplianceComponent(ExemptComponents.componentStates,context);
            ExemptComponents.addUninstallComponents(exemptions.extraComponents);
        }
    }

    /**
     * Returns true when the task may stay in front. The three branches decide whether the top
     * activity matches the exemption sets. A task with no match is always allowed, and this may
     * re-enable the state. A match is allowed only for this app, while a result is pending, for a
     * one-shot lastTask, or while the state is disabled.
     */
    @Override
    protected final boolean isAllowed( final TaskInfo task )
    {
        final String basePackage = task.baseActivity.getPackageName();
        final ExemptComponents exemptions = this.exemptions;
        final ComponentName topActivity = task.topActivity;
        final boolean isWhiteListed;

        // With the accessibility service enabled, matching is exact on the short flattened name. A
        // name in extraComponents never matches here, even if it is also in systemComponents.
        if(FsAccessibility.isServiceEnabled(this.context))
        {
            final String shortFlattenActivity = topActivity.flattenToShortString();

            isWhiteListed = !exemptions.extraComponents.contains(shortFlattenActivity) &&
                    (ExemptComponents.systemComponents.contains(shortFlattenActivity) || 
                    ExemptComponents.isComponentEnabled(shortFlattenActivity));
       }
        else if (AndroidVersion.getSdkLevel() >= 20)
        {
            // Matching is by package prefix against all three sets, including extraComponents, so
            // any activity of a listed package matches.
            boolean value = false;
            final String shortFlatName = topActivity.getPackageName();

            for (final String component : ExemptComponents.systemComponents)
            {
                if (component.startsWith(shortFlatName))
                {
                    value = true;
                    break;
                }
            }

            if (value == false)
            {
                for (final String component : exemptions.extraComponents)
                {
                    if (component.startsWith(shortFlatName))
                    {
                        value = true;
                        break;
                    }
                }

                if (value == false)
                {
                    for (final String component : ExemptComponents.componentStates.keySet())
                    {
                        if (component.startsWith(shortFlatName))
                        {
                            value = true;
                            break;
                        }
                    }
                }
            }

            isWhiteListed = value;
        }
        else
        {
            // Exact short-name match, and here membership in extraComponents counts as a match.
            final String shortFlattenActivity = topActivity.flattenToShortString();

            isWhiteListed = ExemptComponents.systemComponents.contains(shortFlattenActivity) ||
                    exemptions.extraComponents.contains(shortFlattenActivity) ||
                    ExemptComponents.isComponentEnabled(shortFlattenActivity);
        }

        final boolean isOwnApp = this.context.getPackageName().equals(basePackage);
        // A task counts as settings when its base package is the system settings package, or when
        // its top activity is the accessibility service's settings component.
        final boolean isSettings =
                "com.android.settings".equals(basePackage) ||
                        FsAccessibilityService.settingsComponent.equals(task.topActivity);
        final boolean disabled = state.isDisabled();

        task.topActivity.flattenToShortString();

        // A task with no match is always allowed. For tasks other than this app and settings, the
        // state is re-enabled unless the task belongs to an input method.
        if (!isWhiteListed)
        {
            if (!isOwnApp && !isSettings)
            {
                final boolean isUsingInputMethod;

                // Below SDK 20 there is no input-method check, so the state is always re-enabled.
                if (AndroidVersion.getSdkLevel() < 20)
                {
                    isUsingInputMethod = true;
                }
                else if (basePackage.equals(lastInputMethodPackage))
                {
                    // Same package as the cached input method, so the state is left as it is.
                    isUsingInputMethod = false;
                }
                else
                {
                    // The home launcher package is never treated as an input method.
                    final String launcherPackage = UsageStatsTracker.HomeLauncher.buildHomeIntent(context, (HashSet) null).getPackage();

                    if (basePackage.equals(launcherPackage))
                    {
                        isUsingInputMethod = true;
                    }
                    else
                    {
                        // Queries the installed input method services and matches by package; the
                        // result updates the cache, with null when nothing matches.
                        final Intent inputMethodIntent = new Intent("android.view.InputMethod");
                        final List<ResolveInfo> inputMethods = context.getPackageManager().queryIntentServices(inputMethodIntent, 0);
                        boolean foundInputMethod = false;

                        for(final ResolveInfo info : inputMethods)
                        {
                            if (info.serviceInfo.packageName.equals(basePackage))
                            {
                                foundInputMethod = true;
                                break;
                            }
                        }

                        lastInputMethodPackage = foundInputMethod ? basePackage : null;
                        isUsingInputMethod = !foundInputMethod;
                    }
                }

                // The flag is true for anything that is not an input method, so opening a keyboard
                // app does not end a temporary disable.
                if (isUsingInputMethod)
                {
                    state.enable();
                }
            }

            // Unmatched tasks are allowed even when the state was just re-enabled.
            return true;
        }

        // This app's own screens always pass and drop any one-shot pass.
        if (isOwnApp)
        {
            lastTask = null;
            return true;
        }

        // While a package operation awaits its result, matched tasks pass. On SDK 20+ without the
        // accessibility service, the task is also remembered, so that its next appearance passes
        // once.
        if (PackageHelper.isResultPending())
        {
            if (AndroidVersion.getSdkLevel() >= 20 &&
                    !FsAccessibility.isServiceEnabled(context)
            )
            {
                lastTask = task;
            }

            return true;
        }

        // One-shot pass: the same top activity seen again is allowed a single time, and then
        // forgotten.
        if (lastTask != null && lastTask.topActivity.equals(task.topActivity))
        {
            lastTask = null;
            return true;
        }

        if (disabled)
        {
            return true;
        }

        // A pending redirect opens the main settings screen, excluded from recents, but the task
        // is still refused below.
        if (pendingSettingsRedirect && isSettings)
        {
            pendingSettingsRedirect = false;

            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

            context.startActivity(intent);
        }

        // Refused: the caller is then expected to pass the task to onTaskChanged.
        return false;
    }
}
