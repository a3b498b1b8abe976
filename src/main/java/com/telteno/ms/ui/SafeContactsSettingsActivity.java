/*
 * Settings screen for the call blocker feature: it shows the feature switch, opens the block
 * history and block list screens, and asks for confirmation before the feature is turned off.
 * onResume copies the stored state into the switch and registers a local broadcast receiver, which
 * onPause removes again, so the receiver only listens while the screen is in the foreground. Taps
 * arrive in onClick. Turning the switch off calls openDialog with a key, resolveDialogTag builds
 * the dialog for that key, and onButtonResult handles the chosen button. The screen closes when a
 * child screen returns a matching result, when the user confirms in the dialog, or when a matching
 * broadcast arrives.
 */
package com.telteno.ms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

import app.core.AndroidVersion;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.LocalBroadcastHelper;
import app.core.SettingsProvider;

public class SafeContactsSettingsActivity extends BaseFullScreenActivity implements View.OnClickListener, AppDialog.IDialogListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_call_blocker_settings);

        if (AndroidVersion.getSdkVersion() >= android.os.Build.VERSION_CODES.KITKAT) {
            FsmsSettingItem historyItem = (FsmsSettingItem) findViewById(R.id.blockHistory);
            if (historyItem != null) {
                historyItem.setDescription(getString(R.string.CALL_BLOCKER_BLOCK_HISTORY_DETAIL_KITKAT));
            }

            FsmsSettingItem listItem = (FsmsSettingItem) findViewById(R.id.blockList);
            if (listItem != null) {
                listItem.setDescription(getString(R.string.CALL_BLOCKER_SETTINGITEM_BLOCK_LIST_DETAIL_KITKAT));
            }
        }

        findViewById(R.id.blockHistory).setOnClickListener(this);
        findViewById(R.id.blockList).setOnClickListener(this);

        // The switch item is kept in a field because refreshState, onClick and onButtonResult all
        // read or set it, so it must be assigned here before onResume calls refreshState.
        safeContactsSetting = (FsmsSettingItem) findViewById(R.id.safeContactsEnabled);
        safeContactsSetting.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();

        // The receiver is registered through the application context's local broadcast helper and
        // removed in onPause, so it is active only between onResume and onPause.
        Context ctx = MobileSecurityApplication.getInstance();
        IntentFilter settingsHandledFilter = new IntentFilter(BC_REMOTE_SETTINGS_HANDLED);
        LocalBroadcastHelper.getInstance(ctx).registerReceiver(settingsReceiver, settingsHandledFilter);
    }

    @Override
    protected void onPause() {
        Context ctx = MobileSecurityApplication.getInstance();
        LocalBroadcastHelper.getInstance(ctx).unregisterReceiver(settingsReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the two child screens are checked, and if either one returns result
        // code 12, this screen closes as well.
        if (((requestCode == blockHistoryRequestCode) || (requestCode == blockListRequestCode))
            && (resultCode == 12)) {
                finish();
        }
    }

    /**
     * Copies stored state into the switch. The checked state follows whether the call blocker is
     * enabled, and the switch can be edited only when the integer setting "c2" is exactly 1; any
     * other value, such as 0 or 2, locks it.
     */
    private void refreshState() {
        boolean enabled = FeatureType.CALL_BLOCKER.isEnabled(this);
        safeContactsSetting.setChecked(enabled);

        int icMode = SettingsProvider.getInt(this, "c2");
        boolean isContactsOnlyMode = (icMode == 1);

        safeContactsSetting.setEditable(isContactsOnlyMode);
    }

    @Override
    public void onClick(View v) {
        // When showSettingDisabledInfo returns true, that helper has handled the tap and nothing
        // below runs.
        if (UiHelper.showSettingDisabledInfo(this, v)) {
            return;
        }

        if (v.getId() == R.id.blockHistory) {
            Intent intent = new Intent(this, BlockHistoryActivity.class);
            startActivityForResult(intent, blockHistoryRequestCode);

        } else if (v.getId() == R.id.blockList) {
            Intent intent = new Intent(this, BlockListActivity.class);
            // The caller is passed as "<enum name>:settings", which here gives
            // "CALL_BLOCKER:settings", in the CALLING_ACTIVITY extra.
            String caller =
                String.format("%s:%s", FeatureType.CALL_BLOCKER.name(),
                    "settings");
            intent.putExtra("CALLING_ACTIVITY", caller);
            startActivityForResult(intent, blockListRequestCode);

        } else if (v.getId() == R.id.safeContactsEnabled) {
            // The switch is flipped in the view first and nothing is stored here. Only a change to
            // off goes further: it opens the confirmation dialog, and only when dialogTag is null.
            safeContactsSetting.setChecked(!safeContactsSetting.isChecked());

            boolean shouldShowDialog = !safeContactsSetting.isChecked() && ( dialogTag == null );
            if (shouldShowDialog) {
                super.openDialog(SAFE_CONTACTS_DISABLING, false);
            }

        }
    }

    @Override
    public final void onButtonResult(final int button, final String requestTag) {
        super.onButtonResult(button, requestTag);

        // Button 2 posts a change for the call blocker's ordinal with the value false and closes
        // the screen. Any other button runs refreshState on the UI thread, so the switch goes back
        // to the stored state.
        if (SAFE_CONTACTS_DISABLING.equals(requestTag)) {
            if (button == 2) {
                FeatureSettings
                    .getInstance()
                    .postFeatureChange(FeatureType.CALL_BLOCKER.ordinal(), false);
                finish();
            } else {
                runOnUiThread(new Runnable() {

                    public void run() {
                        refreshState();
                    }
                });
            }
        }
    }

    @Override
    protected final String resolveDialogTag(final String dialogKey) {
        // For the disabling key, builds the confirmation dialog and passes the feature name string
        // resource as "param1". Any other key returns null.
        if (SAFE_CONTACTS_DISABLING.equals(dialogKey)) {
            Bundle bundle = new Bundle();
            bundle.putInt("param1", R.string.FEATURE_CALL_BLOCKER);
            return AppDialog.showTypeThreeDialog(200,
                bundle, SAFE_CONTACTS_DISABLING, this, this);
        }

        return null;
    }

    private FsmsSettingItem safeContactsSetting;

    private static final String SAFE_CONTACTS_DISABLING = "safe.contacts.disabling";

    private static final String BC_REMOTE_SETTINGS_HANDLED = "rss.bc_remote_settings_handled";
    private static final String BC_EXTRA_CHANGES_HAPPENED = "rss.bc_extra_changes_happened";

    /**
     * These request codes are matched in onActivityResult and must stay different from each other.
     */
    private final int blockHistoryRequestCode = 36;
    private final int blockListRequestCode = 37;

    /**
     * Closes the screen when a remote-settings-handled broadcast has its changes extra set to
     * true. If the extras bundle or the flag is missing, that counts as no changes and the screen
     * stays open.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent != null && intent.getAction().equals(BC_REMOTE_SETTINGS_HANDLED)) {
                boolean changes = false;

                Bundle data = intent.getExtras();
                if (data != null) {
                    changes = data.getBoolean(BC_EXTRA_CHANGES_HAPPENED, false);
                }

                if (changes) {
                    finish();
                }
            }
        }
    };

}
