/*
 * Full-screen activity that reads a DeviceComplianceChecker from its launch intent and finishes at
 * once when there is none or the device is compliant. Otherwise it shows one
 * DeviceComplianceDialog. A positive answer either opens the checker's protect-activity component,
 * after disabling it through ExemptComponents, or opens system Settings. Whatever result comes
 * back finishes the activity, and onDestroy enables the component again.
 */
package com.telteno.ms.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.telteno.common.DeviceComplianceChecker;
import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.DeviceComplianceDialog;

import app.core.ExemptComponents;

public class DeviceComplianceActivity extends BaseFullScreenActivity implements BaseDialog.DialogResultListener {
    
    /**
     * Tag used both to find an existing dialog and to match its results in onDialogResult.
     */
    private static final String DIALOG_TAG = "98ffnf3097 n";

    private DeviceComplianceChecker checker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // Calling finish() in onCreate makes Android skip straight to onDestroy, so onPostResume,
        // which uses checker, is not reached with a null or compliant checker.
        checker = (DeviceComplianceChecker) intent.getParcelableExtra("09f7u fgk");
        if (checker == null || checker.compliant) {
            finish();
        }
    }
    
    @Override
    protected void onPostResume() {
        super.onPostResume();
        
        // The dialog is shown only if no fragment with this tag exists, so resuming again, for
        // example after returning from Settings, does not stack a second dialog.
        if (getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) == null) {
            Bundle args = new Bundle();
            // The flag is true when the checker found a protect-activity component.
            args.putBoolean("uifg", checker.huaweiProtectActivity != null);
            BaseDialog fragment = DeviceComplianceDialog.newInstance(args);
            fragment.dismissedFlag = true;
            fragment.show(getSupportFragmentManager(), DIALOG_TAG);
        }
    }

    @Override
    protected final String resolveDialogTag(String dialogType) {
    	// Returns null for every dialog type.
    	return null;
    }
    	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // A new checker is built from this activity, and its component is enabled again whether or
        // not it was disabled during this run.
        ComponentName component = new DeviceComplianceChecker(this).huaweiProtectActivity;
        ExemptComponents.setComponentEnabled(component, true);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code or result closes this screen.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
    
    @Override
    public final void onDialogResult(String tag, int which, Bundle args) {
        if (DIALOG_TAG.equals(tag)) {
            
            // -1 is DialogInterface.BUTTON_POSITIVE; any other button finishes straight away.
            if (which == -1) {
                
                ComponentName component = checker.huaweiProtectActivity; 
                if (component == null) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, 0); // onActivityResult calls finish()
                    return;
                }
                
                // The component is disabled before it is launched; onDestroy enables it again.
                ExemptComponents.setComponentEnabled(component, false);
                
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(component);
                startActivityForResult(intent, 0); // onActivityResult calls finish()
                return;
            }
            
            finish();
        }
    }
    
    
}
