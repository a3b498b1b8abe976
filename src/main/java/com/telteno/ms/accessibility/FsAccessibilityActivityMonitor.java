package com.telteno.ms.accessibility;

import android.content.ComponentName;
import android.content.Context;

import com.telteno.activitymonitor.TaskInfo;

import app.core.TaskMonitor;
import app.core.FeatureSettings;
import app.core.FeatureType;

/**
 * A class for monitoring the active top level component on the device screen
 * using Accessibility Services.
 */
public class FsAccessibilityActivityMonitor implements TaskMonitor, FsAccessibilityService.IAccessibilityCallback {

  /**
   * A constructor sets the context
   *
   * @param context mobile security application context
   */
  public FsAccessibilityActivityMonitor(final Context context) {

    this.context = context;

  }

  //~ Methods for interface ActivityMonitor --------------------------------------------------------------------------

  @Override
  public final boolean shouldMonitor(TaskMonitor.Listener monitor) {

    // This stores the callback under the same lock used for dispatch, then registers the monitor
    // with the service outside it, since the service dispatches under its own lock. It always
    // returns true.
    synchronized (this) {
      callback = monitor;
    }
    FsAccessibilityService.setActivityMonitor(this);
    return true;
  }

  @Override
  public final boolean isActive() {

    // Calling this clears the callback and unregisters from the service. It always returns true.
    synchronized (this) {
      callback = null;
    }
    FsAccessibilityService.setActivityMonitor(null);
    return true;
  }

  @Override
  public final boolean isPaused() {

    // True only while a callback is set and the accessibility service is enabled
    return callback != null && FsAccessibility.isServiceEnabled(context);
  }

  //~ Methods for interface IAccessibilityCallback -------------------------------------------------------------------

  @Override
  public final void onComponentChanged(ComponentName component) {

    synchronized (this) {
      if (callback != null) {
        // The lock ensures isActive cannot clear the callback midway through a dispatch. Base and
        // top activity are both set to the single reported component.
        TaskInfo task = new TaskInfo();

        task.baseActivity = component;
        task.topActivity = component;

        callback.onTaskChanged(task);
      }
    }
  }

  @Override
  public final void onAccessibilityDisabled() {
    // service disabled, stop parental control
    if (!FsAccessibility.isServiceEnabled(context)) {
      // Parental control is turned off only when the service is really disabled in settings. The
      // enum ordinal serves as the feature id.
      FeatureSettings.getInstance().postFeatureChange(FeatureType.PARENTAL_CONTROL.ordinal(), false);
    }
  }

  //~ Instance fields ------------------------------------------------------------------------------------------------

  private final Context context;
  private TaskMonitor.Listener callback;

}
