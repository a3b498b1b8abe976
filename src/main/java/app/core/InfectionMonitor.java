/*
 * Keeps running counts of infected and suspicious items from the scan provider's infections table
 * on a private handler thread. A content observer on that URI, the constructor, and any code that
 * sends message 8 cause a recount. Message 9 works through pendingScans one uninstall at a time.
 * Each uninstall result either posts message 9 again for the next entry or drops the rest of the
 * queue. The counts are volatile, so other threads read the latest totals.
 */
package app.core;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;

import java.util.ArrayList;

public final class InfectionMonitor implements Handler.Callback, PackageHelper.UninstallCallback
{
    /**
     * Its callbacks run on the monitor's own handler thread, because that handler is passed to the
     * ContentObserver.
     */
    final class InfectionObserver extends ContentObserver
    {
        private InfectionMonitor outer;

        InfectionObserver(final Handler handler)
        {
            super(handler);
            this.outer = InfectionMonitor.this;
        }

        @Override
        public final void onChange(final boolean selfChange)
        {
            this.outer.handler.sendEmptyMessage(8);
        }
    }

    /**
     * Static, so every monitor instance guards pendingScans with the same lock.
     */
    static Object pendingScansLock;
    Handler handler;
    /**
     * Queue of package names to uninstall in order; it is set to null once it empties or an
     * uninstall does not return -1.
     */
    ArrayList pendingScans;
    private final HandlerThread thread;
    private InfectionObserver observer;
    private Uri infectionsUri;
    public volatile int infectionCount;
    public volatile int suspiciousCount;

    static
    {
        InfectionMonitor.pendingScansLock = new Object();
    }

    public InfectionMonitor()
    {
        this.handler = null;
        this.observer = null;
        this.infectionsUri = null;
        this.infectionCount = 0;
        this.suspiciousCount = 0;
        // The thread must be started before its looper is used to build the handler.
        this.thread = new HandlerThread("infectionHandler");

        final Context appContext = MobileSecurityApplication.getInstance();

        // Content URI of the infections table, built from this app's own package name.
        infectionsUri = Uri.parse("content://" + appContext.getPackageName() + ".ScanContentProvider/infections");

        this.thread.start();
        this.handler = new Handler(this.thread.getLooper(), this);
        this.observer = new InfectionObserver(this.handler);

        // The true argument also reports changes to URIs below the infections URI.
        appContext.getContentResolver().registerContentObserver(infectionsUri, true, this.observer);

        // Initial recount, so the counts are filled without waiting for a change.
        handler.sendEmptyMessage(8);
    }

    @Override
    public final boolean handleMessage(final Message message)
    {
        switch(message.what)
        {
            case 8:
            {
                // Counts collect in locals and are published only after a full pass, so readers
                // never see a partial total.
                int infectionCount = 0;
                int suspiciousCount = 0;
                Cursor c = null;
                final Context context = MobileSecurityApplication.getInstance();
                // Reads column c5 of rows whose c6 equals "0". A c5 value of 1 counts as an
                // infection, 2 counts as suspicious, and any other value is ignored.
                final String[] projection = { "c5" };
                final String[] selectionArgs = { Integer.toString(0) };
                final String selection = "c6 = ?";

                c  = context.getContentResolver().query(this.infectionsUri, projection, selection, selectionArgs, null);

                // A null cursor leaves the previous counts unchanged.
                if (c != null)
                {
                    if (c.moveToFirst())
                    {
                        while (!c.isAfterLast())
                        {
                            final int riskLevel = c.getInt(0);
                            
                            if (riskLevel == 1)
                            {
                                ++infectionCount;
                            }
                            else if (riskLevel == 2)
                            {
                                ++suspiciousCount;
                            }
                            
                            c.moveToNext();
                        }
                    }
                    else
                    {
                        // No matching rows: the infected setting is cleared, and both counts
                        // become 0 below.
                        ApplicationSettings.getInstance().setInfected(false);
                    }
                    
                    this.infectionCount = infectionCount;
                    this.suspiciousCount = suspiciousCount;
                }

                if (c != null)
                {
                    c.close();
                }

                break;
            }

            case 9:
            {
                // Takes the head of the queue. An empty or null queue ends processing by setting
                // it to null; otherwise the uninstall starts, with this monitor as its callback.
                synchronized (InfectionMonitor.pendingScansLock)
                {
                    String target = null;

                    if (this.pendingScans != null && this.pendingScans.size() > 0)
                    {
                        target = (String) this.pendingScans.remove(0);
                    }

                    if (target != null)
                    {
                        PackageHelper.startUninstall(MobileSecurityApplication.getInstance(), target, this);
                    }
                    else
                    {
                        this.pendingScans = null;
                    }
                }
                
                break;
            }
            
            default:
            {
                // Returning false lets the Handler treat other message codes as unhandled.
                return false;
            }
        }
        
        return true;
    }

    @Override
    public final void onUninstallResult(final int result)
    {
        // Result -1 continues with the next queued package. Removing pending 9 messages first
        // keeps at most one queued.
        if (result == -1)
        {
            this.handler.removeMessages(9);
            this.handler.sendEmptyMessage(9);
        }
        else
        {
            // Any other result abandons the remaining queue under the shared lock.
            synchronized (InfectionMonitor.pendingScansLock)
            {
                this.pendingScans = null;
            }
        }
    }
}
