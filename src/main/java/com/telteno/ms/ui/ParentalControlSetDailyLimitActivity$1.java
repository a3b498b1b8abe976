package com.telteno.ms.ui;

import android.view.View;

class ParentalControlSetDailyLimitActivity$1
  implements View.OnClickListener
{
  @Override
  public void onClick(View view)
  {
    ParentalControlSetDailyLimitActivity.access$2600();
    ParentalControlSetDailyLimitActivity.access$3000(true);
    // Going to 1 first makes setProgress(0) a real change, so the listener fires.
    if (ParentalControlSetDailyLimitActivity.access$2700().getProgress() == 0)
      ParentalControlSetDailyLimitActivity.access$2700().setProgress(1);
    ParentalControlSetDailyLimitActivity.access$2700().setProgress(0);
  }
}
