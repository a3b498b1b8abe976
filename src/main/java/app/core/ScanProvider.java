package app.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

/**
 * Read-only provider over the job database; delete, insert and update always throw.
 */
public class ScanProvider extends ContentProvider
{
	private static final UriMatcher uriMatcher;
	private static JobDatabase database;
	/**
	 * Columns are table-qualified where both joined tables have an _id column; an unqualified _id
	 * would be ambiguous.
	 */
	private static String[] projection = {
            "t3._id", "cad1", "cad2", "cad3", "cad4", "cad5", "cad6", 
            "cad7", "cad8", "cad9", "cad10", "cad11", "cad12", "c4", 
            "c5", "c7"
	};
	private static Uri jobsUri;
	private static Uri applicationDataUri;
	private static Uri infectionsUri;
	private final String tag = "ScanContentProvider";

	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new IllegalAccessError("Delete is not allowed");
	}

	public String getType(Uri uri)
	{
		return null;
	}

	public Uri insert(Uri uri, ContentValues values)
	{
		throw new IllegalAccessError("Insert is not allowed.");
	}

	public boolean onCreate()
	{
		boolean ret = false;

		String authority = getContext().getPackageName()
				+ ".ScanContentProvider";

		String path1 = "/jobs".replace("/", "");

		String path2 = "/infections".replace("/", "");

		String path3 = "/applicationdata".replace("/", "");

		// Codes 1/2 are jobs and one job, 3/4 infections with c6 = 0 and one of them, 5/6 all-time
		// infections and one of them, 7/8 application data and one row. "#" matches only numeric
		// segments, so the ids later put into WHERE are digits.
		uriMatcher.addURI(authority, path1, 1);

		uriMatcher.addURI(authority, path1 + "/#", 2);

		uriMatcher.addURI(authority, path2, 3);

		uriMatcher.addURI(authority, path2 + "/#", 4);

		uriMatcher.addURI(authority, path2 + "/alltime", 5);

		uriMatcher.addURI(authority, path2 + "/alltime/#", 6);

		uriMatcher.addURI(authority, path3, 7);

		uriMatcher.addURI(authority, path3 + "/#", 8);

		database = JobDatabase.getInstance(getContext());
		if (database != null)
		{
			// Each creation of the provider empties the database, so its data does not outlast the
			// process.
			database.clearAll();

			ret = true;
		}
		return ret;
	}

	protected static Uri getJobsUri(Context packageName)
	{
		// Cached on the first call; later calls return that URI whatever Context is passed.
		if (jobsUri == null)
		{
			jobsUri = Uri.parse("content://" + packageName.getPackageName()
					+ ".ScanContentProvider" + "/jobs");
		}
		return jobsUri;
	}

	protected static Uri getInfectionsUri(Context packageName)
	{
		if (infectionsUri == null)
		{
			infectionsUri = Uri.parse("content://" + packageName.getPackageName()
					+ ".ScanContentProvider" + "/infections");
		}
		return infectionsUri;
	}

	protected static Uri getApplicationDataUri(Context packageName)
	{
		if (applicationDataUri == null)
		{
			applicationDataUri = Uri.parse("content://" + packageName.getPackageName()
					+ ".ScanContentProvider" + "/applicationdata");
		}
		return applicationDataUri;
	}

	public Cursor query(Uri uri, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder)
	{
		StringBuilder table = new StringBuilder("t1");
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri))
		{
			case 1:
				qb.setProjectionMap(null);
				break;

			case 2:
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
				break;

			// Falls through to 5: the same table t2, plus the c6 = 0 filter.
			case 3:
				qb.appendWhere("c6 = 0");

			case 5:
				table = new StringBuilder("t2");
				qb.setProjectionMap(null);
				break;

			case 4:
				// Falls through to 6, which completes the clause: ".../infections/7" gives "c6 = 0
				// AND _id = 7".
				qb.appendWhere("c6 = 0 AND ");

			case 6:
				table = new StringBuilder("t2");
				List<String> segments = uri.getPathSegments();
				qb.appendWhere("_id = " + segments.get(segments.size() - 1));
				break;

			// Falls through to 7 for the join, the default projection and the default sort.
			case 8:
				qb.appendWhere("t3._id = " + uri.getPathSegments().get(1));

			case 7:
				if (projectionIn == null)
				{
					projectionIn = projection;
				}
				if (sortOrder == null)
				{
					sortOrder = "t3._id";
				}
				table = new StringBuilder(
						"t3 LEFT OUTER JOIN t2 ON ( t3.cad4 = t2._id)");
				break;

			default:
				throw new IllegalArgumentException("Invalid URI " + uri);
		}
		qb.setTables(table.toString());
		Cursor cursor = database.queryTable(qb, projectionIn, selection,
				selectionArgs, sortOrder);

		if ((cursor != null) && (getContext() != null))
		{
			// Lets observers registered on this URI be told when the data changes.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new IllegalAccessError("Update is not allowed.");
	}

	static
	{
		uriMatcher = new UriMatcher(-1);
	}
}
