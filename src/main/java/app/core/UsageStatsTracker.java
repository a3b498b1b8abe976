/*
 * Guesses which app is in the foreground by running ps and comparing CPU time with the previous
 * poll. Only processes of allowed packages (the team package list plus exempt packages) and home
 * launchers are tracked. refreshPackageLists builds those lists, and registerRefresh calls it and
 * hooks the nested HomeLauncher listener so the lists are rebuilt whenever the usage tracker
 * reports it is enabled. getForegroundTask is meant to be polled; each call stores the current
 * snapshot for the next one. HomeLauncher also holds static helpers that pick a home-screen
 * activity and check whether a component is enabled.
 */
package app.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import com.android.internal.app.ResolverActivity;
import com.telteno.activitymonitor.TaskInfo;
import com.telteno.ms.engine.MobileSecurityApplication;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class UsageStatsTracker
{
	public static final class HomeLauncher implements StateListener
	{

		/**
		 * Only a true state rebuilds the package lists; a false state leaves them unchanged.
		 */
		@Override public final void onStateChanged(boolean enabled)
		{
			if (enabled)
			{
				monitor.refreshPackageLists();
			}
		}
		/**
		 * Looks the component up as a receiver, then an activity, then a service, and returns the
		 * enabled flag of the first kind found. If none matches, it searches the content providers
		 * in the application's main and ":web" processes under its uid by class name. It returns
		 * false when nothing matches.
		 */
		public static boolean isComponentEnabled(MobileSecurityApplication application, PackageManager packageManager,
				ComponentName componentName)
		{
			try
			{
				return packageManager.getReceiverInfo(componentName, 0).enabled;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				try
				{
					return packageManager.getActivityInfo(componentName, 0).enabled;
				}
				catch (PackageManager.NameNotFoundException e2)
				{
					try
					{
						return packageManager.getServiceInfo(componentName, 0).enabled;
					}
					catch (PackageManager.NameNotFoundException e3)
					{
						List<ProviderInfo> providerInfos = packageManager.queryContentProviders(
								application.getPackageName(),
								application.getApplicationInfo().uid, 0);
						List<ProviderInfo> providerInfos2 = packageManager.queryContentProviders(
								application.getPackageName() + ":web",
								application.getApplicationInfo().uid, 0);
						List<ProviderInfo> providerInfos3 = new ArrayList<ProviderInfo>();
						if (providerInfos != null)
						{
							providerInfos3.addAll(providerInfos);
						}
						if (providerInfos2 != null)
						{
							providerInfos3.addAll(providerInfos2);
						}
						if (!providerInfos3.isEmpty())
						{
							for (ProviderInfo providerInfo : providerInfos3)
							{
								if (providerInfo.name.equals(componentName.getClassName()))
								{
									return providerInfo.enabled;
								}
							}
						}
						componentName.getClassName();
						return false;
					}
				}
			}
		}
		/**
		 * Set only by the private constructor the tracker uses; the public no-argument constructor
		 * leaves it null.
		 */
		private UsageStatsTracker	monitor;
		public HomeLauncher()
		{
		}
		private HomeLauncher(UsageStatsTracker monitor)
		{
			this.monitor = monitor;
		}
        public static void launchHome(Context context)
        {
            // Passing no ignored packages means every installed home activity can be chosen.
            context.startActivity(buildHomeIntent(context, (HashSet) null));
        }
        public static ComponentName getTopComponent(Context context)
        {
            ComponentName topComponent = null;
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            // Only the most recent task is read; its top activity gives both the package and the
            // class name.
            String topComponentPackage = ((ActivityManager.RunningTaskInfo) activityManager.getRunningTasks(1).get(0)).topActivity.getPackageName();
            String topComponentName = ((ActivityManager.RunningTaskInfo) activityManager.getRunningTasks(1).get(0)).topActivity.getClassName();
            if (!(topComponentPackage == null || topComponentName == null))
            {
                topComponent = new ComponentName(topComponentPackage, topComponentName);
            }
            return topComponent;
        }
        /**
         * Returns null when nothing matches the intent. Otherwise it returns the ComponentNames of
         * matches that belong to system or updated system apps, or null if there are none.
         */
        public static ArrayList resolveActivities(Context context, Intent intent)
        {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities == null || activities.size() == 0)
            {
                return null;
            }
            return filterEnabledComponents(pm, activities);
        }
        /**
         * Chooses a home activity in this order: the only match; else, after dropping
         * ignoredPackages, one that is currently the top activity of a recent task; then the
         * system's default resolution if it is among the candidates; then the first system-app
         * candidate; and finally the first system-app match ignoring the filter. If every step
         * fails, the intent stays unpinned and the system decides.
         */
        public static Intent buildHomeIntent(Context context, HashSet ignoredPackages)
        {
            Intent it = new Intent("android.intent.action.MAIN");
            it.addCategory("android.intent.category.HOME");
            it.addFlags(346030080);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> infoList = pm.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
            if (infoList == null || infoList.size() == 0)
            {
                return it;
            }
            // The single-match case is taken before ignoredPackages is applied, so a lone ignored
            // launcher is still chosen.
            if (infoList.size() == 1)
            {
                it.setPackage(infoList.get(0).activityInfo.packageName);
                return it;
            }
            List<ResolveInfo> filteredInfoList = infoList;
            if (ignoredPackages != null && ignoredPackages.size() > 0)
            {
                filteredInfoList = new ArrayList<ResolveInfo>();
                for (ResolveInfo info : infoList)
                {
                    if (!ignoredPackages.contains(info.activityInfo.packageName))
                    {
                        filteredInfoList.add(info);
                    }
                }
            }
            ComponentName runningComponent = findRunningComponent(context, filteredInfoList);
            if (runningComponent != null)
            {
                it.setComponent(runningComponent);
            }
	        else
	        {
	            ComponentName resolvedComponent = findResolvedComponent(pm, it, filteredInfoList);
	            if (resolvedComponent != null)
	            {
	                it.setComponent(resolvedComponent);
	            }
	            else
	            {
	                List enabledComponentList = filterEnabledComponents(pm, filteredInfoList);
	                if (enabledComponentList != null)
	                {
	                    it.setComponent((ComponentName) enabledComponentList.get(0));
	                }
		            else if (filteredInfoList.size() != infoList.size())
		            {
		                List unfilteredEnabledList = filterEnabledComponents(pm, infoList);
		                if (unfilteredEnabledList != null)
		                {
		                    it.setComponent((ComponentName) unfilteredEnabledList.get(0));
		                }
		            }
			    }
	        }
	        return it;
	    }
		/**
		 * Returns the default resolution only when it matches one of the candidates by both
		 * package and class name; otherwise null.
		 */
		private static ComponentName findResolvedComponent(PackageManager pm, Intent intent, List<ResolveInfo> resolvedInfos)
		{
			ActivityInfo activityInfo = null;
			ResolveInfo res = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (res == null)
            {
                return null;
            }
            activityInfo = res.activityInfo;
            for (ResolveInfo info : resolvedInfos)
            {
                if (activityInfo.name.equals(info.activityInfo.name) && activityInfo.packageName.equals(info.activityInfo.packageName))
                {
                    return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            return null;
		}
		/**
		 * Checks up to 20 running tasks in the order ActivityManager returns them. ComponentName
		 * equality compares package and class, so the first task whose top activity is a candidate
		 * wins.
		 */
		private static ComponentName findRunningComponent(Context context, List<ResolveInfo> resolvedInfos)
		{
			List<ComponentName> candidateComponents = new ArrayList<ComponentName>();
			for (ResolveInfo res : resolvedInfos)
			{
				candidateComponents.add(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			}
			List<ActivityManager.RunningTaskInfo> taskInfos = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(20);
			if (taskInfos != null && taskInfos.size() > 0)
			{
				for (ActivityManager.RunningTaskInfo taskInfo : taskInfos)
				{
					if (candidateComponents.contains(taskInfo.topActivity))
					{
						return taskInfo.topActivity;
					}
				}
			}
			return null;
		}
		/**
		 * Keeps system-app candidates as ComponentNames. Packages that can no longer be found are
		 * skipped, and an empty result comes back as null, not as an empty list.
		 */
		private static ArrayList filterEnabledComponents(PackageManager packageManager, List resolvedInfos)
		{
			ArrayList componentList = new ArrayList();
			for (ResolveInfo res : (List<ResolveInfo>) resolvedInfos)
			{
				String packageName = res.activityInfo.packageName;
				try
				{
					ApplicationInfo si = packageManager.getApplicationInfo(packageName, 0);
					// only system or updated system apps
					if ((si.flags & 1) != 0 || (si.flags & 128) != 0)
					{
						componentList.add(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
				}
			}
			if (componentList.size() > 0) {
				return componentList;
			}
			return null;
		}
        /**
         * Returns null when nothing resolves or when the resolution is a chooser, either the
         * platform ResolverActivity or a vendor resolver class matched case-insensitively. A
         * non-null result therefore means a single home activity would handle the intent.
         */
        public static ResolveInfo resolveDefaultLauncher(Activity2 currentActivity, Intent homeIntent)
        {
            ResolveInfo resolveInfo = currentActivity.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo == null)
            {
                return null;
            }
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo.name.toLowerCase(Locale.US).equals("com.huawei.android.internal.app.hwresolveractivity"))
            {
                return null;
            }
            if (activityInfo.name.equals(ResolverActivity.class.getName()))
            {
                return null;
            }
            return resolveInfo;
        }
	}

	private Context				context;
	/**
	 * Snapshot from the previous getForegroundTask call; it is null until the first call, so that
	 * call can never report a task.
	 */
	private LinkedList<ProcessStat> recentProcesses;
	/**
	 * Holds the running ps process only while its output is read; the finally block destroys it
	 * and resets it to null.
	 */
	private Process				topProcess					= null;
	/**
	 * Stop flag for the read loop; getForegroundTask clears it at the start and sets it when ps
	 * output ends.
	 */
	private volatile boolean	polling						= false;
	/**
	 * Replaced as a whole by refreshPackageLists instead of being edited in place. It is cleared
	 * by unregisterRefresh.
	 */
	private volatile ArrayList<String>	allowedPackages		= new ArrayList<String>();
	private volatile ArrayList<String>	homePackages		= new ArrayList<String>();
	private HomeLauncher		launcher					= new HomeLauncher(this);
	public UsageStatsTracker(Context context)
	{
		this.context = context;
	}
	final synchronized void registerRefresh()
	{
		// The lists are filled before the listener is added, so they are ready even if no state
		// change ever arrives.
		refreshPackageLists();
		AppAccessManager appAccess = FeatureSettings.getInstance().getAppControlHelper();
		HomeLauncher homeLauncher = launcher;
		appAccess.usageTracker.addListener(homeLauncher);
	}

	final synchronized void unregisterRefresh()
	{
		AppAccessManager appAccess = FeatureSettings.getInstance().getAppControlHelper();
		HomeLauncher homeLauncher = launcher;
		appAccess.usageTracker.removeListener(homeLauncher);
		// With both lists empty, isAllowed is false for every package, so getForegroundTask keeps
		// no processes until the lists are refreshed.
		homePackages.clear();
		allowedPackages.clear();
	}

	public final synchronized void refreshPackageLists()
	{
		// Rebuilt from the current launcher activities on every refresh; a launcher package listed
		// twice is added twice.
		homePackages.clear();
		Context context = MobileSecurityApplication.getInstance();
		for (ResolveInfo info : LauncherActivities.getLauncherActivities(context))
		{
			homePackages.add(info.activityInfo.packageName);
		}
		ArrayList<String> teamPkgs = FeatureSettings.getInstance().getAppControlHelper().usageTracker.getPackageNames(false);
		// the own package runs in its ":web" process from API 20 on
		if (AndroidVersion.getSdkInt() >= 20 && teamPkgs.remove(context.getPackageName()))
		{
			// For example, an own package "a.b" in the team list becomes "a.b:web", so it matches
			// the process name ps reports.
			teamPkgs.add(context.getPackageName() + ":web");
		}
		Set<String> exemptPackages = ExemptComponents.getExemptPackages();
		Arrays.toString(exemptPackages.toArray());
		Arrays.toString(teamPkgs.toArray());
		Arrays.toString(homePackages.toArray());
		teamPkgs.addAll(exemptPackages);
		allowedPackages = teamPkgs;
	}

	public final synchronized TaskInfo getForegroundTask()
	{
		polling = false;
		String foreground_task = null;
		LinkedList<ProcessStat> currentProcesses = new LinkedList<ProcessStat>();
		BufferedReader fis = null;
		try
		{

			// Lists all processes; the -P output is parsed by ProcessStat into package name, pid,
			// foreground flag and CPU times.
			topProcess = Runtime.getRuntime().exec("ps -x -P");
			fis = new BufferedReader(new InputStreamReader(topProcess.getInputStream()));
			String s;
			// Reads until the end of the ps output.
			while (!polling)
			{
				s = fis.readLine();
				// The header line starting with "USER" is skipped. Each other line is kept only if
				// it is foreground, has a real pid and belongs to an allowed or home package.
				if (s != null && !s.startsWith("USER"))
				{
					ProcessStat stat = new ProcessStat(s);
					if (stat.foreground && stat.pid != -1 && isAllowed(stat.packageName))
					{
						currentProcesses.add(stat);
					}
				}
				if (s == null)
				{
					polling = true;
				}
			}
		}
		catch (final IOException e)
		{
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException ignored)
				{
				}
			}
			if (topProcess != null)
			{
				try
				{
					topProcess.destroy();
				}
				catch (Exception ignored)
				{
				}
				topProcess = null;
			}
		}

		// Only processes seen in both snapshots are compared, matched by pid, because a single
		// snapshot gives no CPU-time difference.
		if (recentProcesses != null)
		{
			for (ProcessStat currentProcess : currentProcesses)
			{
				if (!isAllowed(currentProcess.packageName))
				{
					continue;
				}
				for (ProcessStat savedProcess : recentProcesses)
				{
					if (currentProcess.pid == savedProcess.pid)
					{
						// CPU time used since the previous poll; home packages need more to count
						int eps = isHomePackage(currentProcess.packageName) ? 25 : 5;
						// For example, system time 100 to 103 and user time 200 to 204 gives 7,
						// which counts for a normal package (over 5) but not for a home package
						// (needs over 25).
						if ((currentProcess.systemTime - savedProcess.systemTime
								+ (currentProcess.userTime - savedProcess.userTime) > eps)
								&& isForegroundProcess(currentProcess))
						{
							Context context = MobileSecurityApplication.getInstance();
							// The ":web" process is reported under the app's own package name.
							if (currentProcess.packageName.equals(context.getPackageName() + ":web"))
							{
								foreground_task = context.getPackageName();
							}
							else
							{
								foreground_task = currentProcess.packageName;
							}
						}
					}
					// Once a task is found, each later process is checked only against the first
					// saved entry before the loop breaks. A later process replaces the result only
					// if it matches that entry.
					if (foreground_task != null)
					{
						break;
					}
				}
			}
		}
		// The new snapshot is stored even when no task was found, so the next call compares
		// against this one.
		recentProcesses = currentProcesses;
		if (foreground_task != null)
		{
			TaskInfo info = new TaskInfo();
			// Only the package name is known, so it is used as both the package and the class
			// name.
			info.baseActivity = new ComponentName(foreground_task, foreground_task);
			info.topActivity = new ComponentName(foreground_task, foreground_task);
			return info;
		}
		return null;
	}

	private synchronized boolean isAllowed(String packageName)
	{
		return allowedPackages.contains(packageName) || homePackages.contains(packageName);
	}

	private synchronized boolean isHomePackage(String packageName)
	{
		return homePackages.contains(packageName);
	}

	private static boolean isForegroundProcess(ProcessStat stat)
	{
		boolean hasForeground = false;
		// From API 23 on, every process passes this check, so CPU time alone decides.
		if (AndroidVersion.getSdkInt() >= 23)
		{
			hasForeground = true;
		}
		else
		{
			File oomFile = new File("/proc/" + stat.pid + "/oom_adj");
			// A missing oom_adj file, or any read failure, leaves the result false.
			if (oomFile.exists())
			{
				FileInputStream is = null;
				try
				{
					is = new FileInputStream(oomFile);
					int read = is.read();
					// an oom_adj starting with '0' marks a foreground process
					boolean isZeroAdj = 48 == read;
					hasForeground = isZeroAdj;
				}
				catch (Exception e)
				{
					new StringBuilder("failed: ").append(e);
				}
				finally
				{
					AndroidVersion.closeQuietly((Closeable) is);
				}
			}
		}
		return hasForeground;
	}

	public UsageStatsTracker()
	{
	}
}
