/*
 * Draws one row per detected item in a scan result list: an icon, a display name and a detection
 * type line. The icon, the type text and the name colour are chosen by whether the item's category
 * marks it as potentially unwanted. When an item has no threat name yet, getView derives one and
 * stores it back on the InfectedFile, so the lookup happens once per item rather than on every
 * redraw.
 */
package com.telteno.ms.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.antivirus.InfectedFile;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

import java.io.File;

class InfectionListAdapter extends ArrayAdapter<InfectedFile> {

    private final LayoutInflater inflater = (LayoutInflater) MobileSecurityApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    InfectionListAdapter(final MobileSecurityApplication app) {
        // Resource id 0 is passed because getView inflates its own layout instead of relying on
        // ArrayAdapter's default row.
        super(app, 0);
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {

        ViewHolder holder;

        // A recycled view is reused only if its id matches this row layout; any other view passed
        // back is discarded and a fresh row is inflated.
        if (v == null || v.getId() != R.id.infectionListItem) {
            v = this.inflater.inflate(R.layout.infection_list_item, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.infectionItemIcon);
            holder.name = (TextView) v.findViewById(R.id.infectionItemName);
            holder.details = (TextView) v.findViewById(R.id.infectionItemDtls);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final InfectedFile infectedFile = getItem(position);
        if (infectedFile != null) {
            // Category 2 is shown as a potentially unwanted application
            final boolean isPua = (infectedFile.category == 2);
                        final int in_icon_id = isPua ? R.drawable.icon_antivirus_pua : R.drawable.icon_antivirus_malware;
            final int detection_type_id = isPua ? R.string.DETECTION_TYPE_POTENTIALLY_UNWANTED : R.string.DETECTION_TYPE_INFECTION;
            final int name_text_color_id = isPua ? R.color.c4 : R.color.c10;

            final Resources res = MobileSecurityApplication.getInstance().getResources();
            final Drawable icon = res.getDrawable(in_icon_id);

            holder.icon.setImageDrawable(icon);

            // Name resolution runs only when threatName starts out null. A quarantined item is
            // looked up as an installed package by its name and gets that app's label. If the
            // lookup fails or yields an empty label, the last path segment is used; for example, a
            // path ending in /Download/x.apk gives x.apk.
            if (infectedFile.threatName == null) {
                if (infectedFile.quarantined) {
                    final PackageManager m = MobileSecurityApplication.getInstance().getPackageManager();
                    try {
                        infectedFile.threatName = m
                                .getPackageInfo(infectedFile.name, 0).applicationInfo
                                .loadLabel(m).toString();

                    } catch (final PackageManager.NameNotFoundException ignored) {
                        // Ignoring, will be handled in the next block.
                    }
                }
                if (infectedFile.threatName == null || infectedFile.threatName.length() == 0) {
                    final File file = new File(infectedFile.path);
                    infectedFile.threatName = file.getName();
                }
            }

            holder.name.setText(infectedFile.threatName);
            holder.name.setTextColor(res.getColor(name_text_color_id));

            holder.details.setText(res.getString(detection_type_id));
        }
        return v;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView details;
    }
}
