/*
 * Lets a parent pick installed apps in one of two modes chosen by an intent extra. In block mode
 * each check marks an app as always blocked; in time-limit mode a check moves an app between
 * unrestricted use and use under time limits. The app list comes from a loader, and onLoadFinished
 * maps each app's stored policy onto its checked and disabled flags, shows the count and builds
 * the adapter. Taps change the stored policy at once, update the item in memory and refresh the
 * wrapped adapter. The block-new-apps switch, present only in block mode, writes straight to
 * application settings.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.tracking.TrackableActivity;
import com.telteno.ms.ui.IconCheckBoxListAdapter.AppControlListItem;

import java.util.List;

import app.core.Activity2;
import app.core.AppAccessManager;
import app.core.AppState;
import android.content.Loader;
import app.core.FeatureSettings;
import app.core.LoaderManagerCompat;

public class ParentalControlApplicationListActivity extends TrackableActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManagerCompat.LoaderCallbacks, FsmsSimpleSwitchItem.OnCheckedChangeListener {

    private ListView listView;
    private List<AppControlListItem> apps;
    /**
     * First visible position and its pixel offset, saved before a policy change and restored once
     * on the next load result.
     */
    private int scrollPosition;
    private int scrollOffset;
    private TextView countText;
    private View progressView;
    private boolean timeLimitMode;
    /**
     * Starts true so the progress view shows until the first non-null load result arrives.
     */
    private boolean loading = true;
    private AppAccessManager accessRules;
    private FsmsSimpleSwitchItem blockNewAppsSwitch;

    @Override
    public final Loader onCreateLoader(final int id, final Bundle args) {
        return new ApplicationListAsyncTaskLoader(this);
    }

    @Override
    public final void onLoadFinished(final Loader loader, final Object data) {
        @SuppressWarnings("unchecked")
        final List<AppControlListItem> result = (List<AppControlListItem>) data;
        if (result != null) {
            this.loading = false;
            this.progressView.setVisibility(this.loading ? View.VISIBLE : View.GONE);
            int count = 0;
            for (final AppControlListItem app : result) {
                AppAccessManager.Policy policy = this.accessRules.usageTracker.getPolicyFor(app.packageName, app.className);
                final boolean checked;
                final boolean disabled;

                // In time-limit mode a checked row means AllowWithTimeLimits, and a BlockAlways
                // app is shown disabled since it cannot get a time limit. In block mode a checked
                // row means BlockAlways and nothing is disabled.
                if (this.timeLimitMode) {
                    checked = policy == AppAccessManager.Policy.AllowWithTimeLimits;
                    disabled = policy == AppAccessManager.Policy.BlockAlways;
                } else {
                    checked = policy == AppAccessManager.Policy.BlockAlways;
                    disabled = false;
                }

                app.checked = checked;
                app.disabled = disabled;

                if (checked) {
                    count++;
                }
            }

            // countText is only set up in block mode, so it is null in time-limit mode.
            if(this.countText != null) {
                this.countText.setText(String.format(getResources().getString(R.string.PARENTAL_CONTROL_APPLICATION_COUNT), count));
            }

            this.apps = result;
            this.listView.setAdapter(new IconCheckBoxListAdapter(this,
                    this.apps,
                    this.timeLimitMode
                            ? R.drawable.fsec_checkbox_selector_lockable_normal
                            : R.drawable.fsec_checkbox_selector_lockable_redtick));

            // Position 0 is the reset value and needs no restore, and positions past the end are
            // skipped because the list may have shrunk. Clearing the position afterwards keeps
            // later loads from jumping back.
            if (this.scrollPosition > 0 && this.scrollPosition < this.listView.getCount()) {
                this.listView.setSelectionFromTop(this.scrollPosition, this.scrollOffset);
                this.scrollPosition = 0; // Reset
            }
        }
    }

    @Override
    public final void onLoaderReset() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Bundle args = getIntent().getExtras();
        this.timeLimitMode = args != null && args.getBoolean("extra_is_set_time_limits_mode");

        // setTheme has to run before setContentView to affect the inflated views.
        if (this.timeLimitMode) {
            setContentView(R.layout.parental_control_application_list);
            findViewById(R.id.continueButton).setOnClickListener(this);
        } else {
            setTheme(R.style.ms_actionbarenabled_title_theme);
            setContentView(R.layout.parental_control_settings_list);
        }

        this.listView = (ListView) findViewById(R.id.pcSettingsListView);

        // Non-selectable header above the list items
        final ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.parental_control_application_list_header, this.listView, false);
        // The header is added as not selectable, so clicks on it do not reach onItemClick. Adding
        // it also makes the ListView wrap the adapter in a HeaderViewListAdapter.
        this.listView.addHeaderView(header, null, false);
        this.listView.setOnItemClickListener(this);

        if (!this.timeLimitMode) {
            findViewById(R.id.pcSettingsBlockNewAppsLayout).setVisibility(View.VISIBLE);
            ApplicationSettings settings = ApplicationSettings.getInstance();
            this.blockNewAppsSwitch = (FsmsSimpleSwitchItem) findViewById(R.id.pcSettingsBlockNewAppsSwitch);
            this.blockNewAppsSwitch.setChecked(settings.getBoolean(ApplicationSettings.Key.BLOCK_NEW_APPS));
            this.blockNewAppsSwitch.setOnCheckedChangedListener(this);

            this.countText = (TextView) findViewById(R.id.pcSettingsListTitle);
            //noinspection deprecation
            this.countText.setTextAppearance(this, R.style.subtitle_bold_text);
            getResources();
            this.countText.setTextColor(Color.RED);

            ((TextView) findViewById(R.id.descriptionText)).setText(R.string.PARENTAL_CONTROL_APPLICATION_LIST_DESC);
        }

        UiHelper.setPortraitIfSmall((Activity2) this);

        this.progressView = findViewById(R.id.progress);
        this.accessRules = FeatureSettings.getInstance().getAppControlHelper();

        this.progressView.setVisibility(this.loading ? View.VISIBLE : View.GONE);
        getLoaderManagerCompat().initLoader(0, null, this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // Adjust for any headers
        final int adjustedPosition = position - this.listView.getHeaderViewsCount();
        // With one header, a tap on list position 3 maps to apps index 2.
        final AppControlListItem app = this.apps.get(adjustedPosition);
        AppAccessManager.Policy newPolicy, currentPolicy;

        if (this.timeLimitMode) {

            currentPolicy = this.accessRules.usageTracker.getPolicyFor(app.packageName, app.className);
            newPolicy = currentPolicy;

            // Only the two allow policies toggle; any other policy, such as BlockAlways, leaves
            // the item unchanged and shows the locked toast.
            if (currentPolicy == AppAccessManager.Policy.AllowAlways) {
                newPolicy = AppAccessManager.Policy.AllowWithTimeLimits;
            } else if (currentPolicy == AppAccessManager.Policy.AllowWithTimeLimits) {
                newPolicy = AppAccessManager.Policy.AllowAlways;
            } else {
                Toast.makeText(this, getText(R.string.PARENTAL_CONTROL_LOCKED_ITEM_TOAST), Toast.LENGTH_LONG).show();
            }

            if (newPolicy != currentPolicy) {
                app.checked = newPolicy == AppAccessManager.Policy.AllowWithTimeLimits;
                // The scroll position is saved so that onLoadFinished can restore it if a new
                // result rebuilds the adapter.
                saveScrollPosition();
                this.accessRules.usageTracker.setPolicy(app.packageName, newPolicy);
            }
        } else {

            // In block mode the tap flips the flag first, then stores BlockAlways for a checked
            // app or the other policy for an unchecked one.
            app.checked = !app.checked;
            saveScrollPosition();

            AppState.getInstance();
            final boolean restrictedOnly = !"".isEmpty();
            final AppAccessManager.Policy otherPolicy = restrictedOnly
                    ? AppAccessManager.Policy.AllowWithTimeLimits
                    : AppAccessManager.Policy.AllowAlways;

            this.accessRules.usageTracker.setPolicy(app.packageName, app.checked ? AppAccessManager.Policy.BlockAlways : otherPolicy);
        }

        // Because of the header, parent holds the HeaderViewListAdapter wrapper, so the inner
        // adapter is unwrapped to be told its items changed.
        final BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
        adapter.notifyDataSetChanged();
    }

    private void saveScrollPosition() {
        this.scrollPosition = this.listView.getFirstVisiblePosition();
        final View v = this.listView.getChildAt(0);
        // The offset is the first child's top relative to the list's top padding, and zero when no
        // child is laid out.
        this.scrollOffset = (v == null) ? 0 : v.getTop() - this.listView.getPaddingTop();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.continueButton) {

            final Intent intent = new Intent(this, ParentalControlSetDailyLimitActivity.class);
            // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the daily
            // limit screen, so this activity can finish here without breaking the result chain.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onItemChecked(final FsmsSimpleSwitchItem item, final boolean checked) {
        // Only the block-new-apps switch is handled; it exists and has this listener only in block
        // mode.
        if (item.getId() == this.blockNewAppsSwitch.getId()) {
            ApplicationSettings.getInstance().setBoolean(ApplicationSettings.Key.BLOCK_NEW_APPS, checked);
        }
    }
}
