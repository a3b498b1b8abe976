/*
 * Mutable holder that pairs a scale and a position with the series whose value formatter applies
 * to them.
 */
package app.core;

public final class ChartEntry
{
    public float scale;
    public int position;
    public ValueFormatterHolder<?> series;

    public ChartEntry( float scale, int position, ValueFormatterHolder<?> series )
    {
        this.scale = scale;
        this.position = position;
        this.series = series;
    }
}
