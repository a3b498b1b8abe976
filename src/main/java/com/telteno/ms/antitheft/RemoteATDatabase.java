package com.telteno.ms.antitheft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The remote anti-theft requests that are not done yet. They are kept on disk so that a command
 * received before a restart is resumed by the CHECK start of RemoteATService.
 */
public final class RemoteATDatabase extends SQLiteOpenHelper {
  private static final String TABLE = "requests";
  private static RemoteATDatabase instance;

  public interface RequestDBListener {
    void onRequestUpdated(long id);
  }

  /** A stored request. */
  static final class Request {
    final long id;
    final int type;
    final String adminId;
    final String replyTo;
    final String extra;

    Request(long id, int type, String adminId, String replyTo, String extra) {
      this.id = id;
      this.type = type;
      this.adminId = adminId;
      this.replyTo = replyTo;
      this.extra = extra;
    }
  }

  private RequestDBListener listener;

  private RemoteATDatabase(Context context) {
    super(context, "remote_at.db", null, 1);
  }

  public static synchronized RemoteATDatabase getInstance() {
    if (instance == null) {
      instance = new RemoteATDatabase(MobileSecurityApplication.getInstance());
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, "
        + "admin_id TEXT, reply_to TEXT, extra TEXT, created INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    onCreate(db);
  }

  public synchronized void setListener(RequestDBListener listener) {
    this.listener = listener;
  }

  /** Stores a request; -1 when it could not be written. */
  public long insertRequest(int type, String adminId, String replyTo, String extra) {
    ContentValues values = new ContentValues();
    values.put("type", type);
    values.put("admin_id", adminId);
    values.put("reply_to", replyTo);
    values.put("extra", extra);
    values.put("created", System.currentTimeMillis());
    synchronized (this) {
      return getWritableDatabase().insert(TABLE, null, values);
    }
  }

  public synchronized int getPendingCount() {
    Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
    try {
      return c.moveToFirst() ? c.getInt(0) : 0;
    } finally {
      c.close();
    }
  }

  public synchronized Collection<Long> getPendingIds() {
    ArrayList<Long> ids = new ArrayList<Long>();
    Cursor c = getReadableDatabase().query(TABLE, new String[] {"_id"}, null, null, null, null, "_id");
    try {
      while (c.moveToNext()) {
        ids.add(c.getLong(0));
      }
    } finally {
      c.close();
    }
    return ids;
  }

  synchronized Request getRequest(long id) {
    Cursor c = getReadableDatabase().query(TABLE, new String[] {"type", "admin_id", "reply_to", "extra"},
        "_id = ?", new String[] {Long.toString(id)}, null, null, null);
    try {
      if (!c.moveToFirst()) {
        return null;
      }
      return new Request(id, c.getInt(0), c.getString(1), c.getString(2), c.getString(3));
    } finally {
      c.close();
    }
  }

  synchronized boolean isPending(long id) {
    return getRequest(id) != null;
  }

  /** Drops a request and tells the listener. */
  public void removeRequest(long id) {
    RequestDBListener l;
    synchronized (this) {
      getWritableDatabase().delete(TABLE, "_id = ?", new String[] {Long.toString(id)});
      l = listener;
    }
    if (l != null) {
      l.onRequestUpdated(id);
    }
  }
}
