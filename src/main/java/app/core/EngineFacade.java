/*
 * Static entry points that pass application setup, teardown and queued scan tasks to Logger.
 * Instances only hold a view provider taken from a config builder.
 */
package app.core;

import com.telteno.ms.engine.MobileSecurityApplication;

public final class EngineFacade {
   public ViewProvider<?> provider;

   EngineFacade(Activity2.ConfigBuilder builder) {
      this.provider = builder;
   }

   public EngineFacade() {
   }

   public static void enqueue(ScanTask task) {
      // Each task is wrapped in a ConfigUpdateRunnable and handed to Logger's executor.
      Logger.getExecutor().execute(new ConfigUpdateRunnable(task));
   }

   public static void initialize(MobileSecurityApplication application) {
      Logger.initialize(application);
   }

   public static void release() {
      Logger.release();
   }
}
