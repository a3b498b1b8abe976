/*
 * Toast that names an app reported as clean and shows its label and icon. show() first checks the
 * notification setting. It then takes the package name straight from the extras, or, when the
 * extras carry a scan job id, gets it from InstallScanPackageResolver through onResult. Only a
 * non-empty package name reaches the base show(), which builds the view through createView on the
 * main thread.
 */
package com.telteno.ms.ui.toasts;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.InstallScanPackageResolver;

public class FsmsToastSafeApp extends FsmsToast implements InstallScanPackageResolver.Listener {

    /**
     * Must be set before the base show() posts its message, because createView reads it when the
     * handler builds the view.
     */
    private String packageName;
    private final Bundle extras;

    public FsmsToastSafeApp(final Bundle extras) {
        super(FsmsToastType.TOAST_SAFE_APP);
        this.extras = extras;
    }

    @Override
    protected final View createView(final MobileSecurityApplication app, final ViewGroup parent) {
        ApplicationInfo appInfo = null;
        PackageManager pm = app.getPackageManager();

        // An unknown package leaves appInfo null, and the layout is then shown without its label
        // or icon filled in.
        try {
            appInfo = pm.getApplicationInfo(this.packageName, 0);
        } catch (final PackageManager.NameNotFoundException nnfe) {
            // ignore
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(app);
        final View layout = layoutInflater.inflate(R.layout.fsms_toast_safeapp, parent, false);

        if (appInfo != null) {
            final ImageView iconView = (ImageView) layout.findViewById(R.id.toast_icon);
            final TextView textView = (TextView) layout.findViewById(R.id.toast_text);

            final String appName = pm.getApplicationLabel(appInfo).toString();
            final String text = app.getString(R.string.FILE_IS_CLEAN_TITLE, appName);
            textView.setText(text);

            final Drawable drawable = pm.getApplicationIcon(appInfo);
            iconView.setImageDrawable(drawable);
        }

        return layout;
    }

    @Override
    protected final int getDuration() {
        // 6 * 500 = 3000 ms, one second shorter than the default.
        return 6 * 500;
    }

    @Override
    public final void show() {
        // Returns before any extras lookup or resolver run when the setting is off.
        if (!this.type.notification.isEnabled()) {
            return;
        }

        // -1 marks a missing job id.
        final long jobId = this.extras.getLong("kjd jshuady", -1L);

        if (jobId == -1) {
            // no scan job: the package name is passed directly
            final String appPkgName = this.extras.getString("lkfioufjs");

            if (!TextUtils.isEmpty(appPkgName)) {
                this.packageName = appPkgName;
                super.show();
            }
        } else {
            final InstallScanPackageResolver scanPkgResolver = new InstallScanPackageResolver(this, jobId);
            scanPkgResolver.run();
        }
    }

    @Override
    public final void onResult(final String appPackageName) {
        // A null or empty result shows nothing.
        if (!TextUtils.isEmpty(appPackageName)) {
            this.packageName = appPackageName;
            super.show();
        }
    }
}
