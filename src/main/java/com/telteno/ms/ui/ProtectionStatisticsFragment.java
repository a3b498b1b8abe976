/*
 * Shows a 30-day protection statistics screen with one bar chart for each enabled feature, virus
 * scanning and browsing protection. onViewCreated binds views only for the enabled features and
 * hides the other containers. It then styles each chart through styleChart, fills the date labels
 * and asks the local tracker for statistics, passing this fragment as the callback.
 * onStatisticsReady posts its work to the UI thread, where it sums the daily counts into the text
 * views and builds per-day bars and colours that setChartData hands to each chart.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.local.AvDayResult;
import com.telteno.ms.tracking.local.BpDayResult;
import com.telteno.ms.tracking.local.LocalStatsManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

import app.core.AxisDescriptor;
import app.core.AxisLabelFormatter;
import app.core.BarLayout;
import app.core.BarSpacing;
import app.core.BaseFragment;
import app.core.ChartDataSet;
import app.core.ChartLegend;
import app.core.ColorHelper;
import app.core.DataEntry;
import app.core.FeatureSettings;
import app.core.FeatureType;

public class ProtectionStatisticsFragment extends BaseFragment implements LocalStatsManager.ICallBack {

    /**
     * Bound in onViewCreated only when the anti-virus feature is enabled; it stays null otherwise,
     * and that null is what makes onStatisticsReady skip the whole anti-virus section.
     */
    private BarLayout appsScannedChart;
    /**
     * Bound only when browsing protection is enabled; null here makes onStatisticsReady skip the
     * browsing section.
     */
    private BarLayout webSitesCheckedChart;
    private TextView appsScannedText;
    private TextView urlsCheckedText;
    private TextView urlsBlockedText;
    private TextView privacyIssuesText;
    private TextView detectionsText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.protection_statistic_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        getResources();

        // A multiply of 0 discards each pixel's own colour, so the icon is drawn as a solid fill
        // of the added colour; one filter object is shared by both icons.
        LightingColorFilter filter = new LightingColorFilter(0, 0xFF009900);

        // AV
        if (FeatureType.ANTI_VIRUS.isEnabled(getActivity())) {
            // The views are looked up only inside this branch, so for a disabled feature the
            // fields keep their null default.
            this.appsScannedChart = (BarLayout) view.findViewById(R.id.apps_scanned_chart);
            this.appsScannedText = (TextView) view.findViewById(R.id.apps_scanned_text);
            this.privacyIssuesText = (TextView) view.findViewById(R.id.privacy_issues_text);
            this.detectionsText = (TextView) view.findViewById(R.id.detections_text);

            styleChart(this.appsScannedChart);
            ImageView iconPrivacy = (ImageView) view.findViewById(R.id.privacy_icon);
            iconPrivacy.setColorFilter(filter);

        } else {
            // Hiding the container with GONE also removes its space from the layout, so the
            // remaining chart moves up.
            view.findViewById(R.id.apps_scanned_chart_container).setVisibility(View.GONE);
        }

        // BP
        if (FeatureType.BROWSING_PROTECTION.isEnabled(getActivity())) {
            this.webSitesCheckedChart = (BarLayout) view.findViewById(R.id.web_sites_checked_chart);
            this.urlsCheckedText = (TextView) view.findViewById(R.id.urls_checked_text);
            this.urlsBlockedText = (TextView) view.findViewById(R.id.urls_blocked_text);

            styleChart(this.webSitesCheckedChart);

            ImageView iconWeb = (ImageView) view.findViewById(R.id.web_icon);
            iconWeb.setColorFilter(filter);
        } else {
            view.findViewById(R.id.web_sites_scanned_chart_container).setVisibility(View.GONE);
        }

        // Statistics are requested only if at least one chart was bound; with both features off,
        // no date labels are set and no callback is registered.
        if ((appsScannedChart != null) || (webSitesCheckedChart != null)) {
            Calendar calendar = Calendar.getInstance();

            // The pattern gives an abbreviated month name and a day number with no year, using the
            // device's default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d");
            String endDate = formatter.format(calendar.getTime());

            // Today plus the 29 days before it makes an inclusive 30-day span, matching the bars
            // built from the tracker's results.
            calendar.add(Calendar.DAY_OF_MONTH, -29);
            String startDate = formatter.format(calendar.getTime());

            // The same two strings are reused for the period heading and for both charts' start
            // and end labels below.
            String period = String.format("%s - %s", startDate, endDate);

            ((TextView) view.findViewById(R.id.statistics_period_text)).setText(period);
            ((TextView) view.findViewById(R.id.apps_scanned_start_date)).setText(startDate);
            ((TextView) view.findViewById(R.id.apps_scanned_end_date)).setText(endDate);
            ((TextView) view.findViewById(R.id.urls_checked_start_date)).setText(startDate);
            ((TextView) view.findViewById(R.id.urls_checked_end_date)).setText(endDate);

            // The result of getInstance is discarded; the statistics come back later through
            // onStatisticsReady rather than as a return value.
            FeatureSettings.getInstance();
            FeatureSettings.getLocalTracker().requestStatistics(this);
        }
    }

    //--------------------------------------------------------------------------------------------
    // Internal functions
    //--------------------------------------------------------------------------------------------

    private void styleChart(BarLayout chart) {

        // Appearance
        chart.setDrawGridBackground(false);

        // Zoom and touch are all turned off, so the chart is a static display that needs no
        // gesture handling.
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);

        chart.setDrawBarShadow(false);
        chart.setTouchEnabled(false);

        // Remove chart description
        chart.setDescription(null);

        // X-Axis styling
        chart.getXAxis().drawGridLines = false;

        getResources();

        // Y-Axis (Left) styling
        AxisDescriptor leftAxis = chart.getAxisLeft();
        // Pinning the minimum at 0 keeps bars anchored at zero even when every day has the same
        // non-zero count.
        leftAxis.axisMinimum = 0.0F;
        leftAxis.textColor = 0xFF0099FF;

        // Y-Axis (Right) styling
        AxisDescriptor rightAxis = chart.getAxisRight();

        rightAxis.axisLineColor = 0xFF0099FF;

        rightAxis.textColor = 0xFF0099FF;

        // The right axis keeps its grid lines but hides its labels, so its formatter only matters
        // if labels are turned back on.
        rightAxis.drawLabels = false;
        rightAxis.drawGridLines = true;

        rightAxis.valueFormatter = new AxisLabelFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Rounds to the nearest whole count, e.g. 2.5 becomes 3 and 2.4 becomes 2.
                int rounded = Math.round(value);
                return Integer.toString(rounded);
            }
        };

        // Legend styling
        ChartLegend legend = chart.getLegend();
        legend.drawInside = false;
        legend.legendEnabled = true;
        legend.placement = ChartLegend.Placement.BOTTOM;

        // This text is shown until setChartData supplies data after the statistics callback.
        chart.setNoDataText(getString(R.string.LOADING));
    }

    /**
     * Wraps the entries in one data set with one colour per bar, and gives the chart one empty x
     * label per entry so the axis shows no day names. entries and colors are built together in
     * onStatisticsReady and have the same length.
     */
    private static void setChartData(LinkedList<DataEntry> entries, int[] colors, BarLayout chart) {

        ChartDataSet dataSet = new ChartDataSet(entries, "");
        dataSet.colors = ColorHelper.createColors(colors);
        dataSet.drawValues = false;

        int size = entries.size();
        String[] xValues = new String[size];
        for (int i = 0; i < size; ++i) {
            // Every label is blank because the period's dates are shown in separate text views.
            xValues[i] = "";
        }

        chart.setData(new BarSpacing(xValues, dataSet));

        // Called after setData, once the new data set is in place, so the chart redraws with it.
        chart.notifyDataChanged();
    }

    //--------------------------------------------------------------------------------------------
    // LocalStatsManager.ICallBack interface
    //--------------------------------------------------------------------------------------------

    @Override
    public final void onStatisticsReady(final AvDayResult[] avResults, final BpDayResult[] bpResults) {

        // The callback may arrive on any thread, so the fragment checks that it is still attached
        // before posting to the UI thread.
        Activity activity = getActivity();
        if ((activity != null) && isAdded()) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Checked again inside the Runnable because the fragment can be detached
                    // between posting and running.
                    Activity activity = getActivity();
                    if ((activity != null) && isAdded()) {

                        // Both the bound chart and a non-null result array are needed; otherwise
                        // this section is left showing its loading text.
                        if (appsScannedChart != null && avResults != null) {

                            LinkedList<DataEntry> entries = new LinkedList<>();

                            // colors[i] is filled in the same loop pass as the i-th entry, so each
                            // colour lines up with its bar.
                            int[] colors = new int[avResults.length]; // Each bar will have its own color

                            Resources resources = getResources();

                            // Running totals over all days, each written into its own text view
                            // after the loop.
                            int ignored = 0;
                            int threats = 0;
                            int scans = 0;

                            for (int i = 0; i < avResults.length; ++i) {

                                scans += avResults[i].scanCount; // Total number of scanned apps
                                ignored += avResults[i].ignoredCount; // Total number of detections
                                threats += avResults[i].threatCount; // Total number of privacy issues

                                // Bar height is the day's scanCount, and the bar's x position is
                                // its index in the array.
                                entries.add(new DataEntry(avResults[i].scanCount, i));

                                // Colour priority for each day: ignoredCount above zero wins over
                                // threatCount above zero, and days with neither use c1h3.
                                int colorId = R.color.c1h3;
                                if (avResults[i].ignoredCount > 0) {
                                    colorId = R.color.c10; // Detections on this day
                                } else if (avResults[i].threatCount > 0) {
                                    colorId = R.color.Orange; // Privacy issues on this day
                                }

                                //noinspection deprecation
                                colors[i] = resources.getColor(colorId);
                            }

                            // Update text values
                            appsScannedText.setText(getString(R.string.STATISTICS_APPS_SCANNED, scans));

                            // The privacy text is formatted with the threatCount total, and the
                            // detections text below with the ignoredCount total; e.g. daily
                            // threatCounts of 1, 0 and 2 show 3.
                            privacyIssuesText.setText(getString(R.string.STATISTICS_PRIVACY_ISSUES, threats));

                            detectionsText.setText(getString(R.string.STATISTICS_DETECTIONS, ignored));

                            // Update chart UI
                            setChartData(entries, colors, appsScannedChart);
                        }

                        // The browsing section uses the same guards as the anti-virus section,
                        // with its own chart and result array.
                        if (webSitesCheckedChart != null && bpResults != null) {

                            LinkedList<DataEntry> entries = new LinkedList<>();

                            int[] colors = new int[bpResults.length]; // Each bar will have its own color

                            Resources resources = getResources();

                            // Totals over all days; blockedCount also supplies each bar's height.
                            int blockedCount = 0;
                            int warningCount = 0;

                            for (int i = 0; i < bpResults.length; ++i) {

                                blockedCount += bpResults[i].blockedCount; // Total number of checked URLs
                                warningCount += bpResults[i].warningCount; // Total number of warnings

                                // Bar height is the day's blockedCount, and the x position is its
                                // index in the array.
                                entries.add(new DataEntry(bpResults[i].blockedCount, i));

                                // Only two colours are used here: c10 for any day with
                                // warningCount above zero, c1h3 otherwise.
                                int colorId = R.color.c1h3;
                                if (bpResults[i].warningCount > 0) {
                                    colorId = R.color.c10; // Warnings on this day
                                }

                                //noinspection deprecation
                                colors[i] = resources.getColor(colorId);
                            }

                            // Update text values
                            urlsCheckedText.setText(getString(R.string.STATISTICS_WEB_CHECKED, blockedCount));

                            // The checked text above is formatted with the blockedCount total, and
                            // this blocked text with the warningCount total.
                            urlsBlockedText.setText(getString(R.string.STATISTICS_WEB_BLOCKED, warningCount));

                            // Update chart UI
                            setChartData(entries, colors, webSitesCheckedChart);
                        }
                    }
                }
            });
        }
    }
}
