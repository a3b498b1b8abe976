/*
 * Picks one Impl by SDK level when the class loads and forwards setSuppressLayout to it. Below
 * level 11 the base no-op is used. From level 11 up, every tier inherits Api11Impl's delegation to
 * ViewGroupUtils, so the 14, 18 and 21 tiers act alike.
 */
package app.core;

import android.os.Build;
import android.view.ViewGroup;

public class SuppressLayoutCompat {
  interface Impl {
    public void setSuppressLayout(ViewGroup viewgroup, boolean flag);
  }
  static class BaseImpl implements Impl {
    @Override
    public void setSuppressLayout(ViewGroup viewgroup, boolean flag) {
    }
  }
  static class Api11Impl extends BaseImpl {
    @Override
    public void setSuppressLayout(ViewGroup viewgroup, boolean flag) {
      ViewGroupUtils.setSuppressLayout(viewgroup, flag);
    }
  }
  static class Api14Impl extends Api11Impl {
  }
  static class Api18Impl extends Api14Impl {
  }
  static class Api21Impl extends Api18Impl {
  }

  static Impl impl;
  static {
    int i = Build.VERSION.SDK_INT;

    if(i >= 21)
      impl = new Api21Impl();
    else if(i >= 18)
      impl = new Api18Impl();
    else if(i >= 14)
      impl = new Api14Impl();
    else if(i >= 11)
      impl = new Api11Impl();
    else
      impl = new BaseImpl();
  }
  public static void setSuppressLayout(ViewGroup group, boolean flag) {
    impl.setSuppressLayout(group, flag);
  }
}
