/*
 * Shows one list of blocked calls and blocked messages, read from two content providers, newest
 * first and capped at 100 entries. Every refresh goes through handler message 1. This message is
 * sent on each resume and whenever the content observer sees a change under either URI. The
 * observer is registered in onStart and removed in onStop. A local broadcast receiver closes the
 * activity with result 12 when remote settings report changes.
 */
package com.telteno.ms.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackableActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.core.BlockedCallRecorder;
import app.core.LocalBroadcastHelper;
import app.core.SmsLogContract;

public class BlockHistoryActivity extends TrackableActivity
  implements Handler.Callback
{
  /**
   * Column order matches the item constructor: c1 becomes the caller name, c0 the number, c2 the
   * time and c3 the type.
   */
  private static final String[] callProjection = { "c1", "c0", "c2", "c3" };
  /**
   * Messages have no type column; loadMessageLog gives every message type 2.
   */
  private static final String[] messageProjection = { "c1", "c0", "c2" };
  private CallMessageLogContentObserver logObserver = null;
  private final int maxHistorySize = 100;
  private TextView emptyLogView = null;
  private Handler handler = null;
  private ListView listView = null;
  private ContentResolver contentResolver = null;
  private final BroadcastReceiver settingsReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      // Acts only on the remote-settings action and only when its extras say changes happened; a
      // missing bundle counts as no change.
      if ((paramIntent != null) && (paramIntent.getAction().equals("rss.bc_remote_settings_handled")))
      {
        Bundle localBundle = paramIntent.getExtras();
        boolean bool = (localBundle != null) && localBundle.getBoolean("rss.bc_extra_changes_happened", false);
        if (bool)
        {
          BlockHistoryActivity.this.setResult(12);
          BlockHistoryActivity.this.finish();
        }
      }
    }
  };

  private static void loadCallLog(ArrayList<BlockHistoryListItem> paramArrayList, ContentResolver paramContentResolver)
  {
    Cursor localCursor = null;
    try
    {
      // The query may return null or an empty cursor, and in both cases the list is left as it
      // was.
      localCursor = paramContentResolver.query(BlockedCallRecorder.contentUri, callProjection, null, null, "c2 DESC");
      if ((localCursor != null) && (localCursor.moveToFirst()))
      {
        do
        {
          paramArrayList.add(new BlockHistoryListItem(localCursor.getString(0), localCursor.getString(1), localCursor.getLong(2), localCursor.getInt(3)));
        }
        while (localCursor.moveToNext());
      }
    }
    finally
    {
      // The cursor is closed even when reading a row throws.
      if (localCursor != null)
        localCursor.close();
    }
  }

  private static void loadMessageLog(ArrayList<BlockHistoryListItem> paramArrayList, ContentResolver paramContentResolver)
  {
    Cursor localCursor = null;
    try
    {
      localCursor = paramContentResolver.query(SmsLogContract.contentUri, messageProjection, null, null, "c2 DESC");
      if ((localCursor != null) && (localCursor.moveToFirst()))
      {
        do
        {
          paramArrayList.add(new BlockHistoryListItem(localCursor.getString(0), localCursor.getString(1), localCursor.getLong(2), 2));
        }
        while (localCursor.moveToNext());
      }
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
  }

  private synchronized void refreshHistory()
  {
    ArrayList localArrayList = new ArrayList();
    loadCallLog(localArrayList, this.contentResolver);
    loadMessageLog(localArrayList, this.contentResolver);
    if (!localArrayList.isEmpty())
    {
      // Each log comes back sorted on its own, so the merged list is sorted again; calls at 300
      // and 100 plus a message at 200 end up in the order 300, 200, 100.
      Collections.sort(localArrayList, new LogTimeComparator());
      int i = localArrayList.size();
      // Only the newest 100 survive: with 130 entries, indices 100 to 129 are removed.
      if (i > 100)
        localArrayList.subList(100, i).clear();
      // 0 and 8 are View.VISIBLE and View.GONE, so the list replaces the empty-log text.
      this.listView.setVisibility(0);
      this.emptyLogView.setVisibility(8);
      this.listView.setAdapter(new BlockHistoryListAdapter(this, localArrayList));
      return;
    }
    this.listView.setVisibility(8);
    this.emptyLogView.setVisibility(0);
  }

  public boolean handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 1:
      refreshHistory();
      return true;
    default:
      return false;
    }
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.block_history);
    UiHelper.setPortraitIfSmall(this);
    // The handler is created in onCreate and uses that thread's looper, so observer changes and
    // resume requests all refresh on that thread.
    this.handler = new Handler(this);
    this.logObserver = new CallMessageLogContentObserver(this.handler);
    this.contentResolver = getContentResolver();
    this.listView = ((ListView)findViewById(R.id.blockHistoryListView));
    this.emptyLogView = ((TextView)findViewById(R.id.emptyLogTextView));
  }

  protected void onResume()
  {
    super.onResume();
    this.handler.sendEmptyMessage(1);
    MobileSecurityApplication localMobileSecurityApplication = MobileSecurityApplication.getInstance();
    IntentFilter localIntentFilter = new IntentFilter("rss.bc_remote_settings_handled");
    LocalBroadcastHelper.getInstance(localMobileSecurityApplication).registerReceiver(this.settingsReceiver, localIntentFilter);
  }

  protected void onStart()
  {
    super.onStart();
    // Descendant URIs are watched too, so changes to single rows also trigger a refresh.
    this.contentResolver.registerContentObserver(BlockedCallRecorder.contentUri, true, this.logObserver);
    this.contentResolver.registerContentObserver(SmsLogContract.contentUri, true, this.logObserver);
  }

  protected void onStop()
  {
    // One call removes the observer from both URIs, because the same observer was registered for
    // each.
    this.contentResolver.unregisterContentObserver(this.logObserver);
    LocalBroadcastHelper.getInstance(MobileSecurityApplication.getInstance()).unregisterReceiver(this.settingsReceiver);
    super.onStop();
  }

  private class CallMessageLogContentObserver extends ContentObserver
  {
    private BlockHistoryActivity activity;

    public CallMessageLogContentObserver(Handler paramHandler)
    {
      super(paramHandler);
      this.activity = BlockHistoryActivity.this;
    }

    /**
     * onChange only posts message 1, leaving the reload to handleMessage.
     */
    public void onChange(boolean paramBoolean)
    {
      this.activity.handler.sendEmptyMessage(1);
    }
  }

  private static class LogTimeComparator
    implements Comparator
  {
    public int compare(Object paramObject1, Object paramObject2)
    {
      BlockHistoryListItem localBlockHistoryListItem1 = (BlockHistoryListItem)paramObject1;
      BlockHistoryListItem localBlockHistoryListItem2 = (BlockHistoryListItem)paramObject2;
      // Gives a descending order: the item with the later time sorts first, and equal times
      // compare as 0.
      if (localBlockHistoryListItem1.timeMillis == localBlockHistoryListItem2.timeMillis)
        return 0;
      if (localBlockHistoryListItem1.timeMillis < localBlockHistoryListItem2.timeMillis)
        return 1;
      return -1;
    }
  }
}
