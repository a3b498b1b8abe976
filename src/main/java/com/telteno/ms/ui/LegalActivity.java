/*
 * Shows the bundled license texts in a WebView by reading eleven HTML asset files in a fixed order
 * and joining them into one HTML string. appendLicense silently skips a file that cannot be opened
 * and puts a horizontal rule between the files that are present.
 */
package com.telteno.ms.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackableActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.core.Activity2;

public class LegalActivity extends TrackableActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.setPortraitIfSmall((Activity2) this);

        setContentView(R.layout.view_legal);

        final WebView webView = (WebView) findViewById(R.id.legalView);
        final StringBuilder legalHtml = new StringBuilder();

        try {
            appendLicense("licenses/Intel.html", legalHtml);
            appendLicense("licenses/Apache.html", legalHtml);
            appendLicense("licenses/BSD.html", legalHtml);
            appendLicense("licenses/CURL.html", legalHtml);
            appendLicense("licenses/json.html", legalHtml);
            appendLicense("licenses/Dolphin.html", legalHtml);
            appendLicense("licenses/Adobe.html", legalHtml);
            appendLicense("licenses/jquery.html", legalHtml);
            appendLicense("licenses/crosswalk.html", legalHtml);
            appendLicense("licenses/MPAndroidChart.html", legalHtml);
            appendLicense("licenses/gson.html", legalHtml);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        webView.loadDataWithBaseURL(null, legalHtml.toString(), "text/html", "utf-8", null);
    }

    private void appendLicense(final String filename, final StringBuilder legal) throws IOException {
        final InputStream stream;

        try {
            stream = getAssets().open(filename);
        } catch (final IOException e) {
            return;
        }

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(stream));

            // The rule goes only before a file that follows text already appended, so the page
            // never starts with a separator.
            if (legal.length() > 0) {
                legal.append("<hr />");
            }

            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                legal.append(line);
            }
        } finally {
            // Closing the reader also closes the asset stream beneath it.
            if (reader != null) {
                reader.close();
            }
        }
    }
}
