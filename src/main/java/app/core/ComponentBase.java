/*
 * Abstract holder for drawing parameters (enabled, offsets, radius, color, typeface). An instance
 * initializer sets the defaults before any subclass constructor body runs.
 */
package app.core;

import android.graphics.Typeface;

public abstract class ComponentBase {
  public boolean enabled;
  protected float dx;
  protected float dy;
  private Typeface typeface;
  protected float radius;
  public int color;
  {
    enabled = true;
    dx = 5.0f;
    dy = 5.0f;
    typeface = (Typeface) null;
    radius = 10.0f;
    color = -16777216;
  }
  public final float getDx() {
    return dx;
  }
  public final float getDy() {
    return dy;
  }
  public final float getRadius() {
    return radius;
  }
}
