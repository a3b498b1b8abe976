/*
 * Shows a one-button prompt about location services, with a description filled in with the
 * application name. onCreate picks the dialog style, onCreateView inflates and wires the layout,
 * and tapping OK reports RESULT_OK before the dialog closes.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

public class EnableLocationServicesDialog extends BaseDialog implements View.OnClickListener {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_enable_location_services, container);
        // Marks the title view as activated, a state that selectors in its drawables or colors can
        // react to.
        view.findViewById(R.id.enable_location_services_title).setActivated(true);
        // The app name is passed as the format argument of FINDER_INFO_LOCATE to build the
        // description text below.
        final String safeServiceName = getString(R.string.APP_NAME);
        ((TextView) view.findViewById(R.id.enable_location_services_description)).setText(getString(R.string.FINDER_INFO_LOCATE, safeServiceName));
        view.findViewById(R.id.buttonOK).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.buttonOK) {
            setResultCode(Activity.RESULT_OK);
            dismiss();
        }
    }
}
