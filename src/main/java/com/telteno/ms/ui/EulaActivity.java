/*
 * Shows the license screen with selectable rows for the terms, an optional customized EULA and the
 * statistics opt-out. Continue is enabled only while every required terms row is selected.
 * Accepting stores the tracking choice, marks the license accepted, cancels notification -28 and
 * routes onward through openNextScreen. onResume may start an attribution request on
 * referrerClient, and while it is busy openNextScreen sets pendingActivation and waits for
 * onResult to call it again. Routing goes to SafeloginActivity or WelcomeScreenActivity, or leaves
 * it to ActivationSmsOptOut, and the screen finishes in each case.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.tracking.TrackableActivity;
import com.telteno.ms.tracking.TrackingHelper;

import java.util.Arrays;
import java.util.List;

import app.core.AppState;
import app.core.AttributionController;
import app.core.CampaignReferrer;
import app.core.LicenseFiles;
import app.core.LicenseImportResult;
import app.core.LicenseLoader;
import app.core.NotificationHelper;

public class EulaActivity extends TrackableActivity implements View.OnClickListener, AttributionController.ResultCallback {

	/**
	 * Bundle keys that keep the row selections across activity recreation.
	 */
	private static final String STATE_TERMS = "eula_state_terms";
	private static final String STATE_TERMS_CUSTOM = "eula_state_terms_custom";
	private static final String STATE_STATISTICS = "eula_state_statistics";
	
	private LinearLayout termsLayout;
	private LinearLayout customTermsLayout;
	private LinearLayout statisticsLayout;

	private Button continueButton;
	
	private AttributionController referrerClient;
	/**
	 * Set when openNextScreen had to wait for the attribution request; onResult clears it and
	 * navigates.
	 */
	private boolean pendingActivation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before the license check, because openNextScreen reads referrerClient.busy even
		// on the early-exit path.
		referrerClient = new AttributionController(this, this);
		
		// With the license already accepted, the layout is never inflated, and the return keeps
		// the view lookups below from running.
		if (ApplicationSettings.getInstance().isLicenseAccepted()) {
			openNextScreen(false);
			return;
		}

		
		setContentView(R.layout.eula);
		
		UiHelper.setPortraitIfSmall(this);
		
		findViewById(R.id.root_eula);
		findViewById(R.id.welcome_to);
		
		UiHelper.shouldSkipTracking(this);

		
		TextView textAgreement = (TextView) findViewById(R.id.text);
		textAgreement.setText(getString(R.string.AGREE_TERMS, getString(R.string.APP_NAME_LONG)));
	
		
		termsLayout = (LinearLayout) findViewById(R.id.layout_terms);
		termsLayout.setOnClickListener(this);	
		TextView termsTextView = (TextView) termsLayout.findViewById(R.id.textview);
		termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		// CHECKBOX_EULA takes the privacy-policy and EULA URLs. LinkMovementMethod lets the
		// ClickableSpans from setHtmlWithLinks receive taps.
		setHtmlWithLinks(
				termsTextView, 
				getString(R.string.CHECKBOX_EULA, 
						getString(R.string.url_privacy_policy), 
						getString(R.string.url_eula)));

		
		// Get the customer's customized EULA, if any
		String customizedUrl = this.getString(R.string.url_eula_customized);
		// The customized row exists only when its URL string is non-empty and shouldSkipEula
		// returns true, and it starts selected. Otherwise customTermsLayout stays null, which
		// every later use checks.
		if (customizedUrl.length() > 0 && ActivationSmsOptOut.shouldSkipEula(this)) {
			
			customTermsLayout = (LinearLayout) findViewById(R.id.layout_terms_customized);
			customTermsLayout.setOnClickListener(this);	
			customTermsLayout.setVisibility(View.VISIBLE);
			customTermsLayout.setSelected(true);
			TextView customTermsTextView = (TextView) customTermsLayout.findViewById(R.id.textview);
			customTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());
			setHtmlWithLinks(customTermsTextView, getString(R.string.EULA_CUSTOMIZED, customizedUrl));
			
		}

		
		statisticsLayout = (LinearLayout) findViewById(R.id.layout_statistics);
		statisticsLayout.setOnClickListener(this);
		TextView statisticsTextView = (TextView)statisticsLayout.findViewById(R.id.textview);
		statisticsTextView.setText(R.string.CHECKBOX_STATISTICS_OPT_OUT);
		// The statistics text gets its own listener; onClick maps a text click to its parent row.
		statisticsTextView.setOnClickListener(this);

		
		// A restored screen takes its selections from the bundle, while a fresh one starts with
		// the terms selected. In both cases the statistics row is selected when tracking is
		// enabled and hidden when it is not. For example, a fresh start without tracking and
		// without a custom row leaves Continue enabled.
		if (savedInstanceState != null) {
			if (TrackingHelper.isTrackingEnabled()) {
				statisticsLayout.setSelected( savedInstanceState.getBoolean(STATE_STATISTICS) );
			} else {
				statisticsLayout.setVisibility(View.GONE);
			}
			termsLayout.setSelected(savedInstanceState.getBoolean(STATE_TERMS));
			if (customTermsLayout != null) {
				customTermsLayout.setSelected(savedInstanceState.getBoolean(STATE_TERMS_CUSTOM));
			}
		} else {
			if (TrackingHelper.isTrackingEnabled()) {
				termsLayout.setSelected(true);
				statisticsLayout.setSelected(true);
			} else {
				termsLayout.setSelected(true);
				statisticsLayout.setVisibility(View.GONE);
			}
		}

		continueButton = (Button) findViewById(R.id.button);
		continueButton.setOnClickListener(this);
		// Sets the initial Continue state from the selections restored or defaulted above.
		updateContinueButton();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_TERMS, termsLayout.isSelected());
		if (customTermsLayout != null) {
			outState.putBoolean(STATE_TERMS_CUSTOM, customTermsLayout.isSelected());
		}
		outState.putBoolean(STATE_STATISTICS, statisticsLayout.isSelected());
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// If the license is already accepted, the screen goes on without considering an
		// attribution request.
		if (ApplicationSettings.getInstance().isLicenseAccepted()) {
			openNextScreen(false);
			return;
		}
		
		AppState appState = AppState.getInstance();
		List<String> products = Arrays.asList(appState.resources.getStringArray(R.array.ALLOWED_ACTIVATION_TYPES));
		// Attribution is considered only for the safe-login-only activation type, and only when
		// the stored k1 value or the utm_term campaign parameter is missing.
		if (products.contains("ACTIVATION_TYPE_SAFE_LOGIN_ONLY")) {
			String p1 = ((TrackingHelper)TrackingHelper.getInstance()).store.getString("k1",  null);
			if (TextUtils.isEmpty(p1) || TextUtils.isEmpty(CampaignReferrer.getCampaignParam("utm_term"))) {
				// Launch client-initiated attribution request, only if a promotion id is configured
				final String promotionId = "";
				final String url = "https://stable.attr.vendor.example/attr/v1/attributes";
				AttributionController ac = referrerClient;
				String referrer = CampaignReferrer.getLauncherReferrer(this);
				if (TextUtils.isEmpty(referrer)) {
					referrer = "";
				}
				if (!TextUtils.isEmpty(promotionId) && !TextUtils.isEmpty(url) && !ac.busy) {
					// busy is set before the request starts, so openNextScreen defers navigation
					// until onResult.
					ac.busy = true;
					ac.retryCount = 3;
					ac.promotionId = referrer;
					ac.startRequest();
				}
			}
		}
	}

	
	@Override
	public void onPause() {
		// notify when the screen is closed before the license is accepted
		if (isFinishing()) {
			if (!ApplicationSettings.getInstance().isLicenseAccepted()) {
				if (ApplicationSettings.getInstance().isActivationPending()) {
					NotificationHelper notificationHelper = new NotificationHelper(MobileSecurityApplication.getInstance());
					// This is the same notification id that the Continue button cancels.
					notificationHelper.showNotification(-28);
				}
			}
		}
		super.onPause();
	}

	
	@Override
	protected void onDestroy() {
		if (referrerClient != null) {
			// Closes the attribution controller when the activity is destroyed.
			referrerClient.finish(false);
		}
		super.onDestroy();
	}

	
	private void updateContinueButton() {
		// Example: terms selected with the custom row deselected disables Continue, and removing
		// the custom row would enable it. The statistics row never affects it.
		continueButton.setEnabled(termsLayout.isSelected() && (customTermsLayout == null || customTermsLayout.isSelected()));
	}
	
	
	@Override
	public void onClick(View view) {

		int id;

		// A click on a row's text view is mapped to its row by the parent id; any parent other
		// than the terms or statistics row counts as the customized row.
		if (view.getId() == R.id.textview) {
			if (((View)view.getParent()).getId() == R.id.layout_terms) {
				id = R.id.layout_terms;
			} else if (((View)view.getParent()).getId() == R.id.layout_statistics) {
				id = R.id.layout_statistics;
			} else {
				id = R.id.layout_terms_customized;
			}
		} else {
			id = view.getId();
		}

		if (id == R.id.layout_terms) {
			
			termsLayout.setSelected(!termsLayout.isSelected());
			updateContinueButton();
			
		} else if (id == R.id.layout_terms_customized) {
			
			customTermsLayout.setSelected(!customTermsLayout.isSelected());
			updateContinueButton();
			
		} else if (id == R.id.layout_statistics) {
			
			statisticsLayout.setSelected(!statisticsLayout.isSelected());
			
		} else if (id == R.id.button) {

			// The tracking choice is stored before the license is accepted.
			boolean trackingAllowed = statisticsLayout.isSelected();
			ApplicationSettings.getInstance().setBoolean(ApplicationSettings.Key.TRACKING_ALLOWED, trackingAllowed);
			ApplicationSettings.getInstance().acceptLicense();
			
			MobileSecurityApplication application = MobileSecurityApplication.getInstance();
			NotificationHelper notificationHelper = new NotificationHelper(application);
			notificationHelper.notificationManager.cancel(-28);
			
			// Only this call passes true, which lets ActivationSmsOptOut take over the SMS
			// activation prompt.
			openNextScreen(true);
		}
	}

	
	@Override
	public final void onResult(String promoCode) {
		
		if (promoCode != null) {
			
			String launchSource = CampaignReferrer.getLauncherReferrer(this);
			String providerId = !TextUtils.isEmpty(launchSource) ? 
					"launcher_generated" : "client_generated";
			String referrer = String.format("utm_source=%1s&utm_term=%2s", providerId, promoCode);
			Intent intent = new Intent();
			intent.setAction("com.android.vending.INSTALL_REFERRER");
			intent.putExtra("referrer", referrer);
			TrackingHelper.getInstance().track(26, intent);

		}
		
		// Resumes navigation that openNextScreen deferred while the request was busy.
		if (pendingActivation) {
			pendingActivation = false;
			openNextScreen(false);
		}
	}
	
	
	private void openNextScreen(boolean applyOptOut) {
		
		// Nothing is launched and the activity does not finish until the attribution request
		// reports back.
		if (referrerClient.busy) {
			// wait for attribution request to complete before launching the next screen
			pendingActivation = true;
			return;
		}
		
		LicenseImportResult license = LicenseLoader.loadLicense(this, LicenseFiles.LICENSE_FILE);
		// Only license status 2 makes license.subscriptionKey the previous user email; every other status
		// means no previous user.
		String oldUserEmail = (license.status == 2) ? license.subscriptionKey : null;
		
		boolean noProviderCode = false;
		final AppState appState = AppState.getInstance();
		List<String> products = Arrays.asList(appState.resources.getStringArray(R.array.ALLOWED_ACTIVATION_TYPES));
		// noProviderCode is true only with no previous user, the safe-login-only type, an unlocked
		// app and no stored SAFE_ACTIVATION_CODE. For example, a locked app always gives false.
		if (oldUserEmail == null && products.contains("ACTIVATION_TYPE_SAFE_LOGIN_ONLY")) {
			getString(R.string.ACTIVATION_TYPE_SAFE_LOGIN_ONLY);
			noProviderCode = !(AppState.isLocked() || !TextUtils.isEmpty(ApplicationSettings.
					getInstance().getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE))); 
			}
		
		boolean haveReferral = false;
		Intent launchIntent = new Intent();

		if (!"".isEmpty() && !TextUtils.isEmpty(((TrackingHelper)TrackingHelper.getInstance()).store.getString("k1",  null))) {
			final String attributionId = CampaignReferrer.getCampaignParam("utm_term");
			if (!TextUtils.isEmpty(attributionId)) {
				final String source = CampaignReferrer.getCampaignParam("utm_source");
				boolean clientInitiated = "client_generated".equals(source) || "launcher_generated".equals(source);
				if (!clientInitiated) {
					haveReferral = true;
				}
				launchIntent.putExtra("safe.attribution.id", attributionId);
			}
			launchIntent.putExtra("safe.referrer", ((TrackingHelper)TrackingHelper.getInstance()).store.getString("k1",  null));
		}
		
		// Safe login starts with account creation off and without returning to the main screen on
		// back. launchIntent may already carry attribution extras.
		if (noProviderCode == true || haveReferral == true) {
			
			getResources();
			
			launchIntent.setClass(getApplicationContext(), SafeloginActivity.class);
			launchIntent.putExtra("safe.create.account", false);
			launchIntent.putExtra("safe.start.main.on.back", false);
			startActivity(launchIntent);
			
		} else {
			// ask whether the user wishes SMS activation unless previously done
			boolean openInitialScreen = !(applyOptOut && ActivationSmsOptOut.handleSmsActivation(this));
			if (openInitialScreen) {
				// New-task plus clear-task makes the welcome screen the root of a fresh task.
				launchIntent.setClass(getApplicationContext(), WelcomeScreenActivity.class);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(launchIntent);
			}
		}

		// Runs on every non-deferred path, even when ActivationSmsOptOut launched nothing here.
		finish();
	}
	
	
	/**
	 * Parses the HTML and replaces each URLSpan with a ClickableSpan that opens its URL through
	 * UiHelper.openUrl, then stores the parsed sequence as the view's tag.
	 */
	private void setHtmlWithLinks(TextView view, String html) {
		CharSequence sequence = Html.fromHtml(html);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
		for (URLSpan span : urls) {
			replaceUrlSpan(strBuilder, span);
		}
		view.setText(strBuilder);
		view.setTag(sequence);
	}
	
	private void replaceUrlSpan(SpannableStringBuilder strBuilder, final URLSpan span) {
		// The range and flags are read before removeSpan, because a removed span no longer reports
		// its position. The new span keeps exactly the same text range and flags.
		int textStart = strBuilder.getSpanStart(span);
		int textEnd = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				UiHelper.openUrl(EulaActivity.this, span.getURL());
			}
		};
		strBuilder.setSpan(clickable, textStart, textEnd, flags);
		strBuilder.removeSpan(span);
	} 

}
