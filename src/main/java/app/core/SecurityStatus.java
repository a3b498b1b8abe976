/*
 * Holds a view and a visibility flag, and computes a numeric summary of the device's protection
 * features as a string. The number is a sum of flag values from feature checks. It takes either a
 * FINDER branch or a fallback branch, and both can add 16.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.telteno.ms.settings.FSMSPasswordUtility;

import java.util.EnumSet;

public final class SecurityStatus
{
  public boolean visible;
  public View view;
  
  public SecurityStatus() {}
  
  public SecurityStatus(AdView paramAdView)
  {
    this.view = paramAdView;
  }
  
  // Builds a bitmask of the active protection features and returns it as a decimal string.
  public static String getStatusFlags(Context paramContext)
  {
    int j = 0;
    AntiTheftManager localAntiTheftManager = AntiTheftManager.getInstance();
    boolean bool1 = FeatureType.ANTI_THEFT.isAvailable(paramContext);
    String str = localAntiTheftManager.getRemoteCommandHandler().getSmsAlertNumber();
    boolean bool2 = DeviceAdminManager.getInstance().isAdminActive();
    boolean bool3 = new AccountState(localAntiTheftManager.app).isSignedIn();
    FeatureType localFeatureType = FeatureType.FINDER;
    int i;
    // FINDER counts as on when either of its two resource booleans is true and the feature is
    // enabled for this context.
    if (((paramContext.getResources().getBoolean(localFeatureType.primaryResId)) && (localFeatureType.isEnabledFor(paramContext)))
        || ((paramContext.getResources().getBoolean(localFeatureType.secondaryResId)) && (localFeatureType.isEnabledFor(paramContext)))) {
      i = 1;
    } else {
      i = 0;
    }
    if (i != 0)
    {
      if (FeatureType.FINDER.isAvailable(paramContext))
      {
        EnumSet localEnumSet = localAntiTheftManager.getRemoteCommandHandler().getEnabledCommands();
        if ((localEnumSet.contains(AntiTheftSettings.Command.COMMAND_LOCATE)) && (localAntiTheftManager.isCommandSupported(AntiTheftSettings.Command.COMMAND_LOCATE))) {
          // In the FINDER branch each command adds its own bit: locate 2, alarm 1, lock 16, so all
          // three together give 19.
          j = 0 + 2;
        }
        if ((localEnumSet.contains(AntiTheftSettings.Command.COMMAND_ALARM)) && (localAntiTheftManager.isCommandSupported(AntiTheftSettings.Command.COMMAND_ALARM))) {
          j++;
        }
        if ((localEnumSet.contains(AntiTheftSettings.Command.COMMAND_LOCK)) && (localAntiTheftManager.isCommandSupported(AntiTheftSettings.Command.COMMAND_LOCK))) {
          j += 16;
        }
      }
    }
    else
    {
      if (bool1) {
        // Without FINDER, anti-theft availability adds 3 (bits 1 and 2 together) and an active
        // device admin adds 16.
        j = 0 + 3;
      }
      if (bool2) {
        j += 16;
      }
    }
    // The values 4, 8, 32 and 64 are each added at most once; for example, signed in with a
    // password set and nothing else gives 36.
    if (bool3) {
      j += 4;
    }
    if (localAntiTheftManager.getPolicy().isActive()) {
      j += 8;
    }
    if (FSMSPasswordUtility.isPasswordSet()) {
      j += 32;
    }
    if (!TextUtils.isEmpty(str)) {
      j += 64;
    }
    return Integer.toString(j);
  }
}
