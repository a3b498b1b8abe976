/*
 * Holds one blocked call or message: caller name and number, time in milliseconds, and a type that
 * the adapter maps to an icon.
 */
package com.telteno.ms.ui;

public final class BlockHistoryListItem
{
  int callType = 0;
  String callerName = null;
  String callerNumber = null;
  long timeMillis = 0L;

  public BlockHistoryListItem(String paramString1, String paramString2, long paramLong, int paramInt)
  {
    this.callerName = paramString1;
    this.callerNumber = paramString2;
    this.timeMillis = paramLong;
    this.callType = paramInt;
  }
}
