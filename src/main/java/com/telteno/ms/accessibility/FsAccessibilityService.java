/*
 * Turns accessibility events into component changes and passes them to the registered activity
 * monitor. On creation it loads the app's display names, seeds the dialog class list, starts the
 * monitor service and posts a message that runs FsAccessibility's pending launch. Settings clicks
 * and other apps' dialogs that mention an app name are reported as settingsComponent. Other window
 * changes report the event's own package and class. The static monitor is read and written only
 * under the class lock.
 */
package com.telteno.ms.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.telteno.ms.telteno_pc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.MonitorService;

/**
 * A class for detecting component changes in the active window.
 */
public class FsAccessibilityService extends AccessibilityService implements Handler.Callback {

    public interface IAccessibilityCallback {

        void onComponentChanged(ComponentName comp);

        void onAccessibilityDisabled();
    }

    /**
     * The alert dialog names seed the known list. The base classes are used only for subclass
     * checks on unknown class names.
     */
    private static final String[] alertDialogClasses = {"android.app.AlertDialog", "android.support.v7.app.AlertDialog"};
    private static final String[] dialogBaseClasses = {"android.app.Dialog", "android.support.v4.app.DialogFragment",
            "android.app.DialogFragment"};
    /**
     * Pairs the settings package with this service's class name. It is reported whenever a
     * settings screen or a dialog mentions the app.
     */
    public static final ComponentName settingsComponent = new ComponentName("com.android.settings", FsAccessibilityService
            .class.getName());

    static void setActivityMonitor(FsAccessibilityActivityMonitor monitor) {
        // This uses the same class lock as event dispatch, so a swap waits for any callback in
        // progress.
        synchronized (FsAccessibilityService.class) {
            activityMonitor = monitor;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appNames = new ArrayList<>();
        appNames.add(getString(R.string.APP_NAME_LONG));
        appNames.add(getString(R.string.BROWSER_NAME));
        knownDialogClasses = new ArrayList<>();
        knownDialogClasses.addAll(Arrays.asList(alertDialogClasses));

        handler = new Handler(this);
        Intent intent = new Intent(this, MonitorService.class);
        intent.setAction("action_hjrg45eds_8wmn");
        startService(intent);

        // The pending-launch check is posted, so it runs on a later pass of the looper instead of
        // inside onCreate.
        handler.sendEmptyMessage(8001);

    }

    @Override
    public void onDestroy() {
        synchronized (FsAccessibilityService.class) {
            if (activityMonitor != null) {
                // The monitor is told before teardown. The monitor itself checks the enabled
                // setting before stopping parental control.
                activityMonitor.onAccessibilityDisabled();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(final AccessibilityEvent event) {
        if (event == null) {
            return;
        }

        /*
         * Iterate all children
         */
        if (event != null) {
            event.getSource();
            if (event.getSource() != null) {
                AccessibilityNodeInfo parent = event.getSource().getParent();
                if (parent != null) {
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        AccessibilityNodeInfo child = parent.getChild(i);
                    }
                }
            }
        }

        // Events without both a package and a class name cannot form a component, so they are
        // dropped.
        if (TextUtils.isEmpty(event.getPackageName()) || TextUtils.isEmpty(event.getClassName())) {
            return;
        }

        ComponentName component = null;

        // A click in system settings whose text names the app marks the settings screen as open.
        // Any other click clears that mark, and a click is reported only in the settings case.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            /*
             * track user going to settings
             */
            if ("com.android.settings".equals(event.getPackageName()) && containsAppName(event)) {
                component = settingsComponent;
                inSettingsScreen = true;
            } else {
                inSettingsScreen = false;
            }
        } else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && !inSettingsScreen) {
            /*
             * handle dialogs of other packages
             */
            if (!getPackageName().equals(event.getPackageName()) && isDialogClass(event.getClassName().toString())) {
                // Window changes are ignored while the settings mark is set. Another app's dialog
                // that mentions the app is reported as settingsComponent, and otherwise the mark
                // is cleared and nothing is reported.
                if (containsAppName(event)) {
                    /*
                     * dialog mentions the app name, treat it as the settings screen
                     */
                    component = settingsComponent;
                } else {
                    inSettingsScreen = false;
                }
            } else {
                // Window changes from this app, or from classes that are not dialogs, report the
                // event's own package and class.
                component = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());
            }
        } else {
            // Any other event type clears the settings mark without reporting anything.
            inSettingsScreen = false;
        }

        if (component == null) {
            return;
        }

        synchronized (FsAccessibilityService.class) {
            if (activityMonitor != null) {
                activityMonitor.onComponentChanged(component);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    private boolean containsAppName(final AccessibilityEvent event) {
        // This matches if any event text contains any app name as a substring. Null entries are
        // skipped.
        List<CharSequence> texts = event.getText();
        if ((texts == null) || texts.isEmpty()) {
            return false;
        }

        for (CharSequence charSequence : texts) {
            if (charSequence == null) {
                continue;
            }
            String s = charSequence.toString();
            for (String name : appNames) {
                if (s.contains(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDialogClass(String className) {
        // Known names are checked first. The list grows with each name later proven to be a dialog
        // subclass, so repeated lookups skip reflection.
        for (String dlg : knownDialogClasses) {
            if (dlg.equals(className)) {
                return true;
            }
        }
        Class<?> cls;
        try {
            // A null loader means the bootstrap loader, and false skips static initialisation.
            // Names that loader cannot resolve count as non-dialogs.
            cls = Class.forName(className, false, null);
        } catch (ClassNotFoundException cnfe) {
            return false;
        }
        for (String base : dialogBaseClasses) {
            try {
                Class<?> dlgBase = Class.forName(base, false, null);
                if (dlgBase.isAssignableFrom(cls)) {
                    knownDialogClasses.add(className);
                    return true;
                }
            } catch (ClassNotFoundException cnfe) {
                // Ignore
            }
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 8001 is the code posted from onCreate. Any other message returns false, which leaves it
        // unhandled.
        if (msg.what == 8001) {
            FsAccessibility.launchPendingIntent(FsAccessibilityService.this);
            return true;
        }

        return false;
    }

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private ArrayList<String> appNames;
    private ArrayList<String> knownDialogClasses;
    // tracks whether the settings screen is shown
    private boolean inSettingsScreen;
    private Handler handler;

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static FsAccessibilityActivityMonitor activityMonitor = null;
}
