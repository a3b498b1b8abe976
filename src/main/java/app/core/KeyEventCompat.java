/*
 * Checks the modifier state of key events and starts key tracking, with the implementation chosen
 * by API level once in the static initializer. Below API 11 the modifier logic works on raw
 * meta-state bits here, and startTracking does nothing. From API 11 the checks go to
 * MetaStateHelper and tracking goes to KeyTrackingHelper.
 */
package app.core;

import android.os.Build;
import android.view.KeyEvent;

public class KeyEventCompat {
  static KeyHelper impl;
  
  public static boolean metaStateMatches(KeyEvent event, int modifiers) {
    return impl.metaStateMatches(event.getMetaState(), modifiers);
  }
  
  public static boolean hasNoModifiers(KeyEvent event) {
    return impl.hasNoModifiers(event.getMetaState());
  }
  
  public static void startTracking(KeyEvent event) {
    impl.startTracking(event);
  }
  
  static class BaseKeyHelper implements KeyEventCompat.KeyHelper {
    /**
     * If modifiers asks for the generic flag, the left and right flags are cleared from metaState
     * so an exact comparison can still match. If modifiers asks for a side flag, the generic flag
     * is cleared instead, and asking for both throws. Example: metaState 0x41 with modifiers 0x1
     * gives 0x01.
     */
    private static int adjustModifiers(int metaState, int modifiers, int basic, int left, int right) {
      boolean wantBasic = (modifiers & basic) != 0;
      int directional = left | right;
      boolean wantDirectional = (modifiers & directional) != 0;
      if (wantBasic) {
        if (!wantDirectional)
          return ~directional & metaState; 
        throw new IllegalArgumentException("bad arguments");
      } 
      if (wantDirectional)
        return ~basic & metaState; 
      return metaState;
    }
    
    public boolean hasNoModifiers(int metaState) {
      if ((normalizeMetaState(metaState) & 0xF7) == 0)
        return true; 
      return false;
    }
    
    public boolean metaStateMatches(int metaState, int modifiers) {
      // Adjusts for shift (1, 64, 128) and then for alt (2, 16, 32), and the result must equal
      // modifiers exactly, so any extra modifier being held fails the match.
      return (adjustModifiers(adjustModifiers(normalizeMetaState(metaState) & 0xF7, modifiers, 1, 64, 128), modifiers, 2, 16, 32) == modifiers);
    }
    
    /**
     * A left or right shift bit (0xC0) adds generic shift 0x1, and a left or right alt bit (0x30)
     * adds generic alt 0x2; bit 0x08 is then masked off. Example: 0x40 becomes 0x41.
     */
    public int normalizeMetaState(int metaState) {
      int i = metaState;
      if ((metaState & 0xC0) != 0)
        i = metaState | 0x1; 
      metaState = i;
      if ((i & 0x30) != 0)
        metaState = i | 0x2; 
      return metaState & 0xF7;
    }
    
    public void startTracking(KeyEvent event) {}
  }
  
  static class EclairKeyHelper extends BaseKeyHelper {
    public void startTracking(KeyEvent event) {
      KeyTrackingHelper.startTracking(event);
    }
  }
  
  static interface KeyHelper {
    boolean hasNoModifiers(int metaState);
    
    boolean metaStateMatches(int metaState, int modifiers);
    
    void startTracking(KeyEvent event);
  }
  
  static class HoneycombKeyHelper extends EclairKeyHelper {
    public boolean hasNoModifiers(int metaState) {
      return MetaStateHelper.hasNoMetaModifiers(metaState);
    }
    
    public boolean metaStateMatches(int metaState, int modifiers) {
      return MetaStateHelper.hasMetaModifiers(metaState, modifiers);
    }
    
    public int normalizeMetaState(int metaState) {
      return MetaStateHelper.normalizeMetaState(metaState);
    }
  }
  
  static {
    if (Build.VERSION.SDK_INT >= 11) {
      impl = new HoneycombKeyHelper();
    } else {
      impl = new BaseKeyHelper();
    } 
  }
}
