/*
 * Sets the device wallpaper from an image URL on a background thread that a menu click starts. The
 * click shows a cancelable progress dialog and starts the thread only once. run saves the current
 * wallpaper, reads the image bounds, picks a power-of-two sample size, then decodes and applies
 * the bitmap. The volatile cancelled flag is set both by the dialog's cancel callback and by
 * IOException handling; when it is set at the end of run, the saved wallpaper is drawn into a
 * bitmap and applied again. data: URLs are decoded in memory, and other URLs are fetched with
 * URL.openStream.
 */
package app.core;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.telteno_pc.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class WallpaperSetterTask
    extends Thread
    implements MenuItem.OnMenuItemClickListener, DialogInterface.OnCancelListener {
    private final BrowserActivity activity;
    private ProgressDialog progressDialog;
    private final String sourceUrl;
    /**
     * Written by onCancel on the UI thread and read by the worker thread, hence volatile. It is
     * reset after the old wallpaper is restored.
     */
    private volatile boolean cancelled = false;
    
    public WallpaperSetterTask(BrowserActivity act, String what) {
        activity = act;
        sourceUrl = what;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        cancelled = true;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A null URL shows no dialog and starts nothing, but the click is still reported as
        // handled.
        if (sourceUrl != null) {
            // The thread can only be started once.
            if (getState() == Thread.State.NEW) { 
                progressDialog = new ProgressDialog(activity);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(activity.getResources().getText(R.string.progress_dialog_setting_wallpaper));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(this);
                progressDialog.show();
                start();
            }
        }
        return true;
    }
    
    @Override
    public void run() {
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        // Captured before any change, so a cancel or an I/O failure can put this wallpaper back.
        Drawable backup = manager.getDrawable();
        InputStream imageData = null;
        try {
            imageData = openImageStream();
            if (imageData != null) {
                // Makes sure mark and reset are available, and buffers up to 128 KB when the
                // stream lacks them.
                imageData = (imageData.markSupported()) ? imageData : new BufferedInputStream(imageData, 128 * 1024);
                imageData.mark(128 * 1024);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // This is a bounds-only pass: it fills outWidth and outHeight without allocating
                // pixels.
                BitmapFactory.decodeStream(new BufferedInputStream(imageData), null, options);
                int minWidth = manager.getDesiredMinimumWidth();
                int minHeight = manager.getDesiredMinimumHeight();
                // Set thresholds 25% larger than the wallpaper surface so the
                // image doesn't get over-compressed before we stretch it
                int widthThreshold = minWidth + (minWidth / 4);
                // For example, a minimum width of 1080 gives a threshold of 1080 + 270 = 1350.
                int heightThreshold = minHeight + (minHeight / 4);
                int width = options.outWidth;
                int height = options.outHeight;
                int sampleSize = 1;
                // Doubles the sample size and halves both sides until each side fits its
                // threshold; a negative threshold ignores that side. For example, a width of 4000
                // against 1350 goes to 2000 and then 1000, giving a sample size of 4.
                while (true) {
                    if ((widthThreshold < 0 || width <= widthThreshold)
                        && (heightThreshold < 0 || height <= heightThreshold)) {
                        break;
                    }
                    sampleSize <<= 1;
                    width >>= 1;
                    height >>= 1;
                }
                
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                try {
                    // The "mark" may have been invalidated by the decode, so we will be safe and
                    // ask for a reset, which, if it works, saves us from having to open the
                    // stream again.
                    imageData.reset();
                }
                catch (IOException e) {
                    // If it didn't work, we'll just have to get the data again.
                    imageData.close();
                    imageData = openImageStream();
                }
                // BitmapFactory returns null when it cannot decode the data, and in that case the
                // wallpaper is left untouched.
                Bitmap wallpaper = BitmapFactory.decodeStream(imageData, null, options);
                if (wallpaper != null) {
                    manager.setBitmap(wallpaper);
                }
            }
        }
        catch (IOException e) {
            // Something went wrong, so the previous wallpaper is restored below
            cancelled = true;
        }
        finally {
            if (imageData != null) {
                try {
                    imageData.close();
                }
                catch (IOException e) {
                    // Ignore
                }
            }
        }
        // Runs after a cancel from the dialog or after an IOException. A cancel does not interrupt
        // the download, so the new image may be set before the old one is drawn back.
        if (cancelled) {
            // Restore the wallpaper that was set before
            int width = backup.getIntrinsicWidth();
            int height = backup.getIntrinsicHeight();
            // The backup is rendered at its intrinsic size into an RGB_565 bitmap, which has no
            // alpha channel.
            Bitmap wallpaper = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(wallpaper);
            backup.setBounds(0, 0, width, height);
            backup.draw(canvas);
            canvas.setBitmap(null);
            try {
                manager.setBitmap(wallpaper);
            }
            catch (IOException e) {
                // Ignore
            }
            cancelled = false;
        }
        // The dialog may already have closed through a cancel, hence the check before dismiss.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    private InputStream openImageStream() throws IOException {
        InputStream imageData;
        // A malformed URL throws MalformedURLException, which is an IOException, so run treats it
        // like any failed read.
        if (sourceUrl.startsWith("data:")) {
            DataUrlDecoder decoder = new DataUrlDecoder(sourceUrl);
            imageData = new ByteArrayInputStream(decoder.data);
        }
        else {
            URL url = new URL(sourceUrl);
            imageData = url.openStream();
        }
        return imageData;
    }

}
