/*
 * Shows a feature card that has either an open button or a download button, depending on whether a
 * package is installed. The check runs on each resume and again through a handler message after
 * either button launches the store or the app. The state prefix used by the base view is the fixed
 * name featureName.
 */
package com.telteno.ms.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

public class YounitedFragment extends BaseFeatureView implements View.OnClickListener, Handler.Callback {
	private View downloadButton;
	private View openButton;
	private TextView downloadDescView;
	private TextView descriptionView;

	private final String featureName = "YounitedFragment";
	/**
	 * The Message.what value that handleMessage answers with a fresh install check.
	 */
	private final int refreshMessage = 10;

	@Override
	final String getStatePrefix() {
		return featureName;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.view_younited, container, false);
		UiHelper.readTag(result);
		((TextView)result.findViewById(R.id.featureview_title_text)).setText("Younited");

		openButton = result.findViewById(R.id.buttonOpen);
		openButton.setOnClickListener(this);
		downloadButton = result.findViewById(R.id.buttonDownload);
		downloadButton.setOnClickListener(this);

		downloadDescView = (TextView)result.findViewById(R.id.textYounitedDownloadDesc);
		descriptionView = (TextView)result.findViewById(R.id.textYounitedDesc);

		((ImageView)result.findViewById(R.id.feature_view_image)).setImageResource(R.drawable.icon_younited_enabled);
		((ImageView)result.findViewById(R.id.feature_view_status)).setVisibility(View.GONE);
		return result;
	}

	@Override
	public final void onResume() {
		super.onResume();
		refreshInstallStatus();
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this listener; after the launch, a refresh is queued so the card can
		// switch buttons.
		UiHelper.launchStoreOrApp(getActivity());
		handler.sendEmptyMessage(refreshMessage);
	}


	/**
	 * The installed state depends on whether getPackageInfo throws NameNotFoundException.
	 */
	private void refreshInstallStatus(){

		PackageManager pm = MobileSecurityApplication.getInstance().getPackageManager();
		boolean isInstalled;

		try {
			ensureReady();
			pm.getPackageInfo("", 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		// Installed shows only the open button; otherwise the download button and its description
		// show.
		if(isInstalled){
			openButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
			downloadDescView.setVisibility(View.GONE);
			descriptionView.setText("");
		}
		else{
			openButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE );
			downloadDescView.setVisibility(View.VISIBLE);
			descriptionView.setText("");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case refreshMessage:
				refreshInstallStatus();
				return true;
		}
		// Any other message goes to the base class.
		return super.handleMessage(msg);
	}
}
