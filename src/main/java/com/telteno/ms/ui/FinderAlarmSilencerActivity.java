/*
 * Shown while an alarm sounds, this activity turns each touch-down, key-down, or screen-on,
 * user-present or media-button broadcast into one call: it reads the boolean "alarm_reset" extra
 * from its current intent and passes it to the SIM-state helper's setComponentsEnabled.
 * onNewIntent swaps in the newest intent, so every later read sees its extras, and finishes when
 * "alarm_stopped" is set. On destroy it unregisters the receiver and, if "alarm_reset" was set,
 * starts the setting-changed notification activity.
 */
package com.telteno.ms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.telteno.ms.tracking.TrackableActivity;

import app.core.AntiTheftManager;

/*
 * An activity that is shown while the alarm is active.
 *
 * Touching the screen, pressing a key, or the screen being turned on or
 * unlocked silences the alarm.
 */
public class FinderAlarmSilencerActivity extends TrackableActivity
{    
    /**
     * Lets the anonymous receiver read the activity's current intent, which onNewIntent may have
     * replaced.
     */
    final FinderAlarmSilencerActivity activity = this;
    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            intent.getAction();

            // Read from the activity's intent, not the broadcast; a missing extra counts as false.
            boolean alarmOn = activity.getIntent().getBooleanExtra("alarm_reset", false);

            AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
            // Same call as onTouchEvent and onKeyDown, so turning on or unlocking the screen acts
            // like a touch.
            antiTheftManager.getSimStateHelper().setComponentsEnabled(alarmOn);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        
        // finish() only schedules the close; the rest of onCreate still runs, so the receiver is
        // registered and onDestroy's unregister has a matching registration.
        if (intent.getBooleanExtra("alarm_stopped", false))
        {
            finish();
        }
        
        UiHelper.setAdaptiveOrientation(this);
        
        IntentFilter receiverIntentFilter = new IntentFilter();
        receiverIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        receiverIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        receiverIntentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        // Registered on the application context, so onDestroy must unregister on that same
        // context.
        getApplicationContext().registerReceiver(alarmReceiver, receiverIntentFilter);
    }
    
    @Override
    public void onDestroy()
    {
        getApplicationContext().unregisterReceiver(alarmReceiver);
        
        boolean alarmOn = getIntent().getBooleanExtra("alarm_reset", false);
        
        super.onDestroy();

        if (alarmOn)
        {
            Intent intent = new Intent(this, SettingChangedNotificationActivity.class);
            
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("extra_setting_notification_type", 50002);
        
            startActivity(intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Only the initial press acts; other touch actions get default handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            Intent i = getIntent();
            boolean alarmOn = i.getBooleanExtra("alarm_reset", false);

            AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
            antiTheftManager.getSimStateHelper().setComponentsEnabled(alarmOn);

            return true;
        }
        else
        {
            return super.onTouchEvent(ev);
        }
    }
    
    /*
     * Handles the user touching a physical key by shutting off the alarm.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        
        if (event.getAction() == KeyEvent.ACTION_DOWN) 
        {
            Intent i = getIntent();
            boolean alarmOn = i.getBooleanExtra("alarm_reset", false);
            AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
            antiTheftManager.getSimStateHelper().setComponentsEnabled(alarmOn);
            
            return true;
        } 
        else 
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        
        // Stored so the receiver, touch, key and onDestroy reads of getIntent() see this intent's
        // extras.
        setIntent(intent);
        
        if (intent.getBooleanExtra("alarm_stopped", false))
        {
            finish();
        }
    }
}
