/*
 * A tracked activity that only sets the call_log_activity layout and then applies
 * UiHelper.setPortraitIfSmall.
 */
package com.telteno.ms.ui;

import android.os.Bundle;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackableActivity;


public class CallLogActivity extends TrackableActivity
{
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.call_log_activity);
        UiHelper.setPortraitIfSmall(this);
    }
}
