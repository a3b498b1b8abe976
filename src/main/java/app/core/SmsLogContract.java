package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * SMS log contract.
 *
 */
public final class SmsLogContract implements BaseColumns {
	
	/**
	 * Content URI of the SMS log.
	 */
	public static final Uri contentUri = Uri
			.parse("content://com.telteno.ms.kpn.zm.antispam.antispamprovider/sms_log");

	/**
	 * Shared helper instance.
	 */
	public static final SmsLogHelper helper = new SmsLogHelper();

	/**
	 * Inserts new record to SMS log.
	 * 
	 * @param context the context used to reach the content resolver
	 * @param values the values whose "c0" and "c1" columns are copied
	 */
	public static final void insertLog(Context context, ContentValues values) {
		final ContentResolver contentResolver = context.getContentResolver();
		// Only c0 and c1 are copied from the caller; any other keys are dropped.
		final ContentValues valuesToInsert = new ContentValues();
		valuesToInsert.put("c0", values.getAsString("c0"));
		valuesToInsert.put("c1", values.getAsString("c1"));
		// c2 is always the insert time in epoch milliseconds, so any c2 the caller supplied is
		// replaced.
		valuesToInsert.put("c2", System.currentTimeMillis());
	
		// The URI of the inserted row is not returned.
		contentResolver.insert(contentUri, valuesToInsert);
	}


}
