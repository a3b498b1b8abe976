package app.core;

import com.telteno.ms.dolphin.MsAddonService;

public abstract interface AddonLifecycle {
  void attach(MsAddonService service);
  void detach(MsAddonService service);

  /**
   * onComplete carries no result; its only signal is that the step has finished.
   */
  interface Callback {
    void onComplete();
  }
}
