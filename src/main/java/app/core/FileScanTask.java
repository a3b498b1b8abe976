/*
 * Runs queued scan jobs. addScanJob records a job in the job database, can also store an entry for
 * each installed package the job covers, and queues the job; onRun then pulls each entry from the
 * job and passes it to scanFile. scanFile resolves the path and asks the ScanController engine for
 * a verdict; when that gives none, it falls back to the ScanSession scanner, sending progress,
 * codes, infections and results through ScanReporter. A USE_SKELETON verdict makes onRun scan the
 * same entry again through a reduced skeleton file, and cancel flags and interrupts both scanners.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.RemoteCallbackList;
import android.text.TextUtils;

import com.telteno.ufo.Infection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileScanTask
  extends BaseTask
{
  /**
   * Bytes sent by the fallback scanner so far in a type 6 job, passed to each later fallback scan;
   * it is -1 for other job types, where it is never increased.
   */
  private long accumulatedSize;
  private final ScanReporter callbacks;
  private final ScanSession fileScanner;
  private final ScanController scanEngine;
  /**
   * Set once a fallback scan returns IDLE_SCAN_SIZE_LIMIT_EXCEEDED, which turns the fallback
   * scanner off for the rest of the job until onRun clears it.
   */
  private boolean sizeLimitReached = false;
  private final InfectionReporter infectionReporter;
  
  private FileScanTask(ScanReporter scanReporter, HandlerContext handlerContext, ScanSession scanSession, ScanController scanController, JobDatabase jobDatabase, InfectionReporter reporter)
  {
    super(handlerContext, "Scanner", jobDatabase);
    callbacks = scanReporter;
    fileScanner = scanSession;
    scanEngine = scanController;
    infectionReporter = reporter;
  }
  
  /**
   * Builds its own reporter, session, controller and infection reporter, each given a fresh
   * endpoint source from DeviceWiper.createEndpointSource().
   */
  public FileScanTask(RemoteCallbackList callbackList, HandlerContext handlerContext, JobDatabase jobDatabase)
  {
    this(new ScanReporter(callbackList, jobDatabase), handlerContext, new ScanSession(DeviceWiper.createEndpointSource()), new ScanController(new ReputationLookup(DeviceWiper.createEndpointSource())), jobDatabase, new InfectionReporter(AppContextProvider.getContext(), DeviceWiper.createEndpointSource()));
  }
  
  /**
   * Scans one entry and returns its verdict; with skeleton set it skips the progress event and
   * scans a reduced skeleton built from the file. CANCELLED is returned when the task is cancelled
   * or the job paused, checked before each scanner call and again at the end, so a verdict already
   * reported can still come back as CANCELLED.
   */
  private AppContextProvider.ScanResult scanFile(Condition.ScanJobEntry entry, Condition job, boolean skeleton)
  {
    String path = entry.entryNode;
    // An entry without a path reports code 101 and counts as ERROR.
    if (path == null)
    {
      callbacks.reportCode(job, 101);
      return AppContextProvider.ScanResult.ERROR;
    }
    if (!skeleton)
    {
      ScanReporter reporter = callbacks;
      if (job != null)
      {
        job.node = path;
        reporter.reportEvent(3, job, 0);
      }
    }
    // followLinks is passed negated; a path that cannot be resolved is reported and returned as
    // CLEAN.
    CachedFile target = CommandRequest.resolve(new File(path), !entry.followLinks);
    if (target == null)
    {
      callbacks.reportResult(AppContextProvider.ScanResult.CLEAN, job);
      return AppContextProvider.ScanResult.CLEAN;
    }
    // The stats kind comes from the job type only for detailed jobs: type 6 gives LIST, 2 PACKAGE,
    // 1 FILE and 7 BOOT; any other type, or a job that is not detailed, keeps OTHER.
    int kind = ScanStats.ScanStatsKind.OTHER;
    if (job.detailed)
    {
      int jobType = job.getType();
      if (jobType == 6) {
        kind = ScanStats.ScanStatsKind.LIST;
      } else if (jobType == 2) {
        kind = ScanStats.ScanStatsKind.PACKAGE;
      } else if (jobType == 1) {
        kind = ScanStats.ScanStatsKind.FILE;
      } else if (jobType == 7) {
        kind = ScanStats.ScanStatsKind.BOOT;
      }
    }
    ScanStats stats = new ScanStats(kind);
    Infection infection;
    AppContextProvider.ScanResult result;
    // The test file is flagged INFECTED at severity 1 without calling either scanner.
    if (target.getType() == CachedFile.Kind.TEST_FILE)
    {
      infection = new Infection(path, "EICAR", entry.followLinks);
      infection.details = "EICAR-AV-Test";
      infection.severity = 1;
      result = AppContextProvider.ScanResult.INFECTED;
      stats.result = ScanStats.ScanStatsResult.INFECTED;
      stats.level = ScanStats.ScanStatsLevel.TEST;
    }
    else
    {
      String sha = target.readText();
      // The fallback text only feeds the log line below.
      if (sha == null) {
        sha = "sha unknown";
      }
      UltralightSettings settings = UltralightSettings.getInstance();
      if (skeleton)
      {
        String options = fileScanner.fetchOptions(settings);
        // When no options are fetched, a built-in default options string is used.
        if (options == null) {
          options = "{\"APK\": {\"include\": [{\"file\": \"classes.dex\"},{\"file\": \"AndroidManifest.xml\"}, {\"file\": \"resources.arsc\"}, {\"dir\": \"META-INF/\"}, {\"preview\": 150000, \"dir\": \"lib/\"}, {\"dir\": \"res/\", \"preview\": 512}, {\"dir\": \"assets/\", \"preview\": 512}],\"add\": [{\"file\": \"_FS_SKELETON_FILE_\"}]}}";
        }
        File skeletonFile = SkeletonFactory.SkeletonKind.build(target, options);
        // A failed skeleton build returns ERROR without reporting a code or result.
        if (skeletonFile == null) {
          return AppContextProvider.ScanResult.ERROR;
        }
        String targetSha = target.readText();
        long length = target.getLength();
        // Scan the reduced skeleton instead of the original file
        target = new ReplacedScanTarget(skeletonFile, targetSha, length);
      }
      AppLog.LogChannel.log("Scanning file: " + path + " (" + sha + ")");
      String archiveName = null;
      if (target.getType() == CachedFile.Kind.ARCHIVE) {
        archiveName = ((ArchiveScanTarget)target).getArchiveName();
      }
      // Unless ULSETT_a12 is set, paths under /system/ or /data/app-private/ are reported and
      // returned as UNKNOWN_SKIPPED without scanning.
      if ((!UltralightSettings.getInstance().getBoolean("ULSETT_a12")) && ((path.startsWith("/system/")) || (path.startsWith("/data/app-private/"))))
      {
        callbacks.reportResult(AppContextProvider.ScanResult.UNKNOWN_SKIPPED, job);
        return AppContextProvider.ScanResult.UNKNOWN_SKIPPED;
      }
      infection = new Infection(path, archiveName, entry.followLinks);
      // Checked under the task lock, the same lock addScanJob takes to clear the cancelled flag.
      synchronized (this)
      {
        if ((isCancelled()) || (job.state == Mode.TaskState.PAUSED)) {
          return AppContextProvider.ScanResult.CANCELLED;
        }
      }
      RetryBackoff backoff = job.backoff;
      result = scanEngine.scan(target, infection, backoff, stats);
      ReputationLookup engine = scanEngine.engine;
      if ((engine.params instanceof DoormanTokenClient)) {
        ((DoormanTokenClient)engine.params).reportStats(stats);
      }
      // ERROR reports code 100 but still goes on to the fallback below; EXPIRED reports 102,
      // records stats and ends the scan.
      if (result == AppContextProvider.ScanResult.ERROR)
      {
        callbacks.reportCode(job, 100);
      }
      else if (result == AppContextProvider.ScanResult.EXPIRED)
      {
        callbacks.reportCode(job, 102);
        TelemetryManager.getInstance(AppContextProvider.getContext()).recordEvent(stats);
        return AppContextProvider.ScanResult.EXPIRED;
      }
      // No verdict from the engine: retry with the session scanner if enabled
      if ((result == AppContextProvider.ScanResult.UNKNOWN) || (result == AppContextProvider.ScanResult.ERROR) || (result == AppContextProvider.ScanResult.UNKNOWN_PARTIAL) || (result == AppContextProvider.ScanResult.AUTHENTICATION_ERROR))
      {
        // The fallback runs only while ULSETT_z1 is set and no earlier fallback in this job has
        // hit the size limit; ULSETT_a4 is passed through to it.
        if ((settings.getBoolean("ULSETT_z1")) && (!sizeLimitReached))
        {
          synchronized (this)
          {
            if ((isCancelled()) || (job.state == Mode.TaskState.PAUSED)) {
              return AppContextProvider.ScanResult.CANCELLED;
            }
          }
          result = fileScanner.performScan(target, infection, backoff, settings.getBoolean("ULSETT_a4"), stats, accumulatedSize);
          ScanSession session = fileScanner;
          if ((session.params instanceof DoormanTokenClient)) {
            ((DoormanTokenClient)session.params).reportStats(stats);
          }
          // Only type 6 jobs add up bytes sent. For example, fallbacks that send 4000 and then
          // 6000 bytes leave accumulatedSize at 10000 for the next fallback call.
          int jobType = job.getType();
          long sent = fileScanner.bytesSent;
          if (jobType == 6) {
            accumulatedSize += sent;
          }
          if (result == AppContextProvider.ScanResult.EXPIRED) {
            callbacks.reportCode(job, 102);
          } else if (result == AppContextProvider.ScanResult.ERROR) {
            callbacks.reportCode(job, 100);
          } else if (result == AppContextProvider.ScanResult.AUTHENTICATION_ERROR) {
            callbacks.reportCode(job, 104);
          } else if (result == AppContextProvider.ScanResult.IDLE_SCAN_SIZE_LIMIT_EXCEEDED) {
            sizeLimitReached = true;
          }
        }
        else
        {
          AppLog.LogChannel.log("sb: false");
        }
      }
    }
    // Stats are recorded for every verdict except AUTHENTICATION_ERROR and USE_SKELETON; the
    // skeleton pass that follows USE_SKELETON records its own.
    if ((result != AppContextProvider.ScanResult.AUTHENTICATION_ERROR) && (result != AppContextProvider.ScanResult.USE_SKELETON)) {
      TelemetryManager.getInstance(AppContextProvider.getContext()).recordEvent(stats);
    }
    // Infections go to the reporter callbacks and, when present, to infectionReporter together
    // with the scanned target, which is the skeleton wrapper on a skeleton pass.
    if ((result == AppContextProvider.ScanResult.INFECTED) || (result == AppContextProvider.ScanResult.INFECTED_PUA))
    {
      callbacks.reportInfection(infection, job);
      if (infectionReporter != null) {
        infectionReporter.report(infection, target);
      }
    }
    // USE_SKELETON is not reported, since onRun rescans the entry at once and that pass reports
    // the result.
    if (result != AppContextProvider.ScanResult.USE_SKELETON) {
      callbacks.reportResult(result, job);
    }
    if ((!isCancelled()) && (job.state != Mode.TaskState.PAUSED)) {
      return result;
    }
    return AppContextProvider.ScanResult.CANCELLED;
  }
  
  /**
   * Marks the job RUNNING and sends event 1.
   */
  @Override
  protected final void onStart(Mode mode)
  {
    ScanReporter reporter = callbacks;
    Condition job = (Condition)mode;
    if (job != null)
    {
      job.state = Mode.TaskState.RUNNING;
      reporter.reportEvent(1, job, 0);
    }
  }
  
  /**
   * Marks the job FINISHED, saves its record only when priority is 0 or 101, and sends event 2. A
   * type 6 job whose priority is not 103, the value onRun stores on cancel, stores the finish time
   * under ULSETT_z17.
   */
  @Override
  protected final void onStop(Mode mode)
  {
    ScanReporter reporter = callbacks;
    Condition job = (Condition)mode;
    if (job != null)
    {
      job.state = Mode.TaskState.FINISHED;
      int code = job.priority;
      if ((code == 0) || (code == 101)) {
        reporter.store.saveRecord(job);
      }
      reporter.reportEvent(2, job, 0);
    }
    if ((job.getType() == 6) && (mode.priority != 103)) {
      UltralightSettings.getInstance().setLong("ULSETT_z17", System.currentTimeMillis());
    }
  }
  
  @Override
  protected final void onRun(Mode mode)
  {
    Condition job = (Condition)mode;
    // Type 6 jobs count fallback bytes from 0 while other types hold -1, and the size-limit flag
    // is cleared, so neither carries over from the previous job.
    accumulatedSize = job.getType() == 6 ? 0L : -1L;
    sizeLimitReached = false;
    // A job that fails matches() reports its priority as the code, or 100 when priority is 0, and
    // scans nothing.
    if (!job.matches())
    {
      int code = job.priority == 0 ? 100 : job.priority;
      callbacks.reportCode(job, code);
      return;
    }
    ScanReporter reporter = callbacks;
    if (job != null) {
      reporter.reportEvent(6, job, 0);
    }
    // Entries are pulled until getResult returns null. CANCELLED, EXPIRED and AUTHENTICATION_ERROR
    // store 103, 102 or 104 in priority, which onStop reads, and end the job, as does ERROR when
    // stopOnError is set.
    if (job.count != 0L)
    {
      for (;;)
      {
        Condition.ScanJobEntry entry = job.getResult();
        if (entry == null) {
          return;
        }
        AppContextProvider.ScanResult result = scanFile(entry, job, false);
        if (result == AppContextProvider.ScanResult.CANCELLED)
        {
          job.priority = 103;
          return;
        }
        if ((result == AppContextProvider.ScanResult.ERROR) && (job.stopOnError)) {
          return;
        }
        if (result == AppContextProvider.ScanResult.EXPIRED)
        {
          job.priority = 102;
          return;
        }
        if (result == AppContextProvider.ScanResult.AUTHENTICATION_ERROR)
        {
          job.priority = 104;
          return;
        }
        // USE_SKELETON triggers a second pass over the same entry, whose verdict is not checked.
        if (result == AppContextProvider.ScanResult.USE_SKELETON) {
          scanFile(entry, job, true);
        }
        // Each entry gets a fresh backoff, so retry state from one file does not carry into the
        // next.
        job.backoff = new RetryBackoff();
      }
    }
  }
  
  /**
   * Sets the controller and engine cancelled flags, aborts and disconnects any open connection,
   * cancels the engine params and interrupts a sleeping backoff thread, then does the same for the
   * session. Locks are taken in the order controller, engine, connection holder.
   */
  @Override
  protected final void cancel()
  {
    ScanController controller = scanEngine;
    controller.setCancelled(true);
    synchronized (controller)
    {
      ReputationLookup engine = controller.engine;
      synchronized (engine)
      {
        engine.cancelled = true;
        synchronized (engine)
        {
          if (engine.connectionHolder != null)
          {
            ConnectionHolder holder = engine.connectionHolder;
            synchronized (holder)
            {
              holder.aborted = true;
              if (holder.urlConnection != null) {
                holder.urlConnection.disconnect();
              }
            }
          }
        }
        if (engine.params != null) {
          engine.params.cancel();
        }
      }
      if (controller.chained != null)
      {
        RetryBackoff backoff = controller.chained;
        if (backoff.sleeper != null) {
          backoff.sleeper.interrupt();
        }
      }
    }
    ScanSession session = fileScanner;
    ScanState connection = session.connection;
    synchronized (connection)
    {
      connection.cancelled = true;
      connection.notifyCancelled();
    }
    if (session.currentCall != null)
    {
      RetryBackoff backoff = session.currentCall;
      if (backoff.sleeper != null) {
        backoff.sleeper.interrupt();
      }
    }
    if (session.params != null) {
      session.params.cancel();
    }
    session.cancelled = true;
  }
  
  /**
   * Returns the new job's database id, or 0 when type 1 or 2 has no target, the insert gives no
   * positive id, or the type is not 1 to 7.
   */
  public final long addScanJob(int type, String target, boolean scanFlag, boolean jobFlag, boolean recordFlag)
  {
    if (((type != 2) && (type != 1)) || (target != null))
    {
      long id = db.insertRecord(type, target, scanFlag, recordFlag);
      if (id <= 0L) {
        return 0L;
      }
      Condition job = null;
      switch (type)
      {
      case 1: 
        job = new InfectionTask(id, target, jobFlag);
        break;
      case 2: 
        job = new PackageScanJob(id, target, scanFlag, jobFlag);
        break;
      case 3: 
        job = new ListCondition(id, jobFlag);
        break;
      case 4: 
        job = new RangeCondition(id, scanFlag);
        break;
      case 5: 
        job = new CompoundFilter(id, scanFlag);
        break;
      case 6: 
        job = new ShuffledList(id);
        break;
      case 7: 
        job = new BootScanJob(id, scanFlag);
        break;
      default: 
        break;
      }
      if (job == null) {
        return 0L;
      }
      // The job keeps the list returned by db.listAll().
      job.ids = db.listAll();
      int jobType;
      // With ULSETT_a13 set, job types 1, 3, 5, 6 and 7 first store a database entry for each
      // package the job covers.
      if ((UltralightSettings.getInstance().getBoolean("ULSETT_a13")) && (((jobType = job.getType()) == 1) || (jobType == 3) || (jobType == 6) || (jobType == 5) || (jobType == 7)))
      {
        long startTime = System.currentTimeMillis();
        for (PackageInfo info : (List<PackageInfo>)getJobPackages(job))
        {
          String packageName = info.packageName;
          String publicSourceDir = info.applicationInfo.publicSourceDir;
          String label = PackageUtils.getAppLabel(AppContextProvider.getContext().getPackageManager(), info);
          // Without a label, the last segment of the source path is used, so /data/app/x/base.apk
          // gives base.apk.
          if (TextUtils.isEmpty(label))
          {
            String[] parts = publicSourceDir.split("/");
            label = parts[(parts.length - 1)];
          }
          long updateTime;
          // Stores the later of the update and first install times.
          if (info.lastUpdateTime > info.firstInstallTime) {
            updateTime = info.lastUpdateTime;
          } else {
            updateTime = info.firstInstallTime;
          }
          boolean installed;
          if (info.firstInstallTime > 0L) {
            installed = true;
          } else {
            installed = false;
          }
          boolean systemPackage = PackageUtils.isSystemPackage(info);
          boolean onExternalStorage;
          // 0x40000 is the ApplicationInfo external storage flag bit.
          if ((info.applicationInfo.flags & 0x40000) != 0) {
            onExternalStorage = true;
          } else {
            onExternalStorage = false;
          }
          // A package with no install time that is neither flagged external nor a system package
          // counts as external when its source path starts with the external storage directory.
          if ((!installed) && (!onExternalStorage) && (!systemPackage))
          {
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if ((!TextUtils.isEmpty(externalPath)) && (!TextUtils.isEmpty(publicSourceDir))) {
              onExternalStorage = publicSourceDir.startsWith(externalPath);
            }
          }
          boolean launchable = PackageUtils.hasLaunchIntent(AppContextProvider.getContext().getPackageManager(), info.packageName);
          db.insertEntry(packageName, publicSourceDir, label, updateTime, onExternalStorage, installed, systemPackage, launchable);
        }
        // For types 3 and 6, the time taken before the loop is passed to removeById.
        if ((jobType == 3) || (jobType == 6)) {
          db.removeById(startTime);
        }
      }
      jobs.add(job);
      // Clearing cancelled under the task lock lets a new job run after an earlier cancel.
      synchronized (this)
      {
        cancelled = false;
      }
      db.saveItem((Mode)job);
      return id;
    }
    return 0L;
  }
  
  /**
   * Type 1 gives the single named package, or an empty list when it is not installed; types 3 and
   * 6 give the list job's packages; 5 and 7 give those of the compound filter's first part; any
   * other type gives an empty list.
   */
  private static List getJobPackages(Condition job)
  {
    int type = job.getType();
    List<PackageInfo> packages = new ArrayList<>();
    if (type == 1)
    {
      String packageName = ((InfectionTask)job).packageName;
      try
      {
        packages.add(AppContextProvider.getContext().getPackageManager().getPackageInfo(packageName, 0));
      }
      catch (PackageManager.NameNotFoundException e) {}
    }
    else if ((type != 3) && (type != 6))
    {
      if ((type == 5) || (type == 7)) {
        packages = ((CompoundFilter)job).first.getPackages();
      }
    }
    else
    {
      packages = ((ListCondition)job).getPackages();
    }
    return packages;
  }
}
