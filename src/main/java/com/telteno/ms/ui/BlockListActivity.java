package com.telteno.ms.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackableActivity;

import app.core.ContactDatabase;
import app.core.LocalBroadcastHelper;
import app.core.SettingsProvider;

/**
 * The call blocker's block list (BlockListFragment) with ways to add a number: typed in, or picked
 * from the call log. A new number blocks incoming and outgoing calls and messages. The screen
 * closes with result 12 when remote management changed the settings.
 */
public class BlockListActivity extends TrackableActivity implements View.OnClickListener {
    private static final int REQUEST_CALL_LOG = 41;

    private EditText numberEdit;

    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.getBoolean("rss.bc_extra_changes_happened", false)) {
                BlockListActivity.this.setResult(12);
                BlockListActivity.this.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.block_list_activity);
        numberEdit = (EditText) findViewById(R.id.block_number_edit_text);
        findViewById(R.id.block_number_add_button).setOnClickListener(this);
        findViewById(R.id.block_number_from_call_log).setOnClickListener(this);
        LocalBroadcastHelper.getInstance(MobileSecurityApplication.getInstance())
                .registerReceiver(settingsReceiver, new IntentFilter("rss.bc_remote_settings_handled"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastHelper.getInstance(MobileSecurityApplication.getInstance()).unregisterReceiver(settingsReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Setting c3 says whether the block list may be edited.
        if (SettingsProvider.getInt(this, "c3") == 0) {
            Toast.makeText(this, R.string.SETTING_DISABLED_INFO, Toast.LENGTH_SHORT).show();
            return;
        }
        if (view.getId() == R.id.block_number_add_button) {
            if (addNumber(numberEdit.getText().toString().trim(), null)) {
                numberEdit.setText("");
            }
        } else if (view.getId() == R.id.block_number_from_call_log) {
            startActivityForResult(new Intent(this, CallLogActivity.class), REQUEST_CALL_LOG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CALL_LOG && resultCode == RESULT_OK && data != null) {
            addNumber(data.getStringExtra("phone"), data.getStringExtra("name"));
        }
    }

    /** Adds a row to the block list; the provider refuses duplicates and emergency numbers. */
    private boolean addNumber(String number, String name) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("c0", number);
        values.put("c1", name);
        values.put("c2", 1);
        values.put("c3", 1);
        values.put("c4", 1);
        try {
            return getContentResolver().insert(ContactDatabase.Columns.contentUri, values) != null;
        } catch (SQLiteConstraintException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
