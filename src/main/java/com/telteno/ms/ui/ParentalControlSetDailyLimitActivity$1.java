/*
 * Click listener for the daily-limit reset button, which works on the activity's seek bar through
 * its static accessors.
 */
package com.telteno.ms.ui;

import android.view.View;

/**
 * The reset button of the daily-limit screen: moves the slider to the shortest limit.
 */
class ParentalControlSetDailyLimitActivity$1
  implements View.OnClickListener
{
  private final ParentalControlSetDailyLimitActivity activity;

  ParentalControlSetDailyLimitActivity$1(ParentalControlSetDailyLimitActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    ParentalControlSetDailyLimitActivity.access$2600();
    ParentalControlSetDailyLimitActivity.access$3000(true);
    // ProgressBar ignores setProgress with an unchanged value, so stepping to 1 first makes the
    // final 0 fire the seek bar listener, which recomputes the limit and the label.
    if (ParentalControlSetDailyLimitActivity.access$2700(activity).getProgress() == 0)
      ParentalControlSetDailyLimitActivity.access$2700(activity).setProgress(1);
    ParentalControlSetDailyLimitActivity.access$2700(activity).setProgress(0);
  }
}
