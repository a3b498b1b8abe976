package app.core;

import com.telteno.ms.dolphin.MsAddonService;

/**
 * attach and detach take the service object itself, not an addon id.
 */
public interface AddonRegistry {
  Addon getAddon(int id);
  void attach(MsAddonService addon);
  void detach(MsAddonService addon);

  public static interface AddonCallback {
    void onResult(Addon addon, String message);

  }
}
