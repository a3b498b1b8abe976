/*
 * Asks the user to rate and review the app, with the request text formatted with the app name. Any
 * button records a dismissal with RateAndReviewRequestManager, OK also opens the store listing,
 * and the dialog then closes.
 */
package com.telteno.ms.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.ms.engine.RateAndReviewRequestManager;
import com.telteno.ms.telteno_pc.R;

public class RateAndReviewRequestDialogFragment extends BaseDialog implements View.OnClickListener {

    public RateAndReviewRequestDialogFragment() {
        // empty public constructor, required DialogFragment implementation
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.rate_and_review_request, container);
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        // APP_NAME is passed as the format argument of RATE_AND_REVIEW_REQUEST_TEXT.
        final String formattedText = getString(R.string.RATE_AND_REVIEW_REQUEST_TEXT, getString(R.string.APP_NAME));
        ((TextView) view.findViewById(R.id.rate_and_review_request_text)).setText(formattedText);

        return view;
    }

    @Override
    public void onClick(final View view) {
        // The dismissal is recorded before the button check, so both Cancel and OK count as one;
        // OK then opens the listing from the hosting activity.
        RateAndReviewRequestManager.recordDismissal();
        if (view.getId() == R.id.ok) {
            RateAndReviewRequestManager.openStoreListing(getActivity());
        }
        dismiss();
    }
}
