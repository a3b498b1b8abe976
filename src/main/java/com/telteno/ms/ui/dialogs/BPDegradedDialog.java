/*
 * Shows a notice listing up to two browser packages, one per line: the default browser's package
 * and the Chrome package if it is installed. The list is inserted into BP_DEGRADED_DLG_DESCRIPTION
 * together with the browser name. If neither package is found, the dialog dismisses itself at
 * once. Continue only dismisses and sets no result of its own, leaving BaseDialog's default code.
 */
package com.telteno.ms.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

import app.core.AndroidVersion;
import app.core.PackageHelper;

public class BPDegradedDialog extends BaseDialog implements View.OnClickListener
{
	private Button continueButton;
	private TextView descriptionView;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View view = inflater.inflate(R.layout.dialog_bp_degrade, container);
                
        descriptionView = (TextView) view.findViewById(R.id.bp_degrade_description);
        continueButton = (Button) view.findViewById(R.id.buttonContinue);
        continueButton.setOnClickListener(this);
        MobileSecurityApplication app = MobileSecurityApplication.getInstance();

        String defaultBrowserPackage = PackageHelper.getDefaultBrowserPackage(app);
        // Chrome counts only when its package is installed; otherwise it is null, like a missing
        // default browser.
        String chromePackage = AndroidVersion.isPackageInstalled((Context) app, "com.android.chrome")?"com.android.chrome":null;
        if (defaultBrowserPackage == null && chromePackage == null){
        	// With nothing to list, the dialog dismisses right away yet still returns the inflated
        	// view.
        	dismissAllowingStateLoss();
        } else {
            String description;
            StringBuffer browserPackageBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(defaultBrowserPackage)){
            	// Each found package is followed by a newline. For example, default "a.b" plus
            	// Chrome gives "a.b\ncom.android.chrome\n".
            	browserPackageBuffer.append(defaultBrowserPackage).append("\n");
            }
            if (!TextUtils.isEmpty(chromePackage)){
            	browserPackageBuffer.append(chromePackage).append("\n");
            }
        	description = getString(R.string.BP_DEGRADED_DLG_DESCRIPTION, browserPackageBuffer.toString(), getString(R.string.BROWSER_NAME));
	        descriptionView.setText(description);
        }
        
		return view;
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId()==continueButton.getId()) {
            dismissAllowingStateLoss();
        }
	}
}
