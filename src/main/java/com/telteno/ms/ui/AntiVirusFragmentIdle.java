/*
 * Shows the antivirus home screen when no scan runs: whether the feature is available, its
 * infection and network status, and the last full scan, with buttons to scan, open settings,
 * enable the feature or list infections. onResume registers for settings changes and calls
 * refreshViews, and onPause unregisters, so changes are followed only while the view is resumed.
 * refreshViews picks the enabled or disabled layout, then always updates the last-scan line and
 * linkifies the info text. Setting changes and scan clicks go out as message codes on the
 * inherited handler. handleMessage acts on its codes only while the scan state handler reports
 * this class as its current fragment.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettingsNotifier;

import java.text.DateFormat;
import java.util.Date;

import app.core.AndroidVersion;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.InfectionMonitor;
import app.core.SettingsBase;
import app.core.TimeSpan;

public class AntiVirusFragmentIdle extends AntiVirusBaseFragmentInfections
		implements View.OnClickListener,
		ApplicationSettingsNotifier.OnSettingsChangedListener,
		Handler.Callback {

	/**
	 * These are the message codes handled in handleMessage. onSettingChanged sends 50, a scan
	 * click sends 40, and 20 is handed to requireSecurityCode before the settings screen may open.
	 */
	private final int settingsMessageWhat = 20;
	private final int scanMessageWhat = 40;
	private final int refreshMessageWhat = 50;

	private Button scanButton;
	private Button settingsButton;
	private FsmsButton enableButton;
	private TextView statusInfoText;
	private TextView antiVirusStatusText;
	private Button infectionListButton;
	private TextView lastScanText;
	private TextView titleText;
	private ImageView statusIcon;
	/**
	 * Set in onAttach; the fallback span uses it to open the quick tips.
	 */
	private Activity activity;

	@Override
	final String getStatePrefix() {
		return "AntiVirusFragmentIdle";
	}

	private final String logTag = "AntiVirusFragmentIdle";

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.antivirus_idle,
				container, false);

		UiHelper.readTag(result);

		scanButton = (Button) result.findViewById(R.id.buttonScan);
		infectionListButton = (Button) result
				.findViewById(R.id.buttonInfectionList);
		settingsButton = (Button) result.findViewById(R.id.buttonSettings);
		enableButton = (FsmsButton) result.findViewById(R.id.buttonEnable);
		statusInfoText = (TextView) result.findViewById(R.id.textStatusInfo);
		antiVirusStatusText = (TextView) result
				.findViewById(R.id.textAntiVirusStatus);
		lastScanText = (TextView) result.findViewById(R.id.textLastScan);
		titleText = (TextView) result.findViewById(R.id.featureview_title_text);
		titleText.setText(R.string.FEATURE_ANTI_VIRUS);
		statusIcon = (ImageView) result.findViewById(R.id.feature_view_status);

		scanButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		enableButton.setOnClickListener(this);
		infectionListButton.setOnClickListener(this);

		return result;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public final void onResume() {
		super.onResume();

		ApplicationSettingsNotifier.getInstance().addListener(this);
		refreshViews();
	}

	/**
	 * Fills the status views for the enabled case. An infected status always shows yellow.
	 * Otherwise the colour depends on whether the network check passes for the chosen data-usage
	 * mode. refreshViews enables the scan button just before calling this, so the network check
	 * here can disable it again within the same refresh.
	 */
	private void updateStatusViews() {
		ApplicationSettings s = ApplicationSettings.getInstance();

		UiHelper.fixCompoundDrawablePadding(antiVirusStatusText);

		if (s.isInfected()) {
			final InfectionMonitor notifier = FeatureSettings.getInstance().notifier;
			// Infections and suspicious items are counted together, so 2 infections and 1
			// suspicious item show 3 on the button. When both counts are zero, the list button is
			// hidden and a full scan is asked for instead.
			int infectionsFound = notifier.infectionCount
					+ notifier.suspiciousCount;
			boolean infectionsPending = notifier.infectionCount
					+ notifier.suspiciousCount > 0;

			if (infectionsPending) {
				infectionListButton.setText(getFormattedString(
						R.string.INFECTIONS_TITLE, infectionsFound));
				infectionListButton.setVisibility(View.VISIBLE);
				statusInfoText
						.setText(R.string.ANTIVIRUS_MALWARE_HAS_BEEN_DETECTED);
			} else {
				infectionListButton.setVisibility(View.GONE);
				statusInfoText.setText(R.string.FULLSCAN_NEEDED);
			}

			statusIcon.setImageResource(R.drawable.icon_status_small_yellow);
			FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText);
			titleText.setTextColor(0xFFffab00);
			antiVirusStatusText.setText(R.string.ANTIVIRUS_INFECTIONS_FOUND);
			antiVirusStatusText
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_status_small_outline_yellow, 0, 0,
							0);
		} else {
			// Only an AV_DATA_USAGE value of exactly 1 makes allowOnlyWlan false; every other
			// value passes true to the network check.
			boolean backgroundData = ApplicationSettings.getInstance()
					.getInteger(ApplicationSettings.Key.AV_DATA_USAGE) == 1;
			boolean allowOnlyWlan = !backgroundData;

			if (AndroidVersion.isNetworkAllowed(getActivity(), allowOnlyWlan)) {
				// network available, enabled and status ok - green
				statusIcon.setImageResource(R.drawable.icon_status_small_green);
                FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText);
                titleText.setTextColor(0xFF00BE5F);
				antiVirusStatusText
						.setText(getLocalizedString(R.string.FEATURE_TITLE_ENABLED_ANTIVIRUS));
				antiVirusStatusText
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_status_small_outline_green, 0,
								0, 0);
			} else {
				statusIcon
						.setImageResource(R.drawable.icon_status_small_yellow);
                FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText);
                titleText.setTextColor(0xFFffab00);
				antiVirusStatusText
						.setText(getLocalizedString(R.string.ANTIVIRUS_SCANNING_REQUIRES_NETWORK));
				antiVirusStatusText
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_status_small_outline_yellow, 0,
								0, 0);
			    // The button stays disabled until the next refreshViews, or until a security-code
			    // dialog result enables it again.
			    scanButton.setEnabled(false);
			}
			
            infectionListButton.setVisibility(View.GONE);

			Date lastScan = s.getLastFullScanDate();
			// A null date and ApplicationSettings.EPOCH both count as never scanned. The full-scan
			// hint appears only if no scan has been started either.
			boolean isScanNeeded = lastScan == null
					|| ApplicationSettings.EPOCH.equals(lastScan);

			if (isScanNeeded && !s.isScanStarted()) {
				statusInfoText.setText(R.string.FULLSCAN_NEEDED);
			} else {
				statusInfoText.setText(R.string.NO_HARMFUL_CONTENT);
			}
		}
	}

	@Override
	public final void onPause() {
		ApplicationSettingsNotifier.getInstance().removeListener(this);
		super.onPause();
	}

	/**
	 * Shows the last-scan line only when the antivirus feature is available. A started scan shows
	 * as interrupted in yellow, and no recorded scan shows as never in red. Otherwise the line
	 * shows the formatted date, with an icon graded by age.
	 */
	private void updateLastScanView() {
		ApplicationSettings s = ApplicationSettings.getInstance();

		Resources resources = getActivity().getResources();
		int lastScanIcon = 0;
		// This local shadows the lastScanText field, which is why the view is reached through
		// this.lastScanText below.
		String lastScanText = null;

		if (FeatureType.ANTI_VIRUS.isAvailable(getActivity()
				.getApplicationContext())) {
			if (s.isScanStarted()) {
				lastScanIcon = R.drawable.icon_status_small_outline_yellow;
				lastScanText = resources.getString(R.string.SCAN_INTERRUPTED);
			} else {
				Date lastScan = s.getLastFullScanDate();
				boolean neverScanned = lastScan == null
						|| ApplicationSettings.EPOCH.equals(lastScan);

				if (neverScanned) {
					lastScanIcon = R.drawable.icon_status_small_outline_red;
					lastScanText = resources
							.getString(R.string.ANTIVIRUS_VIEW_LAST_SCAN_NEVER);
				} else {
					String date = (java.text.DateFormat
							.getDateInstance()).format(lastScan);
					lastScanText = resources.getString(
							R.string.ANTIVIRUS_VIEW_LAST_SCAN, date);

					// whole days since the last full scan
					long lastFullScanDays = new TimeSpan(
							new Date(System.currentTimeMillis()).getTime()
									- lastScan.getTime()).milliseconds / 86400000;
					// The thresholds are strict. Days 0 to 7 give green (exactly 7 is still
					// green), 8 to 30 give yellow, and 31 or more give red. A scan date in the
					// future gives a count of zero or less, and so green.
					lastScanIcon = lastFullScanDays > 30 ? R.drawable.icon_status_small_outline_red
							: lastFullScanDays > 7 ? R.drawable.icon_status_small_outline_yellow
									: R.drawable.icon_status_small_outline_green;

				}
			}
			
			this.lastScanText.setText(lastScanText);
			UiHelper.fixCompoundDrawablePadding(this.lastScanText);
			this.lastScanText.setCompoundDrawablesWithIntrinsicBounds(
					lastScanIcon, 0, 0, 0);
			this.lastScanText.setVisibility(View.VISIBLE);
		} else {
			this.lastScanText.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onSettingChanged(ApplicationSettings.Key property) {
		switch (property) {
		case VIRUS_SCAN_UPON_STORAGE_MOUNTED:
		case LAST_ANTIVIRUS_DATABASE_UPDATE_DATE:
		case LAST_FULL_SCAN_DATE:
		case INFECTION_STATUS:
			this.handler.sendEmptyMessage(refreshMessageWhat);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// When UiHelper.showSettingDisabledInfo returns true for the clicked view, the click does
		// nothing else.
		if (UiHelper.showSettingDisabledInfo(getActivity(), v))
			return;

		switch (v.getId()) {
		case R.id.buttonScan:
			// The settings button stays disabled until the next refreshViews. The scan request
			// goes out as code 40, and handleMessage forwards it as 501 to the scan state handler.
			settingsButton.setEnabled(false);
			handler.sendEmptyMessage(scanMessageWhat);
			break;
		case R.id.buttonSettings:
			// The scan button is disabled here. If parental control is available, a security code
			// is required first, and onDialogResult re-enables the scan button when that dialog
			// reports back.
			scanButton.setEnabled(false);
			if (FeatureType.PARENTAL_CONTROL
					.isAvailable(getActivity())) {
				super.requireSecurityCode(settingsMessageWhat);
			} else {
				Intent launchSecondPage = new Intent(getActivity(),
						AntiVirusSettingsActivity.class);
				launchSecondPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchSecondPage);
			}
			break;
		case R.id.buttonEnable:
			// Posts the change by the ANTI_VIRUS ordinal with true; this call does not refresh the
			// views here.
			FeatureSettings.getInstance().postFeatureChange(
					FeatureType.ANTI_VIRUS.ordinal(), true);
			break;
		case R.id.buttonInfectionList:
			Intent launchInfectionList = new Intent(getActivity(),
					AntiVirusInfectionListActivity.class);
			launchInfectionList.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchInfectionList);
			break;

		default:
			break;
		}
	}

	@Override
	public final void onDialogResult(String tag, int pressed, Bundle args) {
		// Only the security-code dialog re-enables the scan button; every result still goes to the
		// base class.
		if ("base_feature_view.sec_code_dialog".equals(tag))
			scanButton.setEnabled(true);
		super.onDialogResult(tag, pressed, args);
	}

	@Override
	public final void onOtherButton(int which, String simpleName) {
	}

	/**
	 * Each refresh resets both buttons to visible and enabled, which undoes any disabling done
	 * earlier by clicks or by the network check.
	 */
	private void refreshViews() {
		if (FeatureType.ANTI_VIRUS.isAvailable(getActivity()
				.getApplicationContext())) {
			scanButton.setVisibility(View.VISIBLE);
			scanButton.setEnabled(true);

			settingsButton.setVisibility(View.VISIBLE);
			settingsButton.setEnabled(true);

			enableButton.setVisibility(View.GONE);
			updateStatusViews();

		} else {
			ApplicationSettings s = ApplicationSettings.getInstance();

			scanButton.setVisibility(View.INVISIBLE);
			settingsButton.setVisibility(View.GONE);
			enableButton.setVisibility(View.VISIBLE);
			// The enable button is editable only when both the scan-upon-installation and the
			// scan-upon-storage-mounted settings are editable.
			enableButton
					.setEditable(s
							.isEditable((SettingsBase.SettingKey) ApplicationSettings.Key.VIRUS_SCAN_UPON_INSTALLATION)
							&& s.isEditable((SettingsBase.SettingKey) ApplicationSettings.Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED));

			infectionListButton.setVisibility(View.GONE);
			statusIcon.setImageResource(R.drawable.icon_status_small_red);
			FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText);
			titleText.setTextColor(0xFFff0000);
			antiVirusStatusText
					.setText(getLocalizedString(R.string.FEATURE_TITLE_DISABLED_ANTIVIRUS));
			UiHelper.fixCompoundDrawablePadding(this.antiVirusStatusText);
			antiVirusStatusText
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_status_small_outline_red, 0, 0, 0);
			statusInfoText.setText(R.string.ANTIVIRUS_DISABLED_INFO);
		}
		// Both calls run for both layouts; updateLastScanView hides its own line when the feature
		// is unavailable.
		updateLastScanView();
		linkifyText(statusInfoText);
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean active = FeatureSettings.getInstance()
				.getScanStateHandler().getFragmentClass() == AntiVirusFragmentIdle.class;
		if (!active)
			return true;

		switch (msg.what) {
		case refreshMessageWhat:
			refreshViews();
			return true;
		case settingsMessageWhat:
			Intent launchSecondPage = new Intent(getActivity(),
					AntiVirusSettingsActivity.class);
			launchSecondPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launchSecondPage);
			return true;
		case scanMessageWhat:
			FeatureSettings.getInstance().getScanStateHandler()
					.handler.sendEmptyMessage(501);
			return true;
		case 2:
			Toast.makeText(getActivity(), R.string.PASSWORD_INVALID,
					Toast.LENGTH_LONG).show();
			return true;
		}
		return super.handleMessage(msg);
	}

	@Override
	protected final ClickableSpan createFallbackSpan() {
		
		// The span keeps the fragment and reads its activity field only at click time, so it uses
		// whichever activity onAttach stored last.
		final AntiVirusFragmentIdle fragment = this;
		
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				UiHelper.openQuickTips(fragment.activity, 1, null);
			}

		};
	}
}
