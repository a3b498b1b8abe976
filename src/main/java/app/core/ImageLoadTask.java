/*
 * Background task that downloads an image and either stores it in the image provider or hands it
 * back through a Message. Its constructors pick the mode: the resolver forms first look up
 * matching rows, and the image is fetched and written to each row only when rows exist. The
 * Message form always fetches and attaches the result under ic3. The cursor is closed and any
 * message is sent once the fetch ends.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;

import com.telteno.ms.web.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageLoadTask extends AsyncTask<String, Void, Void> {

    BrowserTab owner;

    private Cursor cursor;

    private final ContentResolver resolver;

    private final String userAgent;

    private final String source;

    private Message message;

    private final String cacheKey;

    /**
     * Looks up by the page's original URL and current URL, and sends the page's user agent with
     * the download.
     */
    public ImageLoadTask(BrowserTab owner, ContentResolver resolver, WebView webView) {
        this.owner = owner;
        this.resolver = resolver;
        this.cacheKey = webView.getOriginalUrl();
        this.source = webView.getUrl();
        this.userAgent = webView.getSettings().getUserAgentString();
    }

    public ImageLoadTask(ContentResolver resolver, String source) {
        this.owner = null;
        this.resolver = resolver;

        this.cacheKey = null;
        this.source = source;
        this.userAgent = null;
    }

    /**
     * No resolver, so nothing is looked up or stored; owner stays null.
     */
    public ImageLoadTask(Message message, String userAgent) {
        this.message = message;

        this.resolver = null;
        this.cacheKey = null;
        this.source = null;
        this.userAgent = userAgent;
    }

    @Override
    public final Void doInBackground(String[] async) {

        return loadBitmap(async);
    }

    private Void loadBitmap(String... param) {

        if (resolver != null) this.cursor = CursorQuery.query(resolver, cacheKey, source);

        Bitmap bitmap = null;

        boolean hasCursor = cursor != null && cursor.getCount() > 0;

        // With no matching rows and no message, no request is made and the task ends at once.
        if (hasCursor || message != null) {

            HttpURLConnection connection = null;

            try {

                final URL url = new URL(param[0]);

                connection = (HttpURLConnection) url.openConnection();

                if (userAgent != null) connection.addRequestProperty("User-Agent", userAgent);

                // Any other status, or an IOException, leaves nothing stored or attached, though
                // the message is still sent.
                if (connection.getResponseCode() == 200) {

                    final InputStream is = connection.getInputStream();

                    try {
                        // decodeStream returns null for data it cannot decode; storeBitmap then
                        // skips the write, while the message carries null.
                        bitmap = BitmapFactory.decodeStream(is, null, null);
                    }
                    finally {
                        try {
                            is.close();
                        }
                        catch (IOException localIOException) {

                        }

                    }
                    if (hasCursor) {

                        storeBitmap(bitmap);
                    }
                    else if (message != null) {
                        message.getData().putParcelable("ic3", bitmap);
                    }
                }
            }
            catch (IOException error) {

            }
            finally {

                if (connection != null) connection.disconnect();

            }
        }
        if (cursor != null) cursor.close();

        if (message != null) message.sendToTarget();

        return null;
    }

    @Override
    protected final void onCancelled() {

        if (cursor != null)
            cursor.close();

    }

    private void storeBitmap(Bitmap bitmap) {

        // Cleared before the early returns so the owner drops this task even when nothing is
        // stored.
        if (owner != null) owner.historyTask = null;

        if (bitmap == null || cursor == null || isCancelled()) return;

        if (cursor.moveToFirst()) {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            ContentValues values = new ContentValues();
            values.put("ic3", byteStream.toByteArray());
            // The same PNG bytes go into one update per row, with i3 set to that row's first
            // column.
            do {
                values.put("i3", cursor.getString(0));
                resolver.update(ProviderContract.ImagesContract.CONTENT_URI, values, null, null);
            } while (cursor.moveToNext());
        }
    }
}
