package app.core;

import android.database.Cursor;

/**
 * Represents the SMS filter defined to check an SMS received against its content 
 * and databases' content.
 *
 */
public interface SmsFilter {

	/**
	 * Checks whether the specified strings are present in either
	 * the cursor or log tables.
	 * 
	 * @param pattern values read from cursor.
	 * @return <code>true</code> if values are present in the database, <code>false</code> otherwise.
	 */
	public boolean acceptAny(String ... pattern);
	
	/**
	 * Checks whether the specified sms pattern exists in the cursor or 
	 * log tables.
	 * 
	 * @param pattern - sms pattern.
	 * @param isUrlFilterEnabled - url filter enabled/disabled.
	 * @return <code>true</code> if the string is present in the database, <code>false</code> otherwise.
	 */
	public boolean accept(Cursor pattern, boolean isUrlFilterEnabled);
}
