package com.telteno.ms.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.core.BaseActivity;

public class LauncherActivity extends BaseActivity {

    private boolean mainStarted = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int pageType = -1;
        isTaskRoot();

        // Browser launches return without finishing. The main activity is then started through
        // onResumeFragments, which also adds the intent_show_sb extra.
        if (getIntent().getBooleanExtra("is_launched_from_browser", false) == true) {
            return;
        }

        final Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }

        if (intent.hasExtra("pagetype")) {
            pageType = intent.getIntExtra("pagetype", -1);
        } else {
            // The page type may also come as the port of a <package>://pagetype URI
            final Uri uri = intent.getData();
            final String packageName = getPackageName();
            if (uri != null && packageName.equals(uri.getScheme()) && "pagetype".equals(uri.getHost())) {
                // getPort returns -1 when the URI has no port, which means no page type. For
                // example, "<package>://pagetype:3" gives 3.
                pageType = uri.getPort();
            }
        }

        // if pagetype is given pass it to our MAIN activity
        if (pageType != -1) {
            // start MAIN activity
            final Intent intent2 = new Intent(getApplicationContext(), MainActivity.class);
            intent2.putExtra("pagetype", pageType);
            startActivity(intent2);
            finish();
            return;
        }

        // A launcher tap while the app's task already exists just closes this activity. That
        // brings the existing task forward as it was, instead of starting main again.
        if (!isTaskRoot() && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
            finish();
            return;
        }

        launchMainActivity();
    }

    @Override
    protected final void onResumeFragments() {
        launchMainActivity();
    }

    private void launchMainActivity() {
        // Both onCreate and onResumeFragments can reach this point; the flag makes sure the main activity
        // is started only once.
        if (!mainStarted) {
            mainStarted = true;

            final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("intent_app_started_by_user", true);

            if (getIntent().getBooleanExtra("is_launched_from_browser", false)) {
                intent.putExtra("intent_show_sb", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            startActivity(intent);

            finish();
        }
    }
}
