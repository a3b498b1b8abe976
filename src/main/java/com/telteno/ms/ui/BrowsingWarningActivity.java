/*
 * Hosts a warning dialog about a browsed page and routes the user onward once it closes. On each
 * resume it reads the launch intent. With extra_show_degrade it shows BPDegradedDialog; otherwise
 * it shows a BlockedPageWarningDialog carrying extra_url. A fragment tag check keeps either dialog
 * from being added twice. When a dialog reports a result, the activity finishes and
 * redirectToMainIfNeeded may open MainActivity. The nested dialog shortens the blocked URL for its
 * message and offers to open BrowserActivity.
 */
package com.telteno.ms.ui;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.dialogs.BPDegradedDialog;
import com.telteno.ms.ui.dialogs.BaseDialog;

import app.core.AndroidVersion;
import app.core.FeatureType;
import app.core.FragmentManager;

public abstract class BrowsingWarningActivity extends BaseFullScreenActivity implements BaseDialog.DialogResultListener
{
    public BrowsingWarningActivity() {
        super((byte) 0);
    }

    @Override
    protected final void onPostResume() {
        super.onPostResume();
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        final Intent intent = this.getIntent();
        // A missing intent shows neither dialog.
        if (intent != null) {
            if (intent.getBooleanExtra("extra_show_degrade", false)) {
                if (fragmentManager.findFragmentByTag("dialog.degrade") == null) {
                    final BaseDialog baseDialog = new BPDegradedDialog();
                    baseDialog.dismissedFlag = true;
                    baseDialog.show(this.getSupportFragmentManager(), "dialog.degrade");
                }
            }
            else if (fragmentManager.findFragmentByTag("dialog.blocked") == null) {
                final Bundle bundle = new Bundle();
                // The URL travels in the fragment arguments, so the dialog can read it back after
                // it is recreated.
                bundle.putString("arg.blocked_url", intent.getStringExtra("extra_url"));
                final BaseDialog baseDialog2 = BlockedPageWarningDialog.newInstance(bundle);
                baseDialog2.dismissedFlag = true;
                baseDialog2.show(this.getSupportFragmentManager(), "dialog.blocked");
            }
        }
    }
    
    @Override
    protected final String resolveDialogTag(final String s) {
        return null;
    }
    
    /**
     * Every result, whatever its tag, code or bundle, closes this activity.
     */
    @Override
    public final void onDialogResult(final String s, final int n, final Bundle bundle) {
        this.finish();
        redirectToMainIfNeeded(this);
    }
    
    /**
     * Opens MainActivity only when parental control is off and the API level is 23 or higher. For
     * example, on level 22, or with parental control on, nothing is started.
     */
    public static void redirectToMainIfNeeded(final ContextWrapper contextWrapper) {
        final boolean b = AndroidVersion.getApiLevel() < 23;
        if (!FeatureType.PARENTAL_CONTROL.isEnabled(contextWrapper) && !b) {
            final Intent intent = new Intent(contextWrapper.getApplicationContext(), MainActivity.class);
            intent.setFlags(335544320);
            intent.putExtra("intent_show_sb", true);
            contextWrapper.startActivity(intent);
        }
    }
    
    public static class BlockedPageWarningDialog extends BaseDialog implements View.OnClickListener
    {
        /**
         * The arguments are expected to hold arg.blocked_url; without it the message gets an empty
         * string.
         */
        public static BlockedPageWarningDialog newInstance(final Bundle arguments) {
            final BlockedPageWarningDialog blockedPageWarningDialog = new BlockedPageWarningDialog();
            blockedPageWarningDialog.setArguments(arguments);
            return blockedPageWarningDialog;
        }
        
        @Override
        public final void onCreate(final Bundle bundle) {
            super.onCreate(bundle);
            this.setStyle(1, 0);
        }
        
        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
            final View inflate = layoutInflater.inflate(R.layout.browsing_warning, viewGroup);
            // A missing bundle or key leaves s null, which becomes the empty string below.
            String s = (this.getArguments() == null) ? null : this.getArguments().getString("arg.blocked_url", null);
            final Object[] array = new Object[1];
            String s2;
            if (s == null) {
                s2 = "";
            }
            else {
                int index;
                if ((index = s.indexOf("://")) != -1) {
                    s = s.substring(index + 3);
                }
                if (s.length() > 30 && (index = s.indexOf(47)) != -1) {
                    if (index >= 30) {
                        s = s.substring(0, index);
                    }
                    else {
                        s = s.substring(0, 30) + "…";
                    }
                }
                else if (s.endsWith("/")) {
                    s = s.substring(0, s.length() - 1);
                }
                s2 = s;
            }
            array[0] = s2;
            final String string = this.getString(R.string.BROWSING_PLUGIN_WARNING_TEXT, array);
            ((TextView)inflate.findViewById(R.id.textView1)).setText(string);
            final TextView textView = (TextView)inflate.findViewById(R.id.textPromoteSB);
            // Each %s in the layout's own text is replaced with the safe browser feature name.
            textView.setText(((String)textView.getText()).replaceAll("%s", this.getString(R.string.FEATURE_SAFE_BROWSER)));
            inflate.findViewById(R.id.buttonSwitch).setOnClickListener(this);
            inflate.findViewById(R.id.buttonNoThanks).setOnClickListener(this);
            return inflate;
        }
        
        @Override
        public void onClick(final View view) {
            // Either button dismisses the dialog. Only the switch button first starts
            // BrowserActivity, with the application instance as the context.
            if (view.getId() == R.id.buttonSwitch) {
                final MobileSecurityApplication instance = MobileSecurityApplication.getInstance();
                final Intent intent = new Intent("android.intent.action.MAIN");
                intent.addFlags(268435456);
                intent.setClass(instance, BrowserActivity.class);
                this.startActivity(intent);
            }
            this.dismiss();
        }
    }
}
