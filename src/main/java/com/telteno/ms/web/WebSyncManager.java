/*
 * Runs a background thread with its own Looper that calls performSync whenever message 101 fires,
 * and each sync queues the next one 300 seconds later. The scheduling methods replace the pending
 * message with a shorter or longer delay. acquire and release count users, and the last release
 * removes the pending sync. Until the thread has created its handler, every scheduling call
 * returns at once.
 */
package com.telteno.ms.web;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

abstract class WebSyncManager implements Runnable {
	
    private static int shortDelay = 100;
    /**
     * The delay is in milliseconds: 300 * 1000 gives 300 seconds.
     */
    private static int longDelay = 300*1000;
    
    private String name;
	private Thread thread;
	/**
	 * Volatile because it is set on the sync thread but read by callers on other threads.
	 */
	private volatile SyncHandler handler;

	private class SyncHandler extends Handler {
	    private WebSyncManager owner;

	    private SyncHandler() {
	        owner = WebSyncManager.this;
	    }

        @Override
	    public void handleMessage(Message msg) {
            if (msg.what == 101) {
                owner.performSync();
				// Queuing the next sync here keeps the cycle running until release or a reschedule
				// removes it.
				sendMessageDelayed(obtainMessage(101), longDelay);
            }
        }
	}

    WebSyncManager(String name) {
    	this.name = name;
        thread = new Thread(this);
        thread.setName(name);
        // The thread starts in the constructor, but the handler only exists once run has prepared
        // the Looper.
        thread.start();
    }

	@Override
	protected Object clone() throws CloneNotSupportedException { 
		throw new CloneNotSupportedException("doesn't implement Cloneable"); 
	}
    
    @Override
    public void run() {
        Looper.prepare();
        handler = new SyncHandler();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        Message msg = handler.obtainMessage(101);
        handler.sendMessageDelayed(msg, longDelay);

        Looper.loop();
    }

    public void scheduleQuickSync() {
        if (handler == null) {
            return;
        }
        // Removing first leaves only one pending sync, 100 ms from now.
        handler.removeMessages(101);
        Message msg = handler.obtainMessage(101);
        handler.sendMessageDelayed(msg, shortDelay);
    }

    public void scheduleSync() {
        if (handler == null) {
            return;
        }
        handler.removeMessages(101);
        Message msg = handler.obtainMessage(101);
        handler.sendMessageDelayed(msg, longDelay);
    }
    
    private int refCount;
    
    public void acquire() {
        if (handler == null) {
            return;
        }
        if (++refCount == 1) {
            Message msg = handler.obtainMessage(101);
            handler.sendMessageDelayed(msg, longDelay);
        }
    }
    
    public void release() {
        if (handler == null) {
            return;
        }
        // The count reaching zero stops the cycle by dropping every pending message 101.
        if (--refCount == 0) {
            handler.removeMessages(101);
        }
    }

    abstract void performSync();
}
