package com.telteno.browser.preferences;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.GeolocationPermissions;

import java.util.Map;

import app.core.ClearDataClickListener;
import app.core.ClearSiteDataListener;
import app.core.GeolocationPermissionCallback;
import app.core.GeolocationSettingCallback;
import app.core.SiteCreator;
import app.core.WebStorageUsageCallback;
import app.core.WebsiteClearListener;

/**
 * The sites that keep data in the browser: stored web data (feature 1) and location permission
 * (feature 2). A site can be cleared of either; everything can be cleared at once.
 */
public class WebsiteSettingsFragment extends ListFragment {
    private SiteAdapter adapter;

    /** A site (origin) and the kinds of data it keeps, as a mask of features. */
    public static final class Site implements Parcelable {
        public static final Parcelable.Creator CREATOR = new SiteCreator();
        public final String origin;
        public int featureMask;
        long usage;

        Site(String origin) {
            this.origin = origin;
        }

        public Site(Parcel parcel, byte unused) {
            origin = parcel.readString();
            featureMask = parcel.readInt();
            usage = parcel.readLong();
        }

        /** The mask of the site's features; 0 when it keeps nothing any more. */
        public final int getFeatures() {
            return featureMask;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(origin);
            dest.writeInt(featureMask);
            dest.writeLong(usage);
        }
    }

    /**
     * The list of sites. A click opens the site's details: its stored data and location
     * permission, each with a clear button.
     */
    public final class SiteAdapter extends ArrayAdapter<Site> {
        public final WebsiteSettingsFragment outer = WebsiteSettingsFragment.this;
        public final WebsiteSettingsFragment settingsFragment = WebsiteSettingsFragment.this;
        private Site current;
        private Bitmap allowedIcon;
        private Bitmap deniedIcon;

        SiteAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        /** The site whose details are shown. */
        public static Site getSite(SiteAdapter adapter) {
            return adapter.current;
        }

        /** Adds the feature (0 stored data, 1 location) to the site of the origin in sites. */
        public static void putPermission(Map sites, String origin, int feature) {
            Site site = (Site) sites.get(origin);
            if (site == null) {
                site = new Site(origin);
                sites.put(origin, site);
            }
            site.featureMask |= 1 << feature;
        }

        /** Megabytes with one decimal. */
        public static String formatSize(long bytes) {
            return String.format(java.util.Locale.US, "%.1f", bytes / (1024f * 1024f));
        }

        public static Bitmap getLocationAllowedIcon(SiteAdapter adapter) {
            if (adapter.allowedIcon == null) {
                adapter.allowedIcon = BitmapFactory.decodeResource(adapter.getContext().getResources(), R.drawable.icon_status_small_green);
            }
            return adapter.allowedIcon;
        }

        public static Bitmap getLocationDeniedIcon(SiteAdapter adapter) {
            if (adapter.deniedIcon == null) {
                adapter.deniedIcon = BitmapFactory.decodeResource(adapter.getContext().getResources(), R.drawable.icon_status_small_red);
            }
            return adapter.deniedIcon;
        }

        /** A site with more than a megabyte stored shows the yellow icon. */
        public final void setUsageIcon(ImageView view, long usage) {
            view.setImageResource(usage > 1024L * 1024L ? R.drawable.icon_status_small_yellow : R.drawable.icon_status_small_green);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getItem(position).origin);
            return view;
        }

        /** Shows the details of the site with the buttons that clear it. */
        final void showSite(final Site site) {
            current = site;
            LinearLayout details = new LinearLayout(getContext());
            details.setOrientation(LinearLayout.VERTICAL);
            details.setPadding(24, 24, 24, 24);
            TextView storageTitle = new TextView(getContext());
            TextView storageSummary = new TextView(getContext());
            ImageView storageIcon = new ImageView(getContext());
            TextView locationSummary = new TextView(getContext());
            ImageView locationIcon = new ImageView(getContext());
            storageSummary.setVisibility(View.GONE);
            locationSummary.setVisibility(View.GONE);
            details.addView(storageIcon);
            details.addView(storageTitle);
            details.addView(storageSummary);
            details.addView(locationIcon);
            details.addView(locationSummary);
            if ((site.featureMask & 1) != 0) {
                WebStorage.getInstance().getUsageForOrigin(site.origin,
                        new WebStorageUsageCallback(this, storageTitle, storageSummary, storageIcon));
            }
            if ((site.featureMask & 2) != 0) {
                android.webkit.GeolocationPermissions.getInstance().getAllowed(site.origin,
                        new GeolocationSettingCallback(this, locationSummary, locationIcon));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(site.origin).setView(details);
            if ((site.featureMask & 1) != 0) {
                builder.setPositiveButton(R.string.webstorage_clear_data_title, new WebsiteClearListener(this));
            }
            if ((site.featureMask & 2) != 0) {
                builder.setNeutralButton(R.string.clear_location_access, new ClearSiteDataListener(this));
            }
            builder.setNegativeButton(R.string.cancel, null).show();
        }

        /** Reads each site's stored-data size in the background. */
        public final class SitesLoadTask extends AsyncTask<Void, Void, Void> {
            private final Map sites;

            public SitesLoadTask(Context context, Map sites) {
                this.sites = sites;
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (Object value : sites.values()) {
                    final Site site = (Site) value;
                    WebStorage.getInstance().getUsageForOrigin(site.origin, new ValueCallback<Long>() {
                        @Override
                        public void onReceiveValue(Long usage) {
                            site.usage = usage == null ? 0 : usage;
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, R.id.clear_all_site_data_menu_id, 0, R.string.webstorage_clear_data_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_all_site_data_menu_id) {
            confirmClearAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new SiteAdapter(getActivity());
        setListAdapter(adapter);
        setEmptyText(getString(R.string.no_site_data));
        resetOrigins(this);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        adapter.showSite(adapter.getItem(position));
    }

    /** Asks whether all site data should be cleared. */
    public final void confirmClearAll() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.webstorage_clear_data_title)
                .setPositiveButton(R.string.ok, new ClearDataClickListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static SiteAdapter getOriginsHolder(WebsiteSettingsFragment fragment) {
        return fragment.adapter;
    }

    /** Reads the sites again: the origins with stored data, then those with a location choice. */
    public static void resetOrigins(WebsiteSettingsFragment fragment) {
        WebStorage.getInstance().getOrigins(new GeolocationPermissionCallback(fragment.adapter));
    }

    /** The shown site keeps nothing any more: the list is read again. */
    public static void handleEmptySite(WebsiteSettingsFragment fragment) {
        resetOrigins(fragment);
    }

    public static void updateEmptyState(WebsiteSettingsFragment fragment) {
        if (fragment.isAdded()) {
            fragment.setEmptyText(fragment.getString(R.string.no_site_data));
        }
    }

    public static String getSizeUnit() {
        return "MB";
    }
}
