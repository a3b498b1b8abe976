/*
 * Lets the user pick one daily usage limit from fixed steps on a seek bar and saves it for every
 * day of the week. onCreate maps the stored limit to a step. Each slider change recomputes
 * limitMillis and posts message 325, which handleMessage turns into a label refresh. The previous
 * button returns to the app list in time-limit mode, OK finishes with RESULT_OK, and onPause
 * writes the current limit through the usage tracker however the screen is left.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackableActivity;

import java.text.DecimalFormat;

import app.core.AppAccessManager;
import app.core.FeatureSettings;
import app.core.UsageSchedule;

public class ParentalControlSetDailyLimitActivity extends TrackableActivity
  implements View.OnClickListener, Handler.Callback
{
  /**
   * Step values in hours; the seek bar progress is the index, so its max of 13 matches the last
   * entry.
   */
  private static final double[] dailyLimitHours = { 0.5D, 1.0D, 1.5D, 2.0D, 2.5D, 3.0D, 3.5D, 4.0D, 5.0D, 6.0D, 7.0D, 8.0D, 12.0D, 16.0D };
  /**
   * Current limit in milliseconds, always taken from a step; for example, index 2 gives 1.5 h,
   * which is 5,400,000 ms.
   */
  private int limitMillis;
  private AppAccessManager settings;
  private TextView sliderLabel;
  private Handler handler;
  SeekBar seekBar;
  private boolean dismissed = false;

  static boolean access$2600()
  {
    return false;
  }

  static SeekBar access$2700(ParentalControlSetDailyLimitActivity activity)
  {
    return activity.seekBar;
  }

  static void access$2900(ParentalControlSetDailyLimitActivity activity, int index)
  {
    activity.limitMillis = (int)(dailyLimitHours[index] * 60.0D * 60.0D * 1000.0D);
  }

  static boolean access$3000(boolean value)
  {
    return value;
  }

  // Index of the smallest slider step that covers the given limit
  private static int indexForMillis(int millis)
  {
    double hours = millis / 60.0D / 60.0D / 1000.0D;
    for (int i = 0; i < dailyLimitHours.length; i++)
    {
      if (hours <= dailyLimitHours[i])
        return i;
    }
    // A limit above 16 h falls to the last step; the 24 h default (86,400,000 ms) therefore shows
    // as 16 h. A limit of 45 min (0.75 h) maps to index 1, which is 1 h.
    return 13;
  }

  private void updateSliderLabel()
  {
    double hours = this.limitMillis / 60.0D / 60.0D / 1000.0D;
    // Prints whole hours without a decimal and at most one fraction digit, so 2.0 prints as "2"
    // and 1.5 as "1.5".
    DecimalFormat format = new DecimalFormat("0");
    format.setMaximumFractionDigits(1);
    String text = getString(R.string.TIME_LIMIT_SLIDER, new Object[] { format.format(hours) });
    this.sliderLabel.setText(text);
  }

  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.previousButton)
    {
      Intent intent = new Intent(this, ParentalControlApplicationListActivity.class);
      intent.putExtra("extra_is_set_time_limits_mode", true);
      intent.addFlags(33554432);
      startActivity(intent);
      finish();
      return;
    }
    if (view.getId() == R.id.okButton)
    {
      setResult(-1);
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.settings = FeatureSettings.getInstance().getAppControlHelper();
    setContentView(R.layout.parental_control_set_daily_limit);
    UiHelper.setPortraitIfSmall(this);
    this.handler = new Handler(this);
    findViewById(R.id.previousButton).setOnClickListener(this);
    findViewById(R.id.okButton).setOnClickListener(this);
    findViewById(R.id.dailyLimitResetButton).setOnClickListener(new ParentalControlSetDailyLimitActivity$1(this));
    this.sliderLabel = ((TextView)findViewById(R.id.dailyLimitTextView));
    getResources();
    this.seekBar = ((SeekBar)findViewById(R.id.dailyLimitSeekBar));
    this.seekBar.setMax(13);
    // The stored limit is read from usage limits 2.
    // An invalid stored schedule reads as no limit (24 h).
    UsageSchedule stored = this.settings.usageTracker.getUsageLimits(2);
    int index = indexForMillis(stored != null ? stored.dailyLimit : 86400000);
    this.seekBar.setProgress(index);
    // The listener is attached only after setProgress, so that call fires no callback and the
    // limit has to be set here.
    this.limitMillis = (int)(dailyLimitHours[index] * 60.0D * 60.0D * 1000.0D);
    this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
      {
        ParentalControlSetDailyLimitActivity.this.limitMillis = (int)(dailyLimitHours[progress] * 60.0D * 60.0D * 1000.0D);
        // Removing a pending 325 first leaves at most one label update queued while the slider is
        // dragged.
        ParentalControlSetDailyLimitActivity.this.handler.removeMessages(325);
        ParentalControlSetDailyLimitActivity.this.handler.sendEmptyMessage(325);
      }

      @Override
      public void onStartTrackingTouch(SeekBar bar)
      {
      }

      @Override
      public void onStopTrackingTouch(SeekBar bar)
      {
      }
    });
  }

  @Override
  public boolean handleMessage(Message message)
  {
    switch (message.what)
    {
    case 325:
      updateSliderLabel();
      return true;
    default:
      return false;
    }
  }

  // Stores the same daily limit for every day of the week
  @Override
  public void onPause()
  {
    int[] days = { 2, 3, 4, 5, 6, 7, 1 };
    for (int i = 0; i < days.length; i++)
    {
      try
      {
        // Each day gets the full-day window with the same limit, and a failure on one day does not
        // stop the remaining days from being saved.
        UsageSchedule schedule = new UsageSchedule(days[i], "0000-2400", this.limitMillis);
        this.settings.usageTracker.saveUsageLimits(schedule);
      }
      catch (Exception e)
      {
      }
    }
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Shows the label for the limit chosen in onCreate or kept from before the pause.
    updateSliderLabel();
  }
}
