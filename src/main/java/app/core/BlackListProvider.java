/*
 * Stores blocked phone numbers in the encrypted "black_list_settings" table, and refuses emergency
 * numbers and numbers that ContactDatabase already reports as blocked. A single insert runs these
 * checks, throws a constraint exception with a localized message when one fails, and otherwise
 * goes through SecureTableProvider. bulkInsert instead writes the rows itself in one transaction,
 * encrypting the number and name columns, and skips rejected rows without throwing. Each
 * successful change reloads ContactDatabase and notifies observers of the URI. The constructor
 * also posts an InitTask, which reloads ContactDatabase on the handler of the thread that created
 * the provider.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;

import com.telteno.ms.cryptography.DataEncryptor;

import java.util.HashSet;

final class BlackListProvider extends SecureTableProvider
{

    BlackListProvider(Context context, AntiSpamDatabaseHelper antispamdatabasehelper)
    {
        super(context, antispamdatabasehelper, "black_list_settings", ContactDatabase.Columns.contentUri, 0, ContactDatabase.Columns.defaultColumns);
        (new Handler()).post(new InitTask(this));
    }

    // True when a blocking entry (c2 missing or 1) names a number that is already blocked
    private static boolean isBlockedNumber(ContentValues contentvalues)
    {
        // Entries with c2 present and not equal to 1 pass even when the number is listed, so c2=0
        // for a blocked number returns false.
        return contentvalues != null && contentvalues.containsKey("c0") && (!contentvalues.containsKey("c2") || contentvalues.getAsInteger("c2").intValue() == 1) && ContactDatabase.isBlocked(contentvalues.getAsString("c0"));
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues acontentvalues[])
    {
        new StringBuilder("bulkinsert URI=").append(uri);
        int i = 0;
        SQLiteDatabase sqlitedatabase = null;
        SQLiteStatement sqlitestatement = null;
        try
        {
            sqlitedatabase = dbHelper.getWritableDatabase();
            // Builds the column list "(c0,c1,c2,c3,c4)"; its order must match the five
            // placeholders and bind indexes 1 to 5 below.
            String s = String.format("(%s,%s,%s,%s,%s)", new Object[] {
                "c0", "c1", "c2", "c3", "c4"
            });
            DataEncryptor dataencryptor = getEncryptor();
            // All rows commit together: endTransaction in finally rolls everything back unless
            // setTransactionSuccessful was reached.
            sqlitedatabase.beginTransaction();
            sqlitestatement = sqlitedatabase.compileStatement((new StringBuilder("insert into black_list_settings")).append(s).append(" values (?,?,?,?,?)").toString());
            // Holds the plain (unencrypted) numbers inserted so far in this batch; each new row is
            // compared against every entry with PhoneNumberUtils.compare, so differently formatted
            // forms of one number count as duplicates.
            HashSet<String> hashset = new HashSet<String>();
            for(ContentValues contentvalues : acontentvalues)
            {
                String s1 = contentvalues.getAsString("c0");
                // Emergency numbers are dropped silently here, while insert throws for them.
                if(PhoneNumberUtils.isEmergencyNumber(s1))
                    continue;
                // Skip numbers already inserted in this batch
                for(String s3 : hashset)
                {
                    if(PhoneNumberUtils.compare(s1, s3))
                    {
                        s1 = null;
                        break;
                    }
                }
                // Numbers that are already blocked are also skipped silently rather than rejected.
                if(s1 != null && !isBlockedNumber(contentvalues))
                {
                    sqlitestatement.bindString(1, dataencryptor.encrypt(s1));
                    String s2 = dataencryptor.encrypt(contentvalues.getAsString("c1"));
                    // When encryption yields null, column 2 is stored as SQL NULL.
                    if(s2 == null)
                        sqlitestatement.bindNull(2);
                    else
                        sqlitestatement.bindString(2, s2);
                    // Each row must carry c2, c3 and c4; getAsInteger returns null for a missing
                    // key and the unboxing then throws, which the SQLiteException handler does not
                    // catch.
                    sqlitestatement.bindLong(3, contentvalues.getAsInteger("c2").intValue());
                    sqlitestatement.bindLong(4, contentvalues.getAsInteger("c3").intValue());
                    sqlitestatement.bindLong(5, contentvalues.getAsInteger("c4").intValue());
                    try
                    {
                        // Only rows whose insert returns a row id are counted and remembered for
                        // the duplicate check; a constraint violation skips just that row and the
                        // transaction continues.
                        if(sqlitestatement.executeInsert() != -1L)
                        {
                            i++;
                            hashset.add(s1);
                        }
                    }
                    catch(SQLiteConstraintException sqliteconstraintexception) { }
                }
            }
            sqlitedatabase.setTransactionSuccessful();
        }
        catch(SQLiteException sqliteexception)
        {
            // Any other SQLite error resets the count, and since the transaction was not marked
            // successful every row rolls back and no reload or notification happens.
            i = 0;
        }
        finally
        {
            if(sqlitestatement != null)
                sqlitestatement.close();
            if(sqlitedatabase != null)
                sqlitedatabase.endTransaction();
        }
        // Reload and notify only when at least one row was inserted.
        if(i > 0)
        {
            ContactDatabase.reload(this);
            context.getContentResolver().notifyChange(uri, null);
        }
        return i;
    }

    @Override
    protected final void notifyChanged(int i, Uri uri)
    {
        // Same follow-up as bulkInsert: a positive change count reloads the blocked-number cache
        // and notifies observers.
        if(i > 0)
        {
            ContactDatabase.reload(this);
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    final Uri insert(Uri uri, ContentValues contentvalues)
    {
        new StringBuilder("insert URI=").append(uri);
        // Null values skip both checks and go straight to the base insert.
        if(contentvalues != null)
        {
            // The already-blocked check runs before the emergency check, so an emergency number
            // that is already blocked reports the duplicate message.
            if(isBlockedNumber(contentvalues))
                throw new SQLiteConstraintException(context.getString(com.telteno.ms.telteno_pc.R.string.BLOCK_NUMBER_ALREADY_EXISTS));
            if(PhoneNumberUtils.isEmergencyNumber(contentvalues.getAsString("c0")))
                throw new SQLiteConstraintException(context.getString(com.telteno.ms.telteno_pc.R.string.EMERGENCY_NUMBER_NOT_ALLOWED));
        }
        return super.insert(uri, contentvalues);
    }
}
