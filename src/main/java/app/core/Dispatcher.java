package app.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.telteno.ms.dolphin.MsAddonService;

/**
 * Hands lifecycle steps and page commits of a browser session to the add-on services attached to
 * it (their callbacks and handlers), and hands
 * downloads of the built-in browser to the system download manager.
 */
public final class Dispatcher implements AddonLifecycle {
    private final BrowserSession session;

    Dispatcher(final BrowserSession session) {
        this.session = session;
    }

    @Override
    public void attach(final MsAddonService service) throws android.os.RemoteException {
        session.callbacks.add(service);
        session.handlers.add(service);
    }

    @Override
    public void detach(final MsAddonService service) throws android.os.RemoteException {
        session.callbacks.remove(service);
        session.handlers.remove(service);
    }

    /**
     * Queues the file at url for download into the public downloads folder, with the page's user
     * agent, and returns the download id.
     */
    public static long startDownload(final Activity activity, final String url, final String userAgent,
                                     final String contentDisposition, final String mimeType) {
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        final String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }
        if (userAgent != null) {
            request.addRequestHeader("User-Agent", userAgent);
        }
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
