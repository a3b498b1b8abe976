/*
 * Runs query, insert, update and delete against one SQLite table behind a content-provider URI,
 * passing values and selection arguments of the listed columns through a DataEncryptor. A URI with
 * one path segment addresses the whole table; two segments address one row by _id. The encryptor
 * is created lazily on first use and then reused by every operation. Inserts can trim the oldest
 * rows to keep at most maxRows. Writes that change rows notify the content resolver for the URI.
 */
package app.core;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.telteno.ms.cryptography.DataEncryptor;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;

/*
 *	Table access for a content provider, with encryption of selected columns.
 */
public class SecureTableProvider {
    // /table
    private int singleSegmentCode = 1;
    // /table/id
    private int idSegmentCode = 2;
    private int defaultCode = 1;

    private String tableName;
    private Uri baseUri;
    private int maxRows;
    /**
     * Column names handed to SqliteTableUtils for encrypting values and where arguments.
     */
    private HashSet encryptedColumns;
    private DataEncryptor encryptor;
    protected Context context;
    protected AntiSpamDatabaseHelper dbHelper;


	/*
	 *	Constructor.
	 *
	 *	Leave 'maxRows' parameter <= 0 if you don't want automatic delete of oldest entries when you insert new value that exceeds the limit.
	 */
    SecureTableProvider(Context context, AntiSpamDatabaseHelper anti, String providerType, Uri baseUri, int maxRows, HashSet encryptedColumns) {
        this.context = context;
        this.dbHelper = anti;
        this.tableName = providerType;
        this.baseUri = baseUri;
        this.maxRows = maxRows;
        this.encryptedColumns = encryptedColumns;
    }

	/*
	 *	IMPLEMENTATION BELOW
	 */

    final MatrixCursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	new StringBuilder("query URI=").append(uri).toString();

    	// Selection arguments go through encryptWhereArgs only when both the selection and its
    	// arguments are given.
    	if( selection != null && selectionArgs != null ) {
        	if( encryptor == null )
        		encryptor = new DataEncryptor(context);

    		selectionArgs = SqliteTableUtils.encryptWhereArgs(encryptor, encryptedColumns, selection, selectionArgs);
    	}

        // Throws IllegalArgumentException for URIs with other than one or two path segments.
        StringBuffer buf = buildSelection(uri, selection);

    	SQLiteDatabase db = dbHelper.getReadableDatabase();

        if( encryptor == null )
        	encryptor = new DataEncryptor(context);

        SqliteTableUtils.QueryArgs query_args = new SqliteTableUtils.QueryArgs(db, tableName, encryptor);
        query_args.encryptedColumns = encryptedColumns;
        query_args.projection = projection;
        // An empty built selection is passed as null, which selects every row.
        query_args.selection = buf.length() > 0? buf.toString() : null;
        query_args.selectionArgs = selectionArgs;
        query_args.sortOrder = sortOrder;

		MatrixCursor cursor = SqliteTableUtils.query(query_args);


        // Lets observers of this URI be told when notifyChanged later fires for it.
        if( cursor != null )
        	cursor.setNotificationUri(context.getContentResolver(), uri);

    	return cursor;
    }

    
    /**
     * Requires non-null values and a URI with exactly one path segment, otherwise
     * IllegalArgumentException. insertOrThrow throws on an SQL failure; the returned URI is
     * baseUri with the new row id appended.
     */
    Uri insert(Uri uri, ContentValues initialValues) {
    	new StringBuilder("insert URI=").append(uri).toString();

        if (initialValues == null) {
            throw new IllegalArgumentException("Initial values is null!");
        }

        int count = uri.getPathSegments().size();
    	if (count != 1) {
            throw new IllegalArgumentException("invalid uri for insert");
    	}

        if( encryptor == null )
        	encryptor = new DataEncryptor(context);

        initialValues = SqliteTableUtils.encryptValues(encryptor, initialValues, encryptedColumns);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insertOrThrow(tableName, null, initialValues);

        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(baseUri, rowId);
            notifyChanged(1, rowUri);

            //
            // if maxRows enabled: delete oldest items
            // 
            if( maxRows > 0 ) {
            	Cursor cursor = null;

            	try {
            		// Example with maxRows 3 and ids 1 to 5: the newest 4 rows (5, 4, 3, 2) come
            		// back. The count of 4 exceeds 3, so the last id, 2, is taken and ids up to 2
            		// are deleted, leaving 3, 4 and 5. This relies on newer rows having larger _id
            		// values.
            		if( (cursor = db.query(tableName, null, null, null, null, null, "_id DESC", Integer.toString(maxRows+1))) != null ) {
            			int id_to = -1;

            			if( cursor.getCount() > maxRows ) {

                			cursor.getCount();

            				if( cursor.moveToLast() ) {
            					id_to = cursor.getInt(cursor.getColumnIndex("_id"));
            				}
            			}

            			// Closed and nulled before the delete, so the finally block does not close
            			// it twice.
            			cursor.close();
            			cursor = null;

            			if( id_to != -1 ) {
            				db.delete(tableName, "_id" + "<=" + id_to, null);
            			}
            		}
            	}
            	finally {
            		if( cursor != null ) {
            			cursor.close();
            		}
            	}
            }

            return rowUri;
        } else {
        	new StringBuilder("Failed to insert row into ").append(uri).toString();
        	return null;
        }
    }


    int bulkInsert(Uri uri, ContentValues[] values) {
   		return 0;
    }


    /**
     * Returns the number of deleted rows. The change notification is sent only when that number is
     * positive.
     */
    int delete2(Uri uri, String selection, String[] selectionArgs) {

    	if( selection != null && selectionArgs != null ) {
        	if( encryptor == null )
        		encryptor = new DataEncryptor(context);

    		selectionArgs = SqliteTableUtils.encryptWhereArgs(encryptor, encryptedColumns, selection, selectionArgs);
    	}

        StringBuffer buf = buildSelection(uri, selection);

    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	
        int rc = db.delete(tableName, buf.length() > 0? buf.toString() : null, selectionArgs);
        notifyChanged(rc, uri);
        
        return rc;
    }
    

    /**
     * Values and selection arguments are encrypted separately, each against the same
     * encrypted-column set, before the update runs.
     */
    final int update2(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	new StringBuilder("update URI=").append(uri).toString();

    	if (encryptor == null)
    		encryptor = new DataEncryptor(context);

    	values = SqliteTableUtils.encryptValues(encryptor, values, encryptedColumns);

    	// Replace selectionArgs with encrypted content
    	if( selection != null && selectionArgs != null ) {
        	if( encryptor == null )
        		encryptor = new DataEncryptor(context);

    		selectionArgs = SqliteTableUtils.encryptWhereArgs(encryptor, encryptedColumns, selection, selectionArgs);
    	}

        StringBuffer buf = buildSelection(uri, selection);

    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rc = db.update(tableName, values, buf.length() > 0? buf.toString() : null, selectionArgs);
        notifyChanged(rc, uri);

        return rc;
    }

    /**
     * Only a positive row count notifies, so operations that changed nothing wake no observers.
     */
    protected void notifyChanged(int rc, Uri uri) {
        if (rc > 0) {
            context.getContentResolver().notifyChange(uri, null);
         }
    }
 

	/*
	 *	HELPERS
	 */
    
    protected int getSegmentCount(Uri uri) {
        // Accepts only one segment (table) or two (table and id).
        int count = uri.getPathSegments().size();
        if ( count != 2 && count != 1) {
            throw new IllegalArgumentException("invalid uri");
        }
        
        return count;
    }

    /**
     * Gives subclasses the same lazily created encryptor that the operations here use.
     */
    protected final DataEncryptor getEncryptor() {
        if( encryptor == null )
        	encryptor = new DataEncryptor(context);

        return encryptor;
    }

    /**
     * Example: for .../table/7 with selection "c2=?", the result is "_id = '7' AND c2=?".
     * sqlEscapeString quotes the id segment, so it cannot end the string literal.
     */
    private StringBuffer buildSelection(Uri uri, String selection) {
        StringBuffer buf = new StringBuffer();
        switch (getSegmentCount(uri)) {
	        case 1:
	        	// use selection (if any) as is
	            if (!TextUtils.isEmpty(selection)) {
                    buf.append(selection);
	            }
	            break;
	        case 2:
	            buf.append("_id" + " = ").append(DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
	            if (!TextUtils.isEmpty(selection)) {
	                buf.append(" AND ").append(selection);
	            }
	            break;
			default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        return buf;
    }

    /**
     * Leaves context, dbHelper and tableName null, so none of the table operations can run on such
     * an instance.
     */
    public SecureTableProvider() {}

    /*
     *	Builds the user agent string from the package name and version.
     */
    public static String getUserAgent(Context appContext) {
        // Example: package pkg.name, versionName "2.0 beta", Android release 13 gives
        // "light-orsp/1.1.212202 (Standard) pkg.name/2.0_beta Android/13". If the package is not
        // found, the version part is "na".
        String packageName = appContext.getPackageName();
        String version = "na";
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
            version = new String(packageInfo.versionName.getBytes("ISO-8859-1")).replace(" ", "_");
        } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException e) {}
        return String.format("%s/%s (%s) %s/%s Android/%s", "light-orsp", "1.1.212202", "Standard", packageName, version,
                Build.VERSION.RELEASE);
    }

}
