/*
 * Shows the details of one detected threat, taken from an InfectedFile in the fragment arguments,
 * and reports RESULT_OK when the user taps remove. newInstance attaches the caller's bundle, and
 * onCreateView reads it back under the keys infectedFile and infectedFileName. The detection-type
 * text, title color and icon depend on whether the item is a potentially unwanted app. The rows
 * shown depend on whether it is quarantined, and both remove and cancel close the dialog.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.antivirus.InfectedFile;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.FsmsDetailItem;
import com.telteno.ms.ui.UiHelper;

import java.io.File;

public class InfectionDetailsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The bundle must not be null, because it is read before it is attached. It should carry the
     * parcelable under infectedFile and, for quarantined items, the display name under
     * infectedFileName.
     */
    public static InfectionDetailsDialog newInstance(final Bundle bundle) {
        final InfectionDetailsDialog dialog = new InfectionDetailsDialog();
        if(bundle.getParcelable("infectedFile") != null && TextUtils.isEmpty(bundle.getString("infectedFileName"))) {
        }
        dialog.setArguments(bundle);
        return dialog;
    }

    public InfectionDetailsDialog() {
        // empty public default constructor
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
        final View root = inflater.inflate(R.layout.dialog_infection_detail, container);
        InfectedFile virusItem = null;

        if (getArguments() != null) {
            virusItem = getArguments().getParcelable("infectedFile");
        }

        // Without an item, the inflated layout is returned as is, with no button listeners, so its
        // buttons do nothing.
        if (virusItem == null) {
            return root;
        }

        // category 2 marks a potentially unwanted application
        final boolean isUnwantedApp = virusItem.category == 2;

        if (isUnwantedApp) {
            ((TextView) root.findViewById(R.id.infection_detection_type)).setText(R.string.DETECTION_TYPE_POTENTIALLY_UNWANTED);
            final TextView titleView = (TextView) root.findViewById(R.id.infection_title);
            getResources();
            titleView.setTextColor(0xFFFFAB00);
            ((ImageView) root.findViewById(R.id.infection_icon)).setImageResource(R.drawable.icon_antivirus_pua);
        } else {
            ((TextView) root.findViewById(R.id.infection_detection_type)).setText(R.string.DETECTION_TYPE_INFECTION);
            final TextView titleView = (TextView) root.findViewById(R.id.infection_title);
            getResources();
            titleView.setTextColor(0xFFFB3636);
            ((ImageView) root.findViewById(R.id.infection_icon)).setImageResource(R.drawable.icon_antivirus_malware);
        }

        // Quarantined items show the stored app name and the package name. Other items hide the
        // application row and show the file path under the file-name label.
        if (virusItem.quarantined) {
            ((FsmsDetailItem) root.findViewById(R.id.infection_detail_application)).setDescription(getArguments().getString("infectedFileName"));
            ((FsmsDetailItem) root.findViewById(R.id.infection_detail_file_package)).setTitle(getString(R.string.PACKAGE_NAME_LABEL));
            ((FsmsDetailItem) root.findViewById(R.id.infection_detail_file_package)).setDescription(virusItem.name);
        } else {
            root.findViewById(R.id.infection_detail_application).setVisibility(View.GONE);
            ((FsmsDetailItem) root.findViewById(R.id.infection_detail_file_package)).setTitle(getString(R.string.FILE_NAME_LABEL));
            ((FsmsDetailItem) root.findViewById(R.id.infection_detail_file_package)).setDescription(virusItem.path);
        }

        // Because the match is greedy, "a:b:c" becomes "c", while a hash without any colon is
        // shown unchanged.
        final String threatName = virusItem.hash.replaceFirst(".*:", ""); // drop everything up to the last colon
        ((FsmsDetailItem) root.findViewById(R.id.infection_detail_inf)).setDescription(threatName);

        // File.length() returns 0 when the path does not exist, so a missing file shows a size of
        // zero instead of failing.
        final File file = new File(virusItem.path);
        final String fileSize = UiHelper.formatFileSize(getActivity(), file.length());
        ((FsmsDetailItem) root.findViewById(R.id.infection_detail_size)).setDescription(fileSize);

        root.findViewById(R.id.button_remove).setOnClickListener(this);
        root.findViewById(R.id.button_cancel).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(final View view) {
        // Only remove sets RESULT_OK; cancel dismisses without setting a result here.
        if (view.getId() == R.id.button_remove) {
            setResultCode(Activity.RESULT_OK);
        }
        dismiss();
    }
}
