/*
 * Shows the privacy feature card: counts of installed apps at low, medium and high privacy risk
 * plus a total, loaded asynchronously from the ratings content provider. onCreateView shows a
 * progress bar and starts the count query. QueryHandler then fills the labels, enables the
 * settings button and sets dataLoaded. A content observer on the ratings URI runs the query again
 * whenever the provider reports a change, until onDestroyView unregisters it and detaches the
 * handler. Clicks on a level label, the total or the settings button open AppPrivacyRatingActivity
 * with the group to expand.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telteno.ms.applicationprivacy.AppPrivacyContentProviderContract;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

import java.lang.ref.WeakReference;

public class AppPrivacyFragment
    extends BaseFeatureView
    implements View.OnClickListener, AppDialog.IDialogListener {

    /**
     * True once counts have arrived for the current view; reset in onDestroyView and read by
     * onResume to enable the settings button.
     */
    private boolean dataLoaded;
    private TextView highSummaryText;
    private TextView mediumSummaryText;
    private TextView lowSummaryText;
    private TextView allSummaryText;
    private TextView titleText;
    private TextView descriptionText;
    private View settingsButton;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    
    private QueryHandler queryHandler;
    /**
     * Kept from onAttach for the quick-tips link.
     */
    private Activity hostActivity;
    private AppPrivacyContentObserver contentObserver;

    /**
     * Reloads the counts whenever the provider notifies a change on the ratings URI.
     */
    private final class AppPrivacyContentObserver extends ContentObserver {
        private AppPrivacyFragment fragment = AppPrivacyFragment.this;
        
        public AppPrivacyContentObserver(Handler handler) {
            super(handler);
        }
        
        @Override
        public final boolean deliverSelfNotifications() {
            // Changes this observer itself triggers are not delivered to it.
            return false;
        }
        
        @Override
        public final void onChange(boolean selfChange) {
            // Reload the counts
            fragment.setLoading(true);
            // Results land in the same QueryHandler as the first load, which hides the progress
            // bar again.
            fragment.queryHandler.startQuery(
                0, null, AppPrivacyContentProviderContract.Ratings.CONTENT_URI,
                                      AppPrivacyContentProviderContract.Ratings.COUNT_UPDATE_PROJECTION,
                null, null, null);
        }
    }
    
    /**
     * Static with a weak reference so a pending query doesn't keep a destroyed fragment reachable.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        final WeakReference<AppPrivacyFragment> fragmentRef;

        public QueryHandler(MobileSecurityApplication application, AppPrivacyFragment fragment) {
            super(application.getContentResolver());
            this.fragmentRef = new WeakReference<AppPrivacyFragment>(fragment);
        }
        
        @Override
        protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor == null) {
                return;
            }
            
            AppPrivacyFragment fragment = fragmentRef.get();
            // Without a live fragment there is no view to fill, so the cursor is only closed.
            if (fragment == null || fragment.isDetachedFromHost()) {
                cursor.close();
                return;
            }
            
            fragment.setLoading(false);
            
            Context context = fragment.getHostContext();
            
            // Sum up the counts of all rating rows
            int columnRatingCount = cursor.getColumnIndex("column_rating");
            // Relies on four rows in the order none, low, medium, high, each with its count in
            // column_rating; the code moves by position, not by a rating value.
            cursor.moveToFirst();// Select first row, apps without issues
            // Apps without issues are counted only in the total.
            int totalAppsInstalled = cursor.getInt(columnRatingCount);
            cursor.moveToNext(); // Move to low rating count
            fragment.lowSummaryText.setText(
                String.format(context.getString(R.string.APPLICATION_PRIVACY_GROUP_TITLE_LOW_COUNTED), cursor.getInt(columnRatingCount)));
            // A level with no apps is shown disabled.
            fragment.lowSummaryText.setEnabled(cursor.getInt(columnRatingCount) > 0);
            totalAppsInstalled += cursor.getInt(columnRatingCount);
            cursor.moveToNext(); // Move to medium rating count
            fragment.mediumSummaryText.setText(
                String.format(context.getString(R.string.APPLICATION_PRIVACY_GROUP_TITLE_MEDIUM_COUNTED), cursor.getInt(columnRatingCount)));
            fragment.mediumSummaryText.setEnabled(cursor.getInt(columnRatingCount) > 0);
            totalAppsInstalled += cursor.getInt(columnRatingCount);
            cursor.moveToNext(); // Move to high rating count
            fragment.highSummaryText.setText(
                String.format(context.getString(R.string.APPLICATION_PRIVACY_GROUP_TITLE_HIGH_COUNTED), cursor.getInt(columnRatingCount)));
            fragment.highSummaryText.setEnabled(cursor.getInt(columnRatingCount) > 0);
            // Example: counts 10, 2, 1 and 0 give a total of 13, and only the high label is
            // disabled.
            totalAppsInstalled += cursor.getInt(columnRatingCount);
            // Display how many apps was scanned
            fragment.allSummaryText.setText(
                String.format(context.getString(R.string.APPLICATION_PRIVACY_TOTAL_APP_INSTALLED), totalAppsInstalled));
            // The total label is disabled only when no apps were counted at all.
            fragment.allSummaryText.setEnabled(totalAppsInstalled > 0);
            
            
            fragment.dataLoaded = true;
            fragment.settingsButton.setEnabled(true);
            // Unlike on the details screen, no adapter keeps this cursor, so it is closed here
            // after reading.
            cursor.close();
        }
    }
       
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_app_privacy, container, false);
        UiHelper.readTag(view);

        ImageView icon = (ImageView) view.findViewById(R.id.feature_view_image);
        icon.setImageResource(R.drawable.icon_feature_app_privacy);

        ImageView status = (ImageView) view.findViewById(R.id.feature_view_status);
        // The status icon is not used by this card.
        status.setVisibility(View.GONE);

        titleText = (TextView) view.findViewById(R.id.featureview_title_text);
        titleText.setText(R.string.APPLICATION_PRIVACY_FEATURE_NAME);
        
        descriptionText = (TextView) view.findViewById(R.id.textApplicationPrivacyDesc);

        settingsButton = view.findViewById(R.id.buttonSettings);
        settingsButton.setOnClickListener(this);
        
        highSummaryText = (TextView) view.findViewById(R.id.textPrivacyIssuesSummaryHigh);
        highSummaryText.setOnClickListener(this);

        mediumSummaryText = (TextView) view.findViewById(R.id.textPrivacyIssuesSummaryMedium);
        mediumSummaryText.setOnClickListener(this);
        
        lowSummaryText = (TextView) view.findViewById(R.id.textPrivacyIssuesSummaryLow);
        lowSummaryText.setOnClickListener(this);
        
        allSummaryText = (TextView) view.findViewById(R.id.textPrivacyIssuesSummaryAll);
        allSummaryText.setOnClickListener(this);

        contentLayout = (LinearLayout) view.findViewById(R.id.content);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The progress bar stays until the first query returns; both views are looked up just
        // above, before this call.
        setLoading(true);
        
        queryHandler = new QueryHandler(MobileSecurityApplication.getInstance(), this);
        // Query current issues counter
        queryHandler.startQuery(0, null, AppPrivacyContentProviderContract.Ratings.CONTENT_URI,
                                         AppPrivacyContentProviderContract.Ratings.COUNT_PROJECTION, null, null, null);
        
        // Register content observer to detect issues count changes
        contentObserver = new AppPrivacyContentObserver(new Handler());
        // notifyForDescendants is false, so only notifications for exactly the ratings URI trigger
        // a reload.
        getHostContext().getContentResolver().registerContentObserver(
            AppPrivacyContentProviderContract.Ratings.CONTENT_URI, false, contentObserver);
        
        return view;
    }
    
    /**
     * Shows either the progress bar or the content, never both.
     */
    private void setLoading(boolean value) {
        contentLayout.setVisibility(value ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onDestroyView() {
        // A recreated view starts with the settings button disabled until its own query finishes.
        this.dataLoaded = false;
        // Unregister content observer
        getHostContext().getContentResolver().unregisterContentObserver(contentObserver);
        // Cleaning resources ...
        queryHandler.fragmentRef.clear();
        super.onDestroyView();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Styling is applied again on every resume, not only when the view is created.
        linkifyText(descriptionText);
        FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText);
        // Tint drawables in three summary buttons
        tintDrawables(highSummaryText.getCompoundDrawables());
        tintDrawables(mediumSummaryText.getCompoundDrawables());
        tintDrawables(lowSummaryText.getCompoundDrawables());

        // The button will be enabled only after the data has loaded
        settingsButton.setEnabled(dataLoaded);
    }
    
    /**
     * getCompoundDrawables yields the left, top, right and bottom drawables, any of which may be
     * null; each one present is darkened by multiplying with translucent black.
     */
    private void tintDrawables(Drawable[] drawables) {
        // Tint the non-null drawables
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(UiHelper.withTranslucentAlpha(Color.BLACK), PorterDuff.Mode.MULTIPLY);
            }
        }
    }
    
    @Override
    public void onClick(View aView) {
        // When this helper reports the setting as disabled, the click is used up and nothing
        // opens.
        if (UiHelper.showSettingDisabledInfo(getHostActivity(), aView)) {
            return;
        }
        
        // Each level label opens the rating list at that level's group: 3 high, 2 medium, 1 low;
        // the total and the settings button open group 0.
        if (aView.getId() == highSummaryText.getId()) {
            // High number button pressed
            if (!highSummaryText.getText().equals(
                 String.format(resolveString(R.string.APPLICATION_PRIVACY_GROUP_TITLE_HIGH_COUNTED), 0))) {
                // Show list of all apps with high risk level
                Intent intent = new Intent(getHostContext(), AppPrivacyRatingActivity.class);
                // Reached only when the label differs from the text for a count of 0, so a level
                // with no apps opens nothing.
                intent.putExtra("extra_rating_group_to_open", 3);
                launchIntent(intent);
            }
        } else if (aView.getId() == mediumSummaryText.getId()) {
            // Medium number button pressed
            if (!mediumSummaryText.getText().equals(
                String.format(resolveString(R.string.APPLICATION_PRIVACY_GROUP_TITLE_MEDIUM_COUNTED), 0))) {
                // Show list of all apps with medium risk level
                Intent intent = new Intent(getHostContext(), AppPrivacyRatingActivity.class);
                intent.putExtra("extra_rating_group_to_open", 2);
                launchIntent(intent);
            }
        } else if (aView.getId() == lowSummaryText.getId()) {
            // Low number button pressed
            if (!lowSummaryText.getText().equals(
                String.format(resolveString(R.string.APPLICATION_PRIVACY_GROUP_TITLE_LOW_COUNTED), 0))) {
                // Show list of all apps with low risk level
                Intent intent = new Intent(getHostContext(), AppPrivacyRatingActivity.class);
                intent.putExtra("extra_rating_group_to_open", 1);
                launchIntent(intent);
            }
        } else if (settingsButton.getId() == aView.getId() ||
                   allSummaryText.getId() == aView.getId()) {
            // Settings/All button pressed
            Intent intent = new Intent(getHostContext(), AppPrivacyRatingActivity.class);
            // No zero check here, so the full list opens even when every count is 0.
            intent.putExtra("extra_rating_group_to_open", 0);
            launchIntent(intent);
        }
    }

    @Override
    protected final ClickableSpan createFallbackSpan() {
        final AppPrivacyFragment fragment =  this;
        // Used for the description's fallback link; opens quick tips through the activity saved in
        // onAttach.
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UiHelper.openQuickTips(fragment.hostActivity, 6, null);
            }
        };
    }

    @Override
    final String getStatePrefix() {
        // Constant prefix handed to the base class for this view's state.
        return "AppPrivacyFragment";
    }
    
}
