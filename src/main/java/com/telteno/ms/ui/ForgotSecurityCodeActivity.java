package com.telteno.ms.ui;

import android.os.Bundle;
import android.view.View;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackableActivity;

/**
 * Tells the user how to get past a forgotten security code: the remote reset command, sent from a
 * trusted phone, turns anti-theft and parental control off so that a new code can be chosen.
 */
public class ForgotSecurityCodeActivity extends TrackableActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_forgot_security_code);
        findViewById(R.id.buttonClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonClose) {
            finish();
        }
    }
}
