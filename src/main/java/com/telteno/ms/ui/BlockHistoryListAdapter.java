/*
 * Binds the merged block-history entries to list rows. Each row shows the caller name and number,
 * the time, and an icon chosen from the entry type. Today's entries show the hour and minute,
 * older ones a short date. The ViewHolder looks up each child view the first time it is needed and
 * then keeps it.
 */
package com.telteno.ms.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class BlockHistoryListAdapter extends BaseAdapter
{
  private BlockHistoryActivity activity = null;
  private ArrayList<BlockHistoryListItem> items = null;

  public BlockHistoryListAdapter(BlockHistoryActivity paramBlockHistoryActivity, ArrayList paramArrayList)
  {
    this.activity = paramBlockHistoryActivity;
    this.items = paramArrayList;
  }

  public final int getCount()
  {
    // With no list the adapter reports zero rows, which isEmpty also relies on.
    if (this.items != null)
      return this.items.size();
    return 0;
  }

  public final Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  public final long getItemId(int paramInt)
  {
    // The row position is used as the id.
    return paramInt;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ViewHolder localObject;
    if (paramView == null)
    {
      paramView = ((LayoutInflater)this.activity.getSystemService("layout_inflater")).inflate(R.layout.block_history_list_item, paramViewGroup, false);
      localObject = new ViewHolder(paramView);
      paramView.setTag(localObject);
    }
    else
    {
      localObject = (ViewHolder)paramView.getTag();
    }
    // An out-of-range position gets the row back unchanged, so a recycled row would keep its
    // earlier contents.
    if ((paramInt >= 0) && (paramInt < this.items.size()))
    {
      BlockHistoryListItem localBlockHistoryListItem = this.items.get(paramInt);
      String str1 = localBlockHistoryListItem.callerName;
      String str2 = localBlockHistoryListItem.callerNumber;
      long l = localBlockHistoryListItem.timeMillis;
      Date localDate = new Date(l);
      // If CallLogFragment.isToday accepts the date, it is shown as 24-hour time without a leading
      // zero, e.g. 9:05; otherwise DateFormat.SHORT (3) gives a short date in the default locale.
      String str3 = CallLogFragment.isToday(localDate) ? new SimpleDateFormat("H:mm", Locale.getDefault()).format(localDate)
          : DateFormat.getDateInstance(3).format(localDate);
      int j;
      // Type 0 (outgoing call) gets the outgoing-call icon, 1 the incoming-call icon and 2 the
      // message icon. Any other type hides the icon.
      switch (localBlockHistoryListItem.callType)
      {
      case 0:
        j = R.drawable.icon_cb_block_outgoing_call;
        break;
      case 1:
        j = R.drawable.icon_cb_block_incoming_call;
        break;
      case 2:
        j = R.drawable.icon_cb_block_incoming_message;
        break;
      default:
        j = -1;
        break;
      }
      // When name and number match, including both null, the number goes in the name slot and the
      // number view becomes INVISIBLE (4), which keeps its space in the layout.
      if (TextUtils.equals(str1, str2))
      {
        if (localObject.callerNameView == null)
          localObject.callerNameView = (TextView)localObject.itemView.findViewById(R.id.LIST_ITEM_CALLER_NAME);
        localObject.callerNameView.setText(str2);
        if (localObject.callerNumberView == null)
          localObject.callerNumberView = (TextView)localObject.itemView.findViewById(R.id.LIST_ITEM_CALLER_NUMBER);
        localObject.callerNumberView.setVisibility(4);
      }
      else
      {
        if (localObject.callerNameView == null)
          localObject.callerNameView = (TextView)localObject.itemView.findViewById(R.id.LIST_ITEM_CALLER_NAME);
        localObject.callerNameView.setText(str1);
        if (localObject.callerNumberView == null)
          localObject.callerNumberView = (TextView)localObject.itemView.findViewById(R.id.LIST_ITEM_CALLER_NUMBER);
        localObject.callerNumberView.setText(str2);
        if (localObject.callerNumberView == null)
          localObject.callerNumberView = (TextView)localObject.itemView.findViewById(R.id.LIST_ITEM_CALLER_NUMBER);
        // A recycled row may have had its number hidden, so visibility is set back to VISIBLE
        // every time.
        localObject.callerNumberView.setVisibility(0);
      }
      if (localObject.calledTimeView == null)
        localObject.calledTimeView = (TextView)localObject.itemView.findViewById(R.id.LIST_ITEM_CALLED_TIME);
      localObject.calledTimeView.setText(str3);
      // -1 marks an unknown type; the icon is then hidden but keeps its space in the layout.
      if (j != -1)
      {
        if (localObject.directionIconView == null)
          localObject.directionIconView = (ImageView)localObject.itemView.findViewById(R.id.LIST_ITEM_CALL_DIRECTION_ICON);
        localObject.directionIconView.setImageResource(j);
        if (localObject.directionIconView == null)
          localObject.directionIconView = (ImageView)localObject.itemView.findViewById(R.id.LIST_ITEM_CALL_DIRECTION_ICON);
        localObject.directionIconView.setVisibility(0);
      }
      else
      {
        if (localObject.directionIconView == null)
          localObject.directionIconView = (ImageView)localObject.itemView.findViewById(R.id.LIST_ITEM_CALL_DIRECTION_ICON);
        localObject.directionIconView.setVisibility(4);
      }
    }
    return paramView;
  }

  public final boolean isEmpty()
  {
    return getCount() == 0;
  }

  private class ViewHolder
  {
    TextView callerNameView;
    TextView callerNumberView;
    TextView calledTimeView;
    ImageView directionIconView;
    final View itemView;

    public ViewHolder(View paramView)
    {
      this.itemView = paramView;
    }
  }
}
