/*
 * Obtains persistent folder access that the infection list asks for when a file cannot be removed.
 * On resume it shows an explanatory dialog unless one is already attached. The dialog's Continue
 * button opens the system folder picker with request code 11, and onActivityResult keeps the
 * granted tree URI permission before handing resultCode back to the caller and finishing. Closing
 * the dialog with any result other than -1 reports 0 (RESULT_CANCELED) and finishes.
 */
package com.telteno.ms.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.dialogs.BaseDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.core.AndroidVersion;

public class AntiVirusStoragePermissionActivity extends BaseFullScreenActivity implements BaseDialog.DialogResultListener {
    public AntiVirusStoragePermissionActivity() {
        super((byte) 0);
        AndroidVersion.getSdkInt();
    }

    @Override
    protected final void onResumeFragments() {
        super.onResumeFragments();
        this.isFinishing();
        // Looking the dialog up by tag keeps a resume or recreation, where the fragment manager
        // restores it, from adding a second copy; nothing is shown once the activity is finishing.
        if(this.getSupportFragmentManager().findFragmentByTag("dialog.storage.permission") == null && !this.isFinishing()) {
            BaseDialog dialog;
            (dialog = new AntiVirusStoragePermissionActivity.AntiVirusStoragePermissionDialog()).dismissedFlag = true;
            dialog.show(this.getSupportFragmentManager(), "dialog.storage.permission");
        }

    }

    @Override
    protected final String resolveDialogTag(String dialogTag) {
        return null;
    }

    @Override
    public final void onDialogResult(String dialogId, int result, Bundle resultdata) {
        if(result != -1) {
            this.setResult(0);
            this.finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker answer that carries data is persisted. Whatever arrives,
        // resultCode is passed on and the activity ends, so the caller always gets an answer.
        if(requestCode == 11 && resultCode == -1 && data != null) {
            Uri treeUri = data.getData();
            // Keep only the read and write grant flags
            int grantFlags = data.getFlags() & 3;
            Method takePermission = null;

            try {
                // The method is looked up by reflection, so the grant is skipped rather than
                // failing where ContentResolver lacks it; lookup and invocation errors are only
                // logged.
                takePermission = ContentResolver.class.getMethod("takePersistableUriPermission", new Class[]{Uri.class, Integer.TYPE});
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            if(takePermission != null) {
                try {
                    takePermission.invoke(this.getContentResolver(), new Object[]{treeUri, Integer.valueOf(grantFlags)});
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        this.setResult(resultCode);
        this.finish();
    }

    public static class AntiVirusStoragePermissionDialog extends BaseDialog implements View.OnClickListener {
        private Button continueButton;

        @Override
        public final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            // Style 1 is DialogFragment.STYLE_NO_TITLE, and theme 0 keeps the default.
            this.setStyle(1, 0);
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_storage_permission, container);
            ((TextView)view.findViewById(R.id.permission_query_content)).setText(this.getString(R.string.PERMISSION_QUERY_CONTENT, new Object[]{this.getString(R.string.APP_NAME_LONG)}));
            this.continueButton = (Button)view.findViewById(R.id.buttonContinue);
            this.continueButton.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == this.continueButton.getId()) {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                intent.putExtra("android.intent.extra.client_intent", false);
                // Started from the hosting activity so the answer reaches that activity's
                // onActivityResult with code 11.
                this.getActivity().startActivityForResult(intent, 11);
            } else {
                this.dismiss();
            }

        }
    }
}
