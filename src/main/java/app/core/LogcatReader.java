/*
 * Runs "logcat -v time" plus a filter on a worker thread, and passes each timestamped line at or
 * after startTime to observers as a String. start, stop and run coordinate through the thread
 * field under this object's monitor. A worker keeps reading only while it is the current thread,
 * and it clears the field when it ends on its own, so start can create a fresh thread. Observers
 * are called on the worker thread while it holds the monitor.
 */
package app.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;

public final class LogcatReader extends Observable implements Runnable
{
    private Process process = null;
    private volatile boolean stopped = false;
    private Thread thread = null;
    /**
     * Lines stamped earlier than this are dropped; its year is also prepended to each logcat
     * timestamp, which has none.
     */
    private Calendar startTime = null;
    /**
     * Appended to the logcat command after a space; the default empty string adds no arguments.
     */
    private String filter = "";

    public LogcatReader()
    {

    }

    public LogcatReader( final String filter )
    {
        this.filter = filter;
    }

    /**
     * Does nothing while a worker is alive. Otherwise it starts one with startTime one second in
     * the past, so lines logged just before the call still pass.
     */
    public synchronized final void start()
    {
        if (thread != null && thread.isAlive())
        {
            return;
        }

        AndroidVersion.ensureAccess("logcat");

        if (thread == null)
        {
            thread = new Thread(this);
        }

        if (!thread.isAlive())
        {
            startTime = Calendar.getInstance();
            startTime.add(Calendar.SECOND, -1);
            stopped = false;

            thread.start();
        }
    }

    public synchronized final void resetStartTime()
    {
        startTime = Calendar.getInstance();
    }

    /**
     * Destroying the process ends the blocking readLine, and clearing the thread field makes
     * isCurrentReader false, so the worker exits.
     */
    public synchronized final void stop()
    {
        if (thread == null || !thread.isAlive())
        {
            return;
        }

        stopped = true;

        if (process != null)
        {
            process.destroy();
            process = null;
        }

        thread = null;
    }

    @Override
    public final void run()
    {
        BufferedReader r = null;
        Process p = null;

        try
        {
            // The filter is joined into a single command string that Runtime.exec splits on
            // whitespace.
            String command = "logcat -v time " + filter;

            synchronized (this)
            {
                // A reader already replaced by stop() or a later start() does not launch logcat.
                if (thread != Thread.currentThread())
                {
                    return;
                }

                process = Runtime.getRuntime().exec(command);
                p = process;
                r = new BufferedReader(new InputStreamReader(process.getInputStream()));
            }

            // Both checks are needed: stopped covers a stop call, and isCurrentReader covers a
            // worker replaced by a newer start.
            while (!stopped && isCurrentReader())
            {
                String line = r.readLine();

                // The logcat process has ended, so no more lines will arrive.
                if (line == null)
                {
                    break;
                }

                if (line != null)
                {
                    // Only lines that begin "MM-dd HH:mm:ss.SSS" are considered. The first 18
                    // characters are that timestamp, and other lines are skipped.
                    if (line.matches("\\d{2}+-\\d{2}+ (\\d{2}+:){2}+\\d{2}+.\\d{3}+.*"))
                    {
                        final String dateStr = line.substring(0, 18);
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

                        try
                        {
                            synchronized (this)
                            {
                                // Parsed under the lock, because resetStartTime can replace
                                // startTime from another thread.
                                final Date date = sdf.parse(Integer.toString(startTime.get(Calendar.YEAR)) + "-" + dateStr);

                                // Inclusive comparison: a line stamped exactly at startTime is
                                // delivered.
                                if (date.getTime() >= startTime.getTime().getTime())
                                {
                                    setChanged();
                                    notifyObservers(line);
                                }
                            }
                        }
                        catch (final ParseException pe)
                        {
                            // A line whose timestamp fails to parse is logged and skipped; reading
                            // continues.
                            pe.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (final IOException ioe)
        {
        }
        finally
        {
            if (r != null)
            {
                try
                {
                    r.close();
                }
                catch (final IOException ex)
                {
                }
            }

            // The worker destroys its own process, and it clears the shared field only if no newer
            // process has replaced it.
            if (p != null)
            {
                p.destroy();

                synchronized (this)
                {
                    if (process == p)
                    {
                        process = null;
                    }
                }
            }

            synchronized (this)
            {
                // A reader that ended on its own is dropped so the next start creates a new one.
                if (thread == Thread.currentThread())
                {
                    thread = null;
                }
            }
        }
    }

    /**
     * True only for the worker that the last start created and that stop has not cleared.
     */
    private synchronized boolean isCurrentReader()
    {
        return thread == Thread.currentThread();
    }
}
