package app.core;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsMessage;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Passes SMS and text through the registered interceptors, highest priority first. For 30 seconds
 * after trackPending, any change to the SMS provider deletes stored messages matching a pending
 * entry's body and address.
 */
public final class SmsFilterManager implements Handler.Callback {
	private static final Uri smsUri = Uri.parse("content://sms");
	public MobileSecurityApplication application = null;
	private LinkedList<SmsEntry> pendingMessages = null;
	private LinkedList<SmsInterceptor> filters = null;
	private SmsObserver observer = null;
	private Handler handler = null;

	public SmsFilterManager(MobileSecurityApplication application) {
		this.filters = new LinkedList<SmsInterceptor>();
		this.pendingMessages = new LinkedList<SmsEntry>();
		this.application = application;

		this.observer = new SmsObserver(new Handler(Looper.getMainLooper()));

		this.application.getContentResolver().registerContentObserver(
				smsUri, true, this.observer);

		this.handler = new Handler(Looper.getMainLooper(), this);
	}

	public static int deleteSms(MobileSecurityApplication application,
			String selection, String[] selectionArgs) {
		int count = 0;
		ContentResolver contentResolver = application.getContentResolver();
		Cursor cursor = null;
		try {
			// A failed query is logged and handled as no match.
			cursor = contentResolver.query(smsUri, new String[] {
					"thread_id", "date" }, selection,
					selectionArgs, "date DESC");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		// Only the newest match (date DESC) is removed, addressed by its thread_id and date.
		if ((cursor != null) && (cursor.moveToFirst())) {
			String combine = "thread_id = " + cursor.getLong(0) + " AND "
					+ "date" + " = " + cursor.getLong(1);
			cursor.close();
			try {
				count = contentResolver.delete(smsUri, combine, null);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		if (count <= 0) {
			try {
				count = contentResolver.delete(smsUri, selection, null);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	public final boolean handleMessage(Message msg) {
		boolean ret = false;

		switch (msg.what) {

		// Expiry of an entry from trackPending. Removal matches the same instance that was posted
		// there.
		case 40:
			synchronized (this) {
				this.pendingMessages.remove(msg.obj);
				ret = true;
			}
		}
		return ret;
	}

	public final synchronized boolean filterMessage(SmsMessage message,
			SmsFilterResult toggle) {
		boolean filtered = false;

		// Null messages and email-gateway messages are never filtered.
		if ((message != null) && (!message.isEmail())) {
			if ((this.filters != null) && (!this.filters.isEmpty())) {
				Iterator<SmsInterceptor> iter = this.filters.iterator();

				// The first interceptor that returns true wins, and later ones are not consulted.
				// Null entries are skipped.
				while ((iter.hasNext()) && (!filtered)) {
					SmsInterceptor filter = iter.next();
					filtered = (filter != null)
							&& (filter.handleSms(this.application, message,
									this, toggle));
				}
			}
		}
		return filtered;
	}

	public final synchronized boolean filterText(String text) {
		boolean filtered = false;

		// Null or empty text is never filtered.
		if ((text != null) && (text.length() != 0)) {
			if ((this.filters != null) && (!this.filters.isEmpty())) {
				Iterator<SmsInterceptor> iter = this.filters.iterator();

				while ((iter.hasNext()) && (!filtered)) {
					SmsInterceptor filter = iter.next();
					filtered = (filter != null)
							&& (filter.handleText(this.application, text));
				}
			}
		}
		return filtered;
	}

	public final synchronized void trackPending(SmsEntry message) {
		this.pendingMessages.offer(message);
		Message msg = this.handler.obtainMessage(40);
		msg.obj = message;
		this.handler.sendMessageDelayed(msg, 30000L);
	}

	public final synchronized boolean addFilter(SmsInterceptor handler) {
		boolean added = false;

		// A handler that is already registered is not added again.
		if ((handler != null) && (this.filters != null)) {
			added = !this.filters.contains(handler);
			if (added) {
				added = this.filters.add(handler);
			}
		}
		if (added) {
			// Collections.sort is stable, so handlers with equal priority keep their insertion
			// order.
			Collections.sort(this.filters, new SmsFilterManager.PriorityComparator());
		}
		return added;
	}

	public final synchronized boolean removeFilter(SmsInterceptor handler) {
		boolean removed = false;

		if ((handler != null) && (this.filters != null)) {
			removed = this.filters.remove(handler);
		}
		if (removed) {
			Collections.sort(this.filters, new SmsFilterManager.PriorityComparator());
		}
		return removed;
	}

	static final class PriorityComparator implements Comparator<Object> {
		PriorityComparator() {
		}

		public final int compare(Object lhs, Object rhs) {
			int ret = 0;
			int leftPriority = ((SmsInterceptor) lhs).getPriority();
			int rightPriority = ((SmsInterceptor) rhs).getPriority();

			if (leftPriority != rightPriority) {
				// Higher priority sorts first: priorities 2 and 5 end up in the order 5, 2.
				ret = leftPriority < rightPriority ? 1 : -1;
			}
			return ret;
		}
	}

	public final class SmsObserver extends ContentObserver {
		private SmsFilterManager owner;

		public SmsObserver(Handler handler) {
			super(handler);
			this.owner = SmsFilterManager.this;
		}

		public final boolean deliverSelfNotifications() {
			return false;
		}

		/**
		 * A change notice does not say which row changed, so every pending entry is retried.
		 */
		public final void onChange(boolean self) {
			owner.deletePendingSms();
		}
	}

	private synchronized void deletePendingSms() {
		Iterator<SmsEntry> iterator = pendingMessages.iterator();
		while(iterator.hasNext()) {
			SmsEntry message = iterator.next();
			if(message != null) {
				String address = message.address;
				
				deleteSms(application, "body=? and address=?", 
							new String[] {
									message.body,
									address
				});
			}
		}
	}
}
