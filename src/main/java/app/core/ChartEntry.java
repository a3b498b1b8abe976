package app.core;

/**
 * Holds one data series together with its position and scale.
 */
public final class ChartEntry
{
    public float scale;
    public int position;
    public DataSeries<?> series;

    public ChartEntry( float scale, int position, DataSeries<?> series )
    {
        this.scale = scale;
        this.position = position;
        this.series = series;
    }
}
