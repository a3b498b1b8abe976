/*
 * Base activity that reports resume and pause to TrackingHelper as events 0 and 1, listens for
 * update-status changes only while resumed, and installs a custom action bar banner. Each status
 * change goes to UiHelper.redirectToSplashIfInactive. The action bar Home button finishes the
 * activity instead of navigating to a parent.
 */
package com.telteno.ms.tracking;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.ui.UiHelper;

import app.core.Activity2;
import app.core.ElapsedPeriod;
import app.core.UpdateStatusMonitor;

/**
 * Base activity that reports resume and pause to TrackingHelper and sets up the action bar.
 *
 */
public abstract class TrackableActivity extends Activity2 implements UpdateStatusMonitor.StatusListener {
    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added here and removed in onPause, so status changes that arrive while
        // the activity is paused do not redirect it.
        UpdateStatusMonitor.getInstance().addListener(this);
        TrackingHelper.getInstance().dispatchEvent(0, this);
    }

    @Override
    protected void onPause() {
        // Event 1 is sent before the listener is removed and before super.onPause, which reverses
        // the order used in onResume.
        TrackingHelper.getInstance().dispatchEvent(1, this);
        UpdateStatusMonitor.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        TypedValue actionBarStyle = new TypedValue();
        boolean hasActionBarStyle = getTheme().resolveAttribute(android.R.attr.actionBarStyle, actionBarStyle, true);
        TypedValue showTitleOnActionBar = new TypedValue();
        boolean hasTitleParam = getTheme().resolveAttribute(R.attr.fsmsShowTitle, showTitleOnActionBar, true);

        if (hasActionBarStyle) {
            // We are using correct actionBarStyle resource as key for initializing action-bar
            if (actionBarStyle.type != TypedValue.TYPE_REFERENCE || actionBarStyle.data != R.style.ms_actionbar_style) {
                return;
            }

            boolean showTitle = false;
            // The title shows only when fsmsShowTitle resolves to a boolean with nonzero data; a
            // missing or non-boolean attribute keeps it hidden.
            if (hasTitleParam && showTitleOnActionBar.type == TypedValue.TYPE_INT_BOOLEAN) {
                showTitle = (showTitleOnActionBar.data != 0);
            }

            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflating with a null root ignores the layout's own root layout parameters, so
                // explicit ones are passed to setCustomView below.
                final View actionBarView = inflater.inflate(R.layout.top_banner, null);
                if (showTitle) {
                    final TextView title = (TextView) actionBarView.findViewById(R.id.bannerTitle);
                    title.setVisibility(View.VISIBLE);
                    title.setText(getTitle());
                    // When the title is visible, the banner background image is hidden.
                    actionBarView.findViewById(R.id.bannerBackgroundImage).setVisibility(View.GONE);
                }
                actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL | Gravity.LEFT));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        // Home, enabled as Up above, simply finishes the activity rather than starting a parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStatusChanged(final ServiceState newState, final ElapsedPeriod period) {
        // The new state and period are not examined here; the redirect decision is left to
        // UiHelper.
        UiHelper.redirectToSplashIfInactive(this);
    }
}
