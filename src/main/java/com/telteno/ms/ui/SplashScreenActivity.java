/*
 * Runs the launch screen while the application initializes, then opens EulaActivity or shows an
 * error dialog. Taps, timer ticks, init reports and dialog results are all turned into messages on
 * one Handler, so the state flags change only inside handleMessage. Two gates must both open
 * before anything happens: the splash delay (3000 ms, or a tap) and the init report from the
 * application observer. A negative init result shows an error dialog. One result can instead offer
 * to uninstall the previous version and then restart init. The splash is skipped when init has
 * started, no conflicting app exists and the license is accepted.
 */
package com.telteno.ms.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.tracking.TrackableActivity;

import app.core.Activity2;

public class SplashScreenActivity extends TrackableActivity implements MobileSecurityApplication.IApplicationInitObserver, AppDialog.IDialogListener, Handler.Callback, View.OnClickListener
{
    /**
     * Created with this activity as its Callback, so every queued message is handled by
     * handleMessage on the main thread.
     */
    private Handler             handler;
    private MobileSecurityApplication application;

    /**
     * This flag and initDone are the two gates; handleMessage acts on the init result only once
     * both are true, in either order.
     */
    private boolean             delayElapsed = false;
    private boolean             initDone = false;

    /**
     * Zero or positive means success; negative values choose which error dialog is shown.
     */
    private int                 initResult = 0;
    
    final private String        fatalInitErrorTag = "FatalInitError";
    final private String        uninstallPreviousVersionTag = "UninstallPreviousVersion";
    
    final private int           msgSplashDelayElapsed = 1;
    final private int           msgInitDone = 2;
    final private int           msgFinishActivity = 3;
    final private int           msgSkipSplash = 4;
    final private int           splashDelayMs = 3000;
    
    /**
     * For result -101, element 0 is compared with the previous-version package name and element 1
     * is passed to the dialog as param1.
     */
    private CharSequence[]      initArgs = null;
    
    /**
     * Set on the success path; from then on, a result from a dialog other than the uninstall
     * prompt no longer queues the app exit.
     */
    private boolean             fatalErrorShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.splash_screen);
        UiHelper.setPortraitIfSmall((Activity2) this);
        
        handler = new Handler(this);
        application = (MobileSecurityApplication)getApplication();
        
        boolean showSplash = true;
        if (application.isInitStarted() && !application.hasConflictingApp() && ApplicationSettings.getInstance().isLicenseAccepted())
            showSplash = false;
            
        if (showSplash) {
            // After 3000 ms the message sets delayElapsed; a tap on the root view can deliver it
            // sooner.
            handler.sendEmptyMessageDelayed(msgSplashDelayElapsed, splashDelayMs);
            
            findViewById(R.id.splashImage);
    
            View rootView = findViewById(R.id.splash_root);
            findViewById(R.id.splash_product_name);
            
            UiHelper.shouldSkipTracking(this);
            findViewById(R.id.splash_title_layout).setVisibility(View.GONE);
            rootView.setOnClickListener(this);
        } else {
            // Delay in milliseconds read from the intent; absent or 0 forwards at once without any
            // splash.
            int delay = getIntent().getIntExtra("splashscreen.startup.delay.skip.splash", 0);
            if (delay > 0)
                handler.sendEmptyMessageDelayed(msgSkipSplash, delay);
            else {
                // The isFinishing check keeps the EULA screen from being started twice if the
                // activity is already closing.
                if (!isFinishing()) {
                    final Intent activityIntent = new Intent(getApplicationContext(), EulaActivity.class);
                    startActivity(activityIntent);
                    finish();
                }
            }
        }
    }

    
    @Override
    public void onResume()
    {
        super.onResume();
        // Registered in onResume and removed in onPause, so init reports are received only while
        // the activity is in the foreground.
        application.addInitObserver(this);
    }

    @Override
    public void onPause()
    {
        application.removeInitObserver(this);

        // Pending messages are dropped only when the activity is closing; a plain pause keeps
        // them, so the flow resumes on return.
        if (isFinishing()) {
            handler.removeMessages(msgInitDone);
            handler.removeMessages(msgSplashDelayElapsed);
            handler.removeMessages(msgSkipSplash);
        }
        
        super.onPause();
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.splash_root) {
            // Removes the pending timer and posts the message immediately, which skips the rest of
            // the 3000 ms wait.
            handler.removeMessages(msgSplashDelayElapsed);
            handler.sendEmptyMessage(msgSplashDelayElapsed);
        }
    }

    public final void onInitStateChanged(int result, CharSequence[] arguments)
    {
        // Stops observing after the first report; result and arguments are stored before
        // msgInitDone is posted so handleMessage reads them.
        application.removeInitObserver(this);
        initResult = result;
        initArgs = arguments;
        handler.sendEmptyMessage(msgInitDone);
    }

    public final void onButtonResult(int dlgResCode, String tag)
    {
        if (uninstallPreviousVersionTag.equals(tag)) {
            // Only result code 2 sends the uninstall request; any other code exits the app.
            if (dlgResCode == 2) {
                ContentValues values = new ContentValues();
                values.put("fsms.action.uninstall.request", true);
                // Authority is the previous-version package name from resources plus a fixed
                // provider suffix; the insert carries a single true flag.
                String uri = "content://" + getString(R.string.PREVIOUS_VERSION_PKG_NAME) + ".ms.settings.applicationinfoprovider/info";

                try {
                    getContentResolver().insert(Uri.parse(uri), values);
                } catch (Exception e) {
                    // If the insert throws, a finish is queued and init is not started again.
                    handler.sendEmptyMessage(msgFinishActivity);
                    return;
                }
            
                application.beginInit();
            } else {
                handler.sendEmptyMessage(msgFinishActivity);
            }
        } else {
            if (!fatalErrorShown)
                handler.sendEmptyMessage(msgFinishActivity);
        }
    }

    public final void onOtherButton(int dlgResCode, String tag)
    {
    }

    public boolean handleMessage(Message msg)
    {
        if (msg.what == msgSplashDelayElapsed) {
            delayElapsed  = true;
        }
        else if (msg.what == msgInitDone) {
            initDone = true;
        }
        else if (msg.what == msgFinishActivity) {
            // Exits the application and then closes this activity; returns without checking the
            // gates.
            MobileSecurityApplication.exitApp();
            finish();
            return true;
        }
        else if (msg.what == msgSkipSplash) {
            if (!isFinishing()) {
                final Intent activityIntent = new Intent(getApplicationContext(), EulaActivity.class);
                startActivity(activityIntent);
                finish();
            }
            return true;
        }
        
        // Example: init reports at 1 s and the timer fires at 3 s, so only the second message
        // passes this check.
        if (delayElapsed && initDone) {
            if (initResult < 0) {
                final Bundle bundle = new Bundle();
                int errorTitleNum = 0;
                
                // Result codes map to dialog title numbers: -100, -3 and -2 each get their own
                // title, and any other negative code except -101 gets 105.
                if (initResult == -100)
                {
                    errorTitleNum = 101;
                }
                else if (initResult == -3)
                {
                    errorTitleNum = 102;
                }
                else if (initResult == -2)
                {
                    errorTitleNum = 103;
                }
                else if (initResult == -101)
                {
                    CharSequence param1 = initArgs[0];
                    bundle.putCharSequence("param1", initArgs[1]);
                    String prev_pkg = getString(R.string.PREVIOUS_VERSION_PKG_NAME);
                    // An empty package string never matches; a match shows the uninstall/cancel
                    // prompt and returns before the fatal dialog.
                    if (prev_pkg.length() > 0 && prev_pkg.contentEquals(param1)) {
                        bundle.putInt("positive_button_res_id", R.string.UNINSTALL);
                        bundle.putInt("negative_button_res_id", R.string.CANCEL);
                        
                        AppDialog.showTypeThreeDialog(211, bundle, uninstallPreviousVersionTag, this, this);
                        return true;
                    } else
                        errorTitleNum = 104;

                }
                else {
                    errorTitleNum = 105;
                }
                
               // Dismissing this dialog leads to onButtonResult, which queues msgFinishActivity
               // unless fatalErrorShown is set.
               AppDialog.showTypeTwoDialog(errorTitleNum, bundle, fatalInitErrorTag, this, this);
            }
            else {
                // On success the flag is set first, then any open fatal error dialog is closed, so
                // closing it does not trigger the exit path.
                fatalErrorShown = true;
                AppDialog.dismissDialog(fatalInitErrorTag, this);
                if (!isFinishing()) {
                    final Intent activityIntent = new Intent(getApplicationContext(), EulaActivity.class);
                    startActivity(activityIntent);
                    finish();
                }
            }
        }
        return true;
    }
}
