/*
 * Holds a pair of float coordinates that compare by value, with a matching hash and an "XxY" text
 * form, for example "1.5x2.0".
 */
package app.core;

public final class FloatPoint {

    public final float x;
    private float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof FloatPoint) {
            FloatPoint f = (FloatPoint)o;
            return x == f.x && y == f.y;
        }
        return false;
    }
    
    @Override
    public String toString() {
        return new StringBuilder().append(x).append("x").append(y).toString();
    }
    
    @Override
    public int hashCode() {
        // Zero maps to 0 because equals treats 0f and -0f as equal while their bit patterns
        // differ, so points such as (0,1) and (-0,1) still hash alike.
        return (x == 0f ? 0 : Float.floatToIntBits(x)) ^ (y == 0f ? 0 : Float.floatToIntBits(y));
    }
    
}
