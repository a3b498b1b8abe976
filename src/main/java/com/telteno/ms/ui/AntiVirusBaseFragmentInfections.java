/*
 * On each resume, applies the feature title style and then decides whether to leave this view. If
 * the host intent carries intent_show_infections, the extra is removed and the intent written
 * back, and the infection list is opened. Otherwise, while a scan is active, the scan state
 * handler is asked to move on to its next fragment.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

import app.core.FeatureSettings;

public abstract class AntiVirusBaseFragmentInfections extends BaseFeatureView {

    @Override
    public void onResume() {
        super.onResume();

        TextView titleText = (TextView) getView().findViewById(R.id.featureview_title_text);
        FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText);

        Intent intent = getHostActivity().getIntent();
        boolean showInfections = intent.getBooleanExtra("intent_show_infections", false);

        // consume the extra so it is handled only once
        if (showInfections) {
            intent.removeExtra("intent_show_infections");
            getHostActivity().setIntent(intent);
        }    // if

        if (showInfections) {
            Intent targetIntent = new Intent(getHostActivity(), AntiVirusInfectionListActivity.class);
            // The list activity is started with CLEAR_TOP and REORDER_TO_FRONT set together.
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                  Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(targetIntent);
        }    // if

        else if (FeatureSettings.getInstance().getScanStateHandler().isScanActive()) {
            // While a scan is still running, control passes to the fragment the handler picks
            // instead of staying here.
            ScanStateHandler handler = FeatureSettings.getInstance().getScanStateHandler();
            handler.goToNextFragment2();
        }    // else
    }        // onResume()
}    // AntiVirusBaseFragmentInfections()
