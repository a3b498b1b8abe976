package com.telteno.ms.browserhistory;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Browser;

import java.util.HashMap;

import app.core.FeatureType;
import com.telteno.ms.browserhistory.BrowserHistory.Requester;
import com.telteno.ms.browserhistory.BrowserItem.HistoryItem;
import com.telteno.ms.browserhistory.BrowserItem.SupportedBrowser.IProcessorVisitor;

/**
 * Watches the browser's history URI and hands every change to one worker thread as message 1, so
 * scans never overlap and never run on the observer's thread.
 */
final class BrowsingHistoryHandler extends ContentObserver
{
    public static interface IRequester
    {
        boolean isUrlAllowed(String url);
    }


    enum EState
    {
        STATE_PROCESSING,
        STATE_RESET,
        STATE_IDLE,
        STATE_CLEAR_HISTORY
    }

    /**
     * Runs on the worker thread. Message codes: 1 scan history, 2 end a pass, 3 shut down, 4 go
     * idle, 5 finish browser processing, 6 delete old history. It is also the visitor that
     * receives each history item.
     */
    final class HistoryChangeProcessor implements Handler.Callback, IProcessorVisitor
    {
        private BrowsingHistoryHandler owner = BrowsingHistoryHandler.this;

        private EState state = EState.STATE_IDLE;

        private boolean rescanPending = false;

        private final Object stateLock = new Object();
        private final HandlerThread workerThread = new HandlerThread("browser worker");
        private final Handler handler;

        HistoryChangeProcessor()
        {
            workerThread.start();
            handler = new Handler(workerThread.getLooper(), this);
        }

        /**
         * Drops any pending message with the same code, so a burst of changes collapses into one
         * scan. Code 3 drops every pending message, so nothing queued runs after close.
         */
        final void postMessage(int message)
        {
            if (message == 3)
            {
                handler.removeCallbacksAndMessages(null);
            }
            else
            {
                handler.removeMessages(message);
            }

            Message msg = handler.obtainMessage(message, 0, 0);

            handler.sendMessage(msg);
        }

        /**
         * Broadcasts the state as a code through owner.history: RESET 0, PROCESSING 2,
         * CLEAR_HISTORY 3, anything else (IDLE) 1. When history is null, nothing is sent.
         */
        private void setState(EState newState)
        {
            synchronized (stateLock)
            {
                if (owner.history != null)
                {
                    int os = 1;

                    switch (newState)
                    {
                        case STATE_RESET:               os = 0; break;
                        case STATE_PROCESSING:          os = 2; break;
                        case STATE_CLEAR_HISTORY:       os = 3; break;
                    }

                    owner.history.broadcastState(os, 0);
                }
            }
        }

        @Override
        public final boolean handleMessage(Message msg)
        {
            final int what = msg.what;

            switch (what)
            {
                // Starts a scan only when idle. Otherwise it records that another pass is needed
                // once the current one ends.
                case 1:
                {
                    if (state == EState.STATE_IDLE)
                    {
                        setState(EState.STATE_PROCESSING);

                        processHistory();
                    }
                    else rescanPending = true;

                    break;
                }

                // Has no work of its own. Breaking out reaches the rescan check below, which
                // either starts the next pass or returns to idle.
                case 2:
                {
                    break;
                }

                // Returns before the rescan check so no scan starts after close. quit() stops the
                // looper once this message returns.
                case 3:
                {
                    // on close, clear pending requests
                    handler.removeCallbacksAndMessages(null);
                    workerThread.quit();

                    owner.browserItem.browser.clearRecent();

                    return true;
                }

                case 4:
                {
                    setState(EState.STATE_IDLE);
                    return true;
                }

                case 5:
                {
                    owner.browserItem.browser.finish(this);
                    // Posts 2 so the rescan check runs after the browser has finished.
                    postMessage(2);
                    return true;
                }

                case 6:
                {
                    BrowserItem browserItem = owner.browserItem;
                    {
                        setState(EState.STATE_CLEAR_HISTORY);

                        // 14 days is 14 * 86,400,000 = 1,209,600,000 ms. Rows dated before now
                        // minus that are deleted.
                        final long days14 = 14L * 24L * 60L * 60L * 1000L;
                        long timestamp = System.currentTimeMillis() - days14;

                        owner.resolver.delete(owner.browserItem.browser.uri, "date < ?", new String[] {String.valueOf(timestamp)});
                        BrowserHistory.decrementRunningCount();
                    }

                    postMessage(2);
                    return true;
                }

                default:
                    return false;
            }

            // a change arrived while processing: scan again
            if (rescanPending)
            {
                setState(EState.STATE_PROCESSING);

                rescanPending = false;

                processHistory();
            }
            else
            {
                setState(EState.STATE_IDLE);
            }

            return true;
        }

        /**
         * One pass over the browser's history. Every item is offered to the browser's processor,
         * with this as the visitor.
         */
        private void processHistory()
        {
            SystemClock.elapsedRealtime();

            Cursor cursor = null;

            try
            {
                if ((cursor = owner.browserItem.browser.queryHistory(owner.resolver)) != null)
                {
                    SystemClock.elapsedRealtime();

                    BrowserItem browserItem = owner.browserItem;
                    {
                        synchronized (owner.cache)
                        {
                            // Cleared under the cache lock so the first item visited in this pass
                            // becomes the first request.
                            owner.firstRequestUrl = null;
                        }

                        if (cursor.moveToFirst())
                        {
                            while (!cursor.isAfterLast())
                            {
                                HistoryItem historyItem = owner.browserItem.browser.toHistoryItem(cursor);

                                owner.browserItem.browser.process(historyItem, this);

                                cursor.moveToNext();
                            }
                        }
                    }

                    SystemClock.elapsedRealtime();
                }
            }
            finally
            {
                if (cursor != null) cursor.close();

                // With nothing left awaiting checkUrl, the pass ends at once. Otherwise checkUrl
                // posts 2 when it empties the cache.
                if (owner.cache.isEmpty())
                    postMessage(2);
            }
        }

        /**
         * Progress is broadcast every 14 rows. For example, 30 rows give broadcasts at 14 and 28.
         * A pending close is only noticed at these points, so up to 13 more rows can be updated
         * after it is posted.
         */
        private static final int UPDATE_THRESHOLD = 14;

        /**
         * Rewrites every row matching the browser's selection through updateItem without the block
         * flag.
         */
        @Override
        public final void onEnd()
        {
            setState(EState.STATE_RESET);

            int counter = 0;
            Cursor cursor = null;

            try
            {
                SystemClock.elapsedRealtime();
                final String[] projection = owner.browserItem.browser.getProjection();
                cursor = owner.resolver.query(owner.browserItem.browser.uri, projection, owner.browserItem.browser.getSelection(), null, null);

                if (cursor != null)
                {
                    SystemClock.elapsedRealtime();

                    if (cursor.moveToFirst())
                    {
                        while (!cursor.isAfterLast())
                        {
                            final HistoryItem historyItem = owner.browserItem.browser.toHistoryItem(cursor);

                            BrowsingHistoryHandler.this.updateItem(historyItem, false);

                            counter++;

                            if ((counter % UPDATE_THRESHOLD) == 0)
                            {
                                if (owner.history != null)
                                    owner.history.broadcastState(0, counter);

                                if (handler.hasMessages(3))
                                    break;
                            }

                            cursor.moveToNext();
                        }
                    }

                    SystemClock.elapsedRealtime();
                }
            }
            finally
            {
                if (cursor != null) cursor.close();
            }
        }

        /**
         * @param historyItem
         */
        @Override
        public final void onItem(HistoryItem historyItem)
        {
            // Items are keyed by URL, so a repeated URL replaces the earlier item. Only the first
            // URL of the pass is kept in firstRequestUrl.
            synchronized (owner.cache)
            {
                if (owner.firstRequestUrl == null)
                    owner.firstRequestUrl = historyItem.url;

                owner.cache.putRequest(historyItem);
            }

            // Called outside the cache lock, so checkUrl may consume the item before this removal.
            boolean allowed = owner.requester.isUrlAllowed(historyItem.url);
            if (!allowed)
            {
                synchronized (owner.cache)
                {
                    owner.cache.removeRequest(historyItem.url);
                }
            }
        }
    }


    /**
     * Maps URL to its latest history item. Its methods lock the Cache itself, which is the same
     * monitor callers take with synchronized(cache) to group several calls.
     */
    private final class Cache
    {
        private HashMap<String, HistoryItem> requests = new HashMap<String, HistoryItem>();
        private BrowsingHistoryHandler owner = BrowsingHistoryHandler.this;

        final synchronized void clear()
        {
            requests.clear();
        }

        final synchronized boolean isEmpty()
        {
            return requests.isEmpty();
        }

        final synchronized void putRequest(HistoryItem request)
        {
            HistoryItem item = requests.put(request.url, request);
        }

        final synchronized HistoryItem removeRequest(String url)
        {
            HistoryItem requestItem = requests.remove(url);

            return requestItem;
        }
    }


    private final Context context;
    final ContentResolver resolver;

    private final Requester requester;
    private final BrowserItem browserItem;

    /**
     * Guarded by the cache lock.
     */
    private String firstRequestUrl = null;

    final HistoryChangeProcessor processor;
    private final Cache cache = new Cache();

    final BrowserHistory history;


    /**
     * @param context the context
     * @param requester the requester interface
     * @param browserItem the {@link BrowserItem} instance.
     * @param history the instance of the {@link BrowserHistory} service.
     */
    public BrowsingHistoryHandler(Context context, Requester requester, BrowserItem browserItem, BrowserHistory history)
    {
        // With a null handler, onChange is delivered on a binder thread, which is why work is
        // posted to the processor.
        super(null);

        this.context = context;
        this.resolver = context.getContentResolver();
        this.requester = requester;
        this.browserItem = browserItem;
        this.history = history;

        // The processor is created before the observer is registered, so onChange never sees a
        // null processor.
        processor = new HistoryChangeProcessor();
        processor.postMessage(4);

        // true also reports changes to URIs below uri.
        resolver.registerContentObserver(this.browserItem.browser.uri, true, this);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void onChange(boolean selfChange)
    {
        super.onChange(selfChange);

        processor.postMessage(1);
    }


    /**
     * @param url
     * @param block
     * @return whether the URL is blocked
     */
    public final boolean checkUrl(String url, boolean block)
    {
        boolean result = false;

        synchronized (cache)
        {
            HistoryItem historyItem = cache.removeRequest(url);
            if (historyItem != null)
            {
                if (browserItem.browser.hasDeviceIdSuffix())
                {
                    if (!browserItem.browser.isOwnItem(historyItem))
                    {
                        updateItem(historyItem, block);
                    }

                    if (historyItem.url.equals(firstRequestUrl))
                    {
                        if (block)
                        {
                            result = true;
                        }
                    }
                }
                else result = block;
            }

            if (FeatureType.PARENTAL_CONTROL.isEnabled(context))
            {
                result = false;
            }

            if (result)
            {
                if (browserItem.browser.usesTimestamps())
                {
                    cache.clear();
                }
            }

            if (cache.isEmpty())
                processor.postMessage(2);
        }

        return result;
    }

    /**
     * @param historyItem
     * @param withBlockJob
     */
    private void updateItem(HistoryItem historyItem, boolean withBlockJob)
    {
        ContentValues values = new ContentValues();
        StringBuffer buffer = new StringBuffer();

        // append the device id suffix to the title
        buffer.append(historyItem.title).append(browserItem.browser.getDeviceIdSuffix());
        values.put(Browser.HISTORY_PROJECTION[5], buffer.toString());

        // Reuses the buffer for the WHERE clause.
        buffer.setLength(0);

        if (withBlockJob)
        {
            // With the block flag, the visits column of matching rows is set to -1.
            values.put(Browser.HISTORY_PROJECTION[2], -1);
        }

        // where clause
        buffer.append(Browser.HISTORY_PROJECTION[1]).append("=").append(DatabaseUtils.sqlEscapeString(historyItem.url));

        // sqlEscapeString quotes the URL, so quotes inside it cannot break the clause. Every row
        // with that URL is updated.
        resolver.update(browserItem.browser.uri, values, buffer.toString(), null);
    }
}
