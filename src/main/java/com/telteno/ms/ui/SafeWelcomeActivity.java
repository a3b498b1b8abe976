/*
 * Welcome screen with three choices: create an account, log in, or skip. Create and login both
 * open SafeloginActivity for a result; they differ in the CREATE_ACCOUNT flag, and only create
 * passes on the referrer and attribution extras. Skip starts WelcomeScreenActivity in a new task.
 * The skip link is offered only when the built-in activation type is one of the allowed activation
 * types. Each choice is sent as tracking event 34, with "create_account", "login" or "skip" as the
 * label.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackableActivity;
import com.telteno.ms.tracking.TrackingHelper;

import java.util.Arrays;
import java.util.List;

import app.core.AppState;

/**
 * Welcome screen offering account creation, login or skipping.
 */
public class SafeWelcomeActivity extends TrackableActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.getInstance();

        setContentView(R.layout.safe_welcome);
        UiHelper.setPortraitIfSmall(this);

        findViewById(R.id.button_create).setOnClickListener(this);
        findViewById(R.id.button_login).setOnClickListener(this);
        TextView skipButton = (TextView) findViewById(R.id.button_skip);

        // Skip is offered only if the allowed-types array contains the built-in key. Otherwise the
        // link is set to GONE, so it also takes no space in the layout.
        List<String> allowedTypes = Arrays.asList(getResources().getStringArray(R.array.ALLOWED_ACTIVATION_TYPES));
        boolean enabled = allowedTypes.contains(getString(R.string.ACTIVATION_TYPE_BUILT_IN_KEY));
        if (enabled) {
            skipButton.setOnClickListener(this);
            skipButton.setPaintFlags(skipButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            skipButton.setVisibility(View.GONE);
        }

        findViewById(R.id.safe_welcome_root);
        findViewById(R.id.safe_welcome_product_name);

        UiHelper.shouldSkipTracking(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent startIntent = new Intent();
        if (id == R.id.button_login || id == R.id.button_create) {
            startIntent.setClass(getApplicationContext(), SafeloginActivity.class);
            // ALLOW_BUILT_IN is always false here, so pressing back in the login screen does not
            // start the main activity.
            startIntent.putExtra(SafeloginActivity.CREATE_ACCOUNT, id == R.id.button_create);
            startIntent.putExtra(SafeloginActivity.ALLOW_BUILT_IN, false);
            if (id == R.id.button_create) {
                // Referrer and attribution id are forwarded only for account creation, and they
                // are null when this screen's own intent lacks them.
                startIntent.putExtra(SafeloginActivity.PARAM_REFERRER,
                        getIntent().getStringExtra(SafeloginActivity.PARAM_REFERRER));
                startIntent.putExtra(SafeloginActivity.PARAM_ATTRIBUTION_ID,
                        getIntent().getStringExtra(SafeloginActivity.PARAM_ATTRIBUTION_ID));
            }
            startActivityForResult(startIntent, 1);

            TrackingHelper.getInstance().trackEvent(34,
                    id == R.id.button_create ? "create_account" : "login");
        } else {
            startIntent.setClass(getApplicationContext(), WelcomeScreenActivity.class);
            // NEW_TASK together with CLEAR_TASK replaces the whole task, so back cannot return to
            // this screen, and finish ends it as well.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            TrackingHelper.getInstance().trackEvent(34, "skip");
            startActivity(startIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SafeloginActivity sets result 1 when activation finishes, so this screen closes too; any
        // other result leaves it open.
        if ((requestCode == 1) && (resultCode == 1)) {
            finish();
        }
    }

}
