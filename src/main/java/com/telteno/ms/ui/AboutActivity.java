/*
 * Shows an About screen of version, owner, subscription and push-status rows, plus links for legal
 * text, rating and an optional like page. onCreate wires the click targets once. onResume refills
 * every info row through setInfoText, which writes text only for visible rows and hides the rest.
 * A touch listener on the about link swaps between a plain and a highlighted spannable and opens
 * the link's own text as a URL. Long-pressing the legal text sends a crash log.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telteno.ms.engine.DefaultExceptionHandler;
import com.telteno.ms.engine.RateAndReviewRequestManager;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.tracking.TrackableActivity;
import com.telteno.ms.web.FsmsWeb;

import app.core.ScanJobController;
import app.core.AndroidVersion;
import app.core.AppState;
import app.core.FeatureSettings;
import app.core.FeatureType;

public class AboutActivity extends TrackableActivity implements
  View.OnClickListener, View.OnLongClickListener {
  /**
   * Hidden when parental control is allowed. onClick compares against its id.
   */
  private View rateView;


  private View legalText;
  /**
   * Read by onClick to build the browser intent.
   */
  private String facebookUrl;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UiHelper.setPortraitIfSmall(this);
    setContentView(R.layout.view_about);
    legalText = findViewById(R.id.textLegal);
    legalText.setOnClickListener(this);
    legalText.setOnLongClickListener(this);

    rateView = findViewById(R.id.textRate);
    AppState.getInstance();
    // Rating is offered only when parental control is not allowed. Otherwise the row and its
    // separator are both hidden.
    if (!FeatureType.PARENTAL_CONTROL.isAllowed(this)) {
      rateView.setOnClickListener(this);
    } else {
      findViewById(R.id.separatorRate).setVisibility(View.GONE);
      rateView.setVisibility(View.GONE);
    }
    getResources();
    facebookUrl = "";
    // The like layout is shown and made clickable only for a non-empty URL. With the empty string
    // assigned above, it keeps whatever visibility the layout gives it.
    if (!TextUtils.isEmpty(facebookUrl)) {
      View v = findViewById(R.id.layoutFacebookLike);
      v.setVisibility(View.VISIBLE);
      v.setOnClickListener(this);
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    Resources res = getResources();
    // visibility1 drives the scanner row, and visibility2 drives the three browsing-protection
    // rows. Each switches to GONE in its else branch.
    int visibility1 = View.VISIBLE;
    int visibility2 = View.VISIBLE;

    try {
      PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
      // If the package lookup fails, the version row keeps its layout text and visibility.
      setInfoText(res, visibility1, R.id.textVersion,
        R.string.VERSION, pi.versionName, getString(R.string.CUSTOMIZATION_CODE));
    } catch (PackageManager.NameNotFoundException e) {
      // the version row keeps its layout text
    }

    ScanJobController antiVirusFeature = FeatureSettings.getInstance().antiVirusFeature;
    if (antiVirusFeature != null) {
      setInfoText(res, visibility1, R.id.textScannerBuild,
        R.string.SCANNER_VERSION, antiVirusFeature.getVersion());
    } else {
      // With no antivirus feature the scanner row is hidden. setInfoText skips formatting for GONE
      // rows, so the trailing 0 is never used.
      visibility1 = View.GONE;
      setInfoText(res, visibility1, R.id.textScannerBuild, 0);
    }

    setInfoText(res, View.VISIBLE, R.id.textIAPSVersion,
      R.string.IAB_VERSION, "v1.0-95-g8c326ee");

    // All three browser-related rows are shown together or hidden together, depending on whether
    // browsing protection is allowed.
    if (FeatureType.Checker.getInstance().isAllowed(this, FeatureType.BROWSING_PROTECTION)) {
      setInfoText(res, visibility2, R.id.textSBVersion,
        R.string.BROWSER_VERSION, "2.0-374-g2a8c227");
      setInfoText(res, visibility2, R.id.textXWalkVersion,
        R.string.XWALK_VERSION, FsmsWeb.getVersion(this));
      setInfoText(res, visibility2, R.id.textLorspClientVersion,
        R.string.LORSP_CLIENT_VERSION, "0.1-48-g875a69a");
    } else {
      visibility2 = View.GONE;
      setInfoText(res, visibility2, R.id.textSBVersion,
        R.string.BROWSER_VERSION, 0);
      setInfoText(res, visibility2, R.id.textXWalkVersion,
        R.string.XWALK_VERSION, 0);
      setInfoText(res, visibility2, R.id.textLorspClientVersion,
        R.string.LORSP_CLIENT_VERSION,0);
    }

    String userName = AndroidVersion.getOwnerName(this);
    // A null owner name is shown as "-" so the format string always receives an argument.
    if (userName == null) {
      userName = "-";
    }
    setInfoText(res, View.VISIBLE, R.id.textOwner,
      R.string.OWNER, userName);

    final FsmsUpdateInformation updateInformation = FsmsUpdateInformation.getInstance(this);
    final String subscriptionKey = updateInformation.getActivationId();
    setInfoText(res, View.VISIBLE, R.id.textSubscriptionKey,
      R.string.SUBSCRIPTION_CODE, AndroidVersion.formatSubscriptionKey(subscriptionKey));

    // The status is read before registerGcm runs, so the row shows the value from before this
    // call.
    int gcmStatus = AndroidVersion.getGcmStatus();
    AndroidVersion.registerGcm(this);
    AndroidVersion.initApplication(AppState.getInstance().app);
    ApplicationSettings.getInstance().getGcmClientId();
    ApplicationSettings.getInstance().getString(ApplicationSettings.Key.PUSH_CLIENT_ID);
    setInfoText(res, View.VISIBLE, R.id.textGcmStatus,
            R.string.ABOUT_GCM_STATUS, String.valueOf(gcmStatus));
    setInfoText(res, View.VISIBLE, R.id.textCopyrightTelteNo,
            R.string.COPYRIGHT, "2016");

    TextView textView = (TextView) this.findViewById(R.id.about_link);
    CharSequence text = textView.getText();
    final SpannableString spannableString = new SpannableString(text);
    // A URLSpan covering the whole text makes the link look clickable. The actual opening is done
    // by the touch listener below, not by the span.
    spannableString.setSpan(new URLSpan(""), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    // This copy adds a background color and is shown only while the finger is down.
    final SpannableString highlightedSpan = new SpannableString(spannableString);
    highlightedSpan.setSpan(new BackgroundColorSpan(0xFF888888), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    textView.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent motionEvent)
      {
        final int eventAction = motionEvent.getAction();
        switch (eventAction) {
        case MotionEvent.ACTION_UP:
          final TextView view = (TextView) v;
          // On release the plain spannable is restored before the URL is opened. The link target
          // is the visible text itself. performClick keeps click handling and accessibility events
          // consistent.
          view.setText(spannableString, TextView.BufferType.SPANNABLE);
          UiHelper.openUrl(AboutActivity.this, text.toString());
          v.performClick();
          break;
        case MotionEvent.ACTION_DOWN:
          textView.setText(highlightedSpan);
          break;
        case MotionEvent.ACTION_CANCEL:
          textView.setText(spannableString, TextView.BufferType.SPANNABLE);
          break;
        }
        // Returning true consumes every event, including moves, so the TextView's own handling
        // never runs.
        return true;
      }
    });
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // legalText and rateView are compared by id, while the like layout is matched by its resource
    // id.
    if (id == legalText.getId()) {
      startActivity(new Intent(this, LegalActivity.class));
    } else if (id == R.id.layoutFacebookLike) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      startActivity(intent);
    } else if (id == rateView.getId()) {
      RateAndReviewRequestManager.requestReview(this);
    }
  }

  @Override
  public boolean onLongClick(View v) {
    // A long press on the legal text sends the crash log and consumes the press. Other views fall
    // through as unhandled.
    if (v.getId() == legalText.getId()) {
      DefaultExceptionHandler.sendCrashLog(this);
      return true;
    }
    return false;
  }

  /**
   * Text is formatted from stringId and formatArgs only when visibility is VISIBLE. Otherwise the
   * view is just hidden, so arguments for hidden rows may be anything.
   */
  private void setInfoText(Resources res, int visibility, int viewId,
                           int stringId, Object... formatArgs) {
    TextView tv = (TextView) findViewById(viewId);
    if (visibility == android.view.View.VISIBLE) {
      tv.setText(res.getString(stringId, formatArgs));
    }
    tv.setVisibility(visibility);
  }
}
