/*
 * Tells the user an app was blocked and lets them allow it or keep it blocked. newInstance stores
 * the caller's Bundle as the fragment arguments. onViewCreated reads the package name from them,
 * looks it up in PackageManager and fills in that app's icon and label. Allow reports RESULT_OK;
 * any other tap dismisses and leaves the result code unchanged.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

public class ApplicationBlockedDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Argument key under which the blocked app's package name is passed.
     */
    public static final String KEY_PACKAGE_NAME = "o8e8f b,mru8o";
    private Button allowButton;

    public ApplicationBlockedDialog() {
    }

    public static ApplicationBlockedDialog newInstance(final Bundle arguments) {
        TextUtils.isEmpty(arguments.getString(KEY_PACKAGE_NAME));

        // Create a new instance.
        ApplicationBlockedDialog dialog = new ApplicationBlockedDialog();
        dialog.setArguments(arguments);

        return dialog;
    }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_application_blocked, container);

        // Button to block this app.
        View blockButton = view.findViewById(R.id.button_block);
        blockButton.setOnClickListener(this);

        // Button to allow this app.
        allowButton = (Button) view.findViewById(R.id.button_allow);
        allowButton.setOnClickListener(this);

        return view;
	}

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Calling super keeps BaseDialog's rule that touching outside the dialog does not cancel
        // it.
        super.onViewCreated(view, savedInstanceState);
        PackageManager packageManager = getContext().getPackageManager();
        ApplicationInfo appInfo = null;

        try {
            if (getArguments() != null) {
                appInfo = packageManager.getApplicationInfo(getArguments().getString(KEY_PACKAGE_NAME), 0);
            }
        }
        catch (PackageManager.NameNotFoundException ex) {
        }

        // appInfo stays null when there are no arguments or the package is not installed; the
        // layout's own icon and text are then kept.
        if (appInfo != null) {
            // Fill in info dynamically.
            ImageView imageView = (ImageView) view.findViewById(R.id.blocked_app_icon);
            imageView.setImageDrawable(packageManager.getApplicationIcon(appInfo));

            TextView textView = (TextView) view.findViewById(R.id.blocked_app_info_text);

            String message;
            // The resource takes three format arguments; only the first, the app label, carries
            // text here.
            message = getString(R.string.APPLICATION_CONTROL_BLOCK_DIALOG_MESSAGE,
                    packageManager.getApplicationLabel(appInfo).toString(),
                    "", "");

            textView.setText(message);
        }
    }

	@Override
	public void onClick(View view) {
		if (view.getId() == allowButton.getId()) {
            setResultCode(Activity.RESULT_OK);
        }
		// dismiss in any case.
        dismiss();
	}
}
