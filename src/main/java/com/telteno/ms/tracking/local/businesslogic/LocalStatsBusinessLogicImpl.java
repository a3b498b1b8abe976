/*
 * Stores a single time mark in private shared preferences and always reports tracking as off.
 * clearExpiredStats reads that mark, takes the current time, and overwrites the mark when it lies
 * in the past. Both methods lock on the instance.
 */
package com.telteno.ms.tracking.local.businesslogic;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteno.ms.engine.MobileSecurityApplication;

import app.core.ClockOffset;

public class LocalStatsBusinessLogicImpl	implements LocalStatsBusinessLogic {
  private final int mode;
  private MobileSecurityApplication application;

  public LocalStatsBusinessLogicImpl(final MobileSecurityApplication application) {
    mode = Context.MODE_PRIVATE;
    this.application = application;
  }

  @Override
  public final synchronized boolean isTrackingEnabled() {
    return false;
  }

  @Override
  public final synchronized void clearExpiredStats() {
    final SharedPreferences prefs = application.getSharedPreferences("xxxxx007", mode);
    // A missing key reads as 0, and the check below leaves 0 untouched.
    final long savedMark = prefs.getLong("c0", 0L);
    final long newMark = savedMark;
    final ClockOffset clock = ClockOffset.getInstance();
    // The ClockOffset value is used as the current time unless it equals -1000, in which case the
    // system clock is read. For example, a mark of 500 against a current time of 1000 is rewritten
    // to -1.
    final long current = clock.offsetMillis == -1000L ? System.currentTimeMillis() : clock.offsetMillis;

    // a stored mark that lies in the past is marked as expired
    if (newMark < current && newMark != 0L) {
      final SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("c0", -1L);
      editor.apply();
    }
  }
}
