/*
 * Lists up to 30 recorded infections loaded by a CursorLoader from the app's scan content
 * provider, lets the user open one in a detail dialog or remove them all, and reports how removal
 * went. Rows flow from onCreateLoader to onLoadFinished and into the adapter. Removal requests go
 * to the anti-virus ScanJobController through reportInfectedFiles, which answers through
 * scanListener. Those callbacks set shared flags that onFinished reads on the UI thread to close
 * the progress dialog, pick a toast and register a rating event. A storage-access failure detours
 * through AntiVirusStoragePermissionActivity before a retry.
 */
package com.telteno.ms.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telteno.antivirus.InfectedFile;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.RateAndReviewRequestManager;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettings.Key;
import com.telteno.ms.settings.ApplicationSettingsNotifier;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.InfectionDetailsDialog;

import java.util.ArrayList;
import java.util.Collections;

import app.core.AndroidVersion;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.NotificationHelper;
import app.core.RemovalListener;
import app.core.ScanJobController;

public class AntiVirusInfectionListActivity extends BaseFullScreenActivity implements android.view.View.OnClickListener, BaseDialog.DialogResultListener, AdapterView.OnItemClickListener, ApplicationSettingsNotifier.OnSettingsChangedListener, LoaderManager.LoaderCallbacks {
    /**
     * Row whose detail dialog is open or about to open; saved in the instance state so the dialog
     * can be rebuilt after recreation, and cleared once a removal for it has been requested.
     */
    private InfectedFile selectedInfection;
    private InfectionListAdapter infectionAdapter;
    private Button removeButton;
    private boolean removeFailed = false;
    private boolean deleteInProgress = false;
    /**
     * Set when any file in the current removal reports a result other than 3 or 4; read after the
     * run to register a positive rating event.
     */
    private boolean shouldPromptRating = false;
    /**
     * Limits each removal round to one result toast; reset before every request and saved across
     * recreation.
     */
    private boolean toastShown;
    /**
     * True when the current removal came from the detail dialog (one file) rather than from the
     * Remove button.
     */
    private boolean singleRemovalRequested;
    private boolean removalSucceeded = false;
    /**
     * Stops the storage permission screen from being launched again until its result has come
     * back.
     */
    private boolean storagePermissionRequested;
    /**
     * Last list sent by the Remove button, kept so the same files can be reported again after
     * storage access is granted.
     */
    private ArrayList pendingRemovalList;

    public AntiVirusInfectionListActivity() {
    }

    /**
     * Rebuilds the adapter from scratch on every load. A null cursor leaves the list empty. An
     * empty cursor also clears the infected flag and cancels notification -5. In both cases the
     * count is 0 and the screen closes, so it stays open only while at least one row exists.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        this.infectionAdapter.clear();
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                // Columns come in the order of the projection in onCreateLoader
                while(!cursor.isAfterLast()) {
                    String c3 = cursor.getString(0);
                    String c2 = cursor.getString(1);
                    int c5 = cursor.getInt(2);
                    String c4 = cursor.getString(3);
                    int c8 = cursor.getInt(4);
                    // The constructor takes the second projected column first, so the arguments
                    // run c2, c3, c4, c5, c8.
                    this.infectionAdapter.add(new InfectedFile(c2, c3, c4, c5, c8));
                    cursor.moveToNext();
                }
            } else {
                ApplicationSettings.getInstance().setInfected(false);
                (new NotificationHelper(MobileSecurityApplication.getInstance())).notificationManager.cancel(-5);
            }
        }

        if(this.infectionAdapter.getCount() > 0) {
            this.removeButton.setEnabled(true);
            this.infectionAdapter.notifyDataSetChanged();
        } else {
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.view_infection_list);
        this.removeButton = (Button)this.findViewById(R.id.buttonRemove);
        this.removeButton.setOnClickListener(this);
        // Stays disabled until onLoadFinished finds at least one row.
        this.removeButton.setEnabled(false);
        this.infectionAdapter = new InfectionListAdapter(MobileSecurityApplication.getInstance());
        ListView listView = (ListView)this.findViewById(R.id.infectionsListView);
        listView.setAdapter(this.infectionAdapter);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(this.findViewById(R.id.empty));
        // Restores the selection and toast flag written by onSaveInstanceState, so both survive
        // recreation.
        if(bundle != null) {
            this.selectedInfection = (InfectedFile)bundle.getParcelable("avila.detail_item_infection");
            this.toastShown = bundle.getBoolean("avila.toast_shown_already", false);
        }

        ScanJobController controller;
        if((controller = FeatureSettings.getInstance().antiVirusFeature) != null) {
            // Paired with the unregister in onDestroy, so the callback stays registered for
            // exactly the activity's lifetime.
            controller.registerInfectionCallback(this.scanListener, true);
        }

        // Starts loader 0, or reconnects to it after recreation; results arrive in onLoadFinished.
        this.getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!FeatureType.ANTI_VIRUS.isEnabled(this.getApplicationContext())) {
            this.finish();
        } else {
            ApplicationSettingsNotifier.getInstance().addListener(this);
            // A progress dialog that is recorded as open while no deletion runs means the removal
            // ended in the meantime. The dialog is then closed and the button re-enabled only if
            // rows remain. While a deletion still runs, the button stays disabled.
            if("avila.progress.delete".equals(this.dialogTag)) {
                if(!this.deleteInProgress) {
                    this.closeDialog();
                    this.removeButton.setEnabled(this.infectionAdapter.getCount() > 0);
                } else {
                    this.removeButton.setEnabled(false);
                }
            } else {
                this.removeButton.setEnabled(this.infectionAdapter.getCount() > 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. While infections are still listed, Back is consumed and a
        // leave confirmation opens; onButtonResult finishes the screen on button 2.
        if(keyCode == 4 && this.infectionAdapter.getCount() > 0) {
            super.openDialog("avila.confirm_leaving", false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null selection is stored; getParcelable in onCreate then gives null when none
        // was saved.
        if(this.selectedInfection != null) {
            outState.putParcelable("avila.detail_item_infection", this.selectedInfection);
        }

        outState.putBoolean("avila.toast_shown_already", this.toastShown);
    }

    @Override
    public void onPause() {
        // The settings listener lives only between onResume and onPause, so changes made while
        // paused are not seen here.
        ApplicationSettingsNotifier.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ScanJobController controller;
        if((controller = FeatureSettings.getInstance().antiVirusFeature) != null) {
            controller.registerInfectionCallback(this.scanListener, false);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(this.removeButton == view) {
            // The progress dialog opens and the button is disabled until the run ends or onResume
            // re-enables it.
            super.openDialog("avila.progress.delete", false);
            this.removeButton.setEnabled(false);
            (new NotificationHelper(MobileSecurityApplication.getInstance())).notificationManager.cancel(-5);
            TrackingHelper.getInstance().trackEvent(21, new Object[0]);
            // Resets per-round state: one toast is allowed again and the round is marked as a bulk
            // removal.
            this.toastShown = false;
            this.singleRemovalRequested = false;
            ScanJobController controller;
            if((controller = FeatureSettings.getInstance().antiVirusFeature) != null) {
                ArrayList<InfectedFile> filesToRemove = new ArrayList<>();

                // Copies every adapter row into a fresh list, which is both sent now and kept for
                // a retry.
                for(int position = 0; position < this.infectionAdapter.getCount(); ++position) {
                    filesToRemove.add(this.infectionAdapter.getItem(position));
                }

                // Records whether reportInfectedFiles returned a positive count.
                this.removalSucceeded = controller.reportInfectedFiles(filesToRemove) > 0;
                this.pendingRemovalList = filesToRemove;
            }
        }

    }

    @Override
    public final void onButtonResult(int button, String dialogTag) {
        super.onButtonResult(button, dialogTag);
        // Only the leave confirmation acts here, and only button 2 ends the screen.
        if("avila.confirm_leaving".equals(dialogTag) && button == 2) {
            this.finish();
        }

    }

    @Override
    public final void onDialogResult(String dialogId, int result, Bundle resultData) {
        // A detail dialog closing with -1 while a row is selected reports just that file. Any
        // other outcome only re-enables the button that onItemClick disabled, if rows remain.
        if("avila.infection_detail".equals(dialogId) && result == -1 && this.selectedInfection != null) {
            this.toastShown = false;
            this.singleRemovalRequested = true;
            ScanJobController controller;
            if((controller = FeatureSettings.getInstance().antiVirusFeature) != null) {
                this.removalSucceeded = controller.reportInfectedFiles(Collections.singletonList(this.selectedInfection)) > 0;
            }

            this.selectedInfection = null;
        } else {
            this.removeButton.setEnabled(this.infectionAdapter.getCount() > 0);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.removeButton.setEnabled(false);
        // Stored before opening so resolveDialogTag can build the detail dialog from it.
        this.selectedInfection = this.infectionAdapter.getItem(position);
        super.openDialog("avila.infection_detail", false);
    }

    @Override
    protected final String resolveDialogTag(String dialogTag) {
        // The detail dialog is shown directly through the fragment manager, and the method then
        // returns null; nothing is shown without a selection. The other two tags return whatever
        // AppDialog produces.
        if("avila.infection_detail".equals(dialogTag)) {
            if(this.selectedInfection != null) {
                Bundle args = new Bundle();
                args.putParcelable("infectedFile", this.selectedInfection);
                args.putString("infectedFileName", this.selectedInfection.threatName);
                BaseDialog dialog;
                (dialog = InfectionDetailsDialog.newInstance(args)).dismissedFlag = true;
                dialog.show(this.getSupportFragmentManager(), "avila.infection_detail");
            }
        } else {
            if("avila.confirm_leaving".equals(dialogTag)) {
                return AppDialog.showTypeThreeDialog(201, null, "avila.confirm_leaving", this, this);
            }

            if("avila.progress.delete".equals(dialogTag)) {
                return AppDialog.showTypeOneDialog(4, "avila.progress.delete", this, this);
            }
        }

        return null;
    }

    @Override
    public final void onSettingChanged(Key key) {
        // Changing either scan-trigger setting cancels notification -5 and closes the list.
        if(key == Key.VIRUS_SCAN_UPON_INSTALLATION || key == Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED) {
            (new NotificationHelper(MobileSecurityApplication.getInstance())).notificationManager.cancel(-5);
            this.finish();
        }

    }

    /**
     * Receives removal progress from the controller. onStarted resets the round's flags, onResult
     * updates them for each file, and onFinished turns them into UI on the UI thread.
     */
    private final RemovalListener.Callback scanListener = new RemovalListener.Callback() {
        @Override
        public final void onStarted(int i) {
            AntiVirusInfectionListActivity.this.removeFailed = false;
            AntiVirusInfectionListActivity.this.deleteInProgress = true;
            AntiVirusInfectionListActivity.this.shouldPromptRating = false;
        }

        @Override
        public final void onFinished() {
            // Cleared before the runnable is posted. If a new run's onStarted sets it again before
            // the runnable executes, the runnable sees true and shows no toast for the earlier
            // run.
            AntiVirusInfectionListActivity.this.deleteInProgress = false;
            AntiVirusInfectionListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AntiVirusInfectionListActivity.this.closeDialog();
                    // Shows at most one toast per round. Failure wins if any file failed;
                    // otherwise the second message is shown only for a bulk removal while
                    // removalSucceeded is false.
                    if(!AntiVirusInfectionListActivity.this.deleteInProgress && !AntiVirusInfectionListActivity.this.toastShown) {
                        CharSequence message;
                        if(AntiVirusInfectionListActivity.this.removeFailed) {
                            message = AntiVirusInfectionListActivity.this.getText(R.string.ANTIVIRUS_INFECTED_FILES_REMOVE_FAILED);
                            Toast.makeText(AntiVirusInfectionListActivity.this, message, Toast.LENGTH_LONG).show();
                            AntiVirusInfectionListActivity.this.toastShown = true;
                        } else if(!AntiVirusInfectionListActivity.this.singleRemovalRequested && !AntiVirusInfectionListActivity.this.removalSucceeded) {
                            message = AntiVirusInfectionListActivity.this.getText(R.string.ANTIVIRUS_INFECTED_FILES_REMOVED_SUCCESSFULLY);
                            Toast.makeText(AntiVirusInfectionListActivity.this, message, Toast.LENGTH_LONG).show();
                            AntiVirusInfectionListActivity.this.toastShown = true;
                        }
                    }

                    // A rating event is registered if at least one file in the round returned a
                    // result other than 3 or 4.
                    if(AntiVirusInfectionListActivity.this.shouldPromptRating) {
                        RateAndReviewRequestManager.registerPositiveEvent();
                    }

                }
            });
        }

        @Override
        public final void onResult(String path, int result) {
            // Result 3 only marks failure. Result 4 also marks failure and may open the storage
            // permission screen. Any other value counts toward the rating prompt.
            if(3 == result) {
                AntiVirusInfectionListActivity.this.removeFailed = true;
            } else if(4 == result) {
                AntiVirusInfectionListActivity.this.removeFailed = true;
                // Ask once for storage access, the removal is retried in onActivityResult
                if(!AntiVirusInfectionListActivity.this.storagePermissionRequested && AndroidVersion.getSdkInt() >= 19) {
                    // Request code 1 routes the answer to onActivityResult. The flag is set right
                    // after, so later result-4 files in the same round do not open the screen
                    // again.
                    AntiVirusInfectionListActivity.this.startActivityForResult(new Intent(MobileSecurityApplication.getInstance(), AntiVirusStoragePermissionActivity.class), 1);
                    AntiVirusInfectionListActivity.this.storagePermissionRequested = true;
                }
            } else {
                AntiVirusInfectionListActivity.this.shouldPromptRating = true;
            }

        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = MobileSecurityApplication.getInstance();
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".ScanContentProvider/infections");
        // Selects rows where c6 is 0, sorted by c1 descending. LIMIT 30 is appended to the
        // sort-order argument, so at most 30 rows reach onLoadFinished. The projection order fixes
        // the cursor indexes read there.
        return new CursorLoader(context, uri, new String[]{"c3", "c2", "c5", "c4", "c8"}, "c6 = ?", new String[]{Integer.toString(0)}, "c1 DESC LIMIT 30");
    }

    /**
     * The adapter holds copied InfectedFile objects rather than the cursor, so there is nothing to
     * release here.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Answer from the permission screen launched in scanListener. Only RESULT_OK with a stored
        // bulk list retries; a single removal from the detail dialog is not retried. The flag is
        // cleared for any outcome, so a later failure can ask again.
        if(requestCode == 1) {
            if(resultCode == -1 && this.pendingRemovalList != null) {
                ScanJobController controller;
                if((controller = FeatureSettings.getInstance().antiVirusFeature) != null) {
                    this.removalSucceeded = controller.reportInfectedFiles(this.pendingRemovalList) > 0;
                }
            }

            this.storagePermissionRequested = false;
        }

    }
}
