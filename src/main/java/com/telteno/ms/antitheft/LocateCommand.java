package com.telteno.ms.antitheft;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

import java.util.List;
import java.util.Locale;

/**
 * Finds the device (type 4): a fix from the enabled providers within a minute, else the newest
 * known one, and replies with its coordinates.
 */
final class LocateCommand extends ATCommand implements LocationListener {
  private static final int MSG_TIMEOUT = 401;
  private static final long TIMEOUT_MS = 60000L;
  /** A known fix younger than this is sent at once. */
  private static final long FRESH_MS = 120000L;

  private LocationManager locationManager;
  private boolean listening;
  private Location result;

  LocateCommand(ATCommandRequest request) {
    super(request);
  }

  @Override
  void execute() {
    locationManager = (LocationManager) MobileSecurityApplication.getInstance()
        .getSystemService(Context.LOCATION_SERVICE);
    Location known = lastKnown();
    if (known != null && System.currentTimeMillis() - known.getTime() < FRESH_MS) {
      deliver(known);
      return;
    }
    if (locationManager != null) {
      try {
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
          if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
            locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
            listening = true;
          }
        }
      } catch (SecurityException e) {
        stopListening();
      }
    }
    if (!listening) {
      deliver(known);
      return;
    }
    handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
  }

  private Location lastKnown() {
    Location best = null;
    if (locationManager == null) {
      return null;
    }
    try {
      for (String provider : locationManager.getAllProviders()) {
        Location l = locationManager.getLastKnownLocation(provider);
        if (l != null && (best == null || l.getTime() > best.getTime())) {
          best = l;
        }
      }
    } catch (SecurityException e) {
      return null;
    }
    return best;
  }

  private synchronized void deliver(Location location) {
    if (getState() >= STATE_REPLYING) {
      return;
    }
    result = location;
    stopListening();
    onExecuted();
  }

  private void stopListening() {
    handler.removeMessages(MSG_TIMEOUT);
    if (listening && locationManager != null) {
      locationManager.removeUpdates(this);
    }
    listening = false;
  }

  @Override
  protected void sendReply() {
    String text;
    if (result == null) {
      text = getString(R.string.ANTITHEFT_REPLY_SMS_LOCATE_FAILED_MESSAGE);
    } else {
      text = String.format(Locale.US, getString(R.string.ANTITHEFT_REPLY_SMS_LOCATE_MESSAGE),
          result.getLatitude(), result.getLongitude(), (int) result.getAccuracy());
    }
    request.reply(text, System.currentTimeMillis(), this);
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg.what == MSG_TIMEOUT) {
      deliver(lastKnown());
      return true;
    }
    return super.handleMessage(msg);
  }

  @Override
  protected boolean releaseResources(boolean shutdown) {
    boolean wasListening = listening;
    stopListening();
    return wasListening;
  }

  @Override
  public void onLocationChanged(Location location) {
    deliver(location);
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }
}
