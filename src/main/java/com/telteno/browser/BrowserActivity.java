package com.telteno.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.telteno.ms.telteno_pc.R;

import java.util.ArrayList;

import app.core.BrowserUiController;
import app.core.ToolbarController;
import app.core.ToolbarSettings;

/**
 * The built-in safe browser. It opens the address of a VIEW intent (or the home page for MAIN)
 * in a tab; every page it shows is screened by the browsing protection.
 */
public class BrowserActivity extends Activity {
    public static final int FILE_REQUEST = 1;
    public static final int VOICE_REQUEST = 2;
    /** The user agent of desktop mode. */
    public static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    private ToolbarSettings controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new ToolbarSettings(this);
        if (isLargeScreen()) {
            new ToolbarController(this, controller);
        } else {
            new BrowserUiController(this, controller);
        }
        handleIntent(getIntent());
    }

    /** Screens of at least 600 dp use the tab strip and the wide URL bar. */
    public final boolean isLargeScreen() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A VIEW intent opens its address, in a new tab unless it comes back to the app that already
     * has a tab for it; any other intent opens the home page when no tab is open.
     */
    private void handleIntent(Intent intent) {
        String url = null;
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            url = intent.getData().toString();
        } else if (intent != null && Intent.ACTION_WEB_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra("query");
            if (query != null) {
                url = "https://www.google.com/search?q=" + Uri.encode(query);
            }
        }
        if (url != null) {
            controller.openTab(url, false, true, false, null);
        } else if (controller.getCurrentTab() == null) {
            controller.openNewTab();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!controller.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        controller.inflateMenu(controller.getCurrentTab(), menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        controller.setMenuDown(true);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        controller.setMenuDown(false);
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return controller.handleMenuItem(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        controller.onCreateContextMenu(menu, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_REQUEST) {
            controller.onFileChosen(resultCode == RESULT_OK && data != null ? data.getData() : null);
        } else if (requestCode == VOICE_REQUEST && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                controller.openUrl("https://www.google.com/search?q=" + Uri.encode(results.get(0)));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
