/*
 * Tells the user the screen lock is off, using a description formatted with the service name, and
 * offers to set one up or continue. Set screen lock starts AntiTheftSettingUpActivity with wizard
 * type 2, and both buttons close the dialog.
 */
package com.telteno.ms.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.AntiTheftSettingUpActivity;

public class ScreenLockDisabledDialog extends BaseDialog implements View.OnClickListener {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.dialog_screen_lock_disabled, container);
        ((TextView) root.findViewById(R.id.textScreenLockOffDesc)).setText(String.format(getString(R.string.FINDER_LOCK_FEATURE_OFF_DESC), getString(R.string.SAFE_SERVICE_NAME)));
        root.findViewById(R.id.buttonSetScreenLock).setOnClickListener(this);
        root.findViewById(R.id.buttonContinue).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(final View view) {
        // Continue only dismisses. No result code is set on either path, and the setup activity is
        // started from the fragment before it is dismissed.
        if (view.getId() == R.id.buttonSetScreenLock) {
            final Intent screenLockIntent = new Intent(getActivity(), AntiTheftSettingUpActivity.class);
            // wizard type 2: screen lock setup
            screenLockIntent.putExtra("wizard.extra_type", 2);
            startActivity(screenLockIntent);
        }
        dismiss();
    }
}
