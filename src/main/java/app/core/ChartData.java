package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends ValueFormatterHolder<? extends DataEntry>>
{
  protected ArrayList<T> dataSets;

  //Maximum Y-Value
  public float maxY = 0f;

  //Maximum Left Axis Y-Value
  public float maxLeftY = 0f;

  //Maximum Right Axis Y-Value
  public float maxRightY = 0f;

  //Minimum Y-Value
  public float minY = 0f;

  //Minimum Left Axis Y-Value
  public float minLeftY = 0f;

  //Minimum Right Axis Y-Value
  public float minRightY = 0f;

  //Sum of all Y-Values
  private float yValueSum = 0f;
  //Number of Entries for all DataSets
  public int entryCount = 0;
  //The x-values
  public List<String> xLabels;
  private int rangeStart = 0;
  private int rangeEnd = 0;

  public float averageLabelLength = 0f;


  //An empty constructor with no DataSets, Entries or x-Values
  public ChartData()
  {
    xLabels = new ArrayList<String>();
    dataSets = new ArrayList<T>();
  }


  //Constructor, taking the x-Labels array and a reference to the dataSets
  public ChartData(String[] xValues, ArrayList<T> dataSets)
  {
    // Arrays.asList gives a fixed-size list backed by the array, so add and remove throw. The
    // empty constructor's list allows them.
    xLabels = Arrays.asList(xValues);
    this.dataSets = dataSets;
    // Lengths are checked before any totals are computed, so a set that is too long throws first.
    checkDataSetLengths();

    // rangeStart and rangeEnd are still 0 here, so the first bounds use start and end 0.
    calcMinMax(rangeStart, rangeEnd);
    calcYValueSum();
    calcEntryCount();

    computeAverageLabelLength();
  }

  private void computeAverageLabelLength()
  {
    if (xLabels.size() <= 0)
    {
      averageLabelLength = 1f;
      return;
    }

    // The sum starts at 1, so labels "ab" and "cde" give (1+5)/2 = 3.0, not 2.5.
    float sum = 1;
    for (int i = 0; i < xLabels.size(); i++)
    {
      sum += xLabels.get(i).length();
    }

    averageLabelLength = sum / xLabels.size();
  }


  //Make sure that all DataSet Entry arrays do not contain more entries than the
  //x-values array. If so,throw an Exception error
  private void checkDataSetLengths()
  {
    if (dataSets == null)
      return;
    //NullResult data is not checked
    if (this instanceof NullResult)
      return;

    for (int i = 0; i < dataSets.size(); i++)
    {
      T ds = dataSets.get(i);
      // A set as long as the label list is allowed; only a longer one throws.
      if (ds.getEntries().size() > xLabels.size())
        throw new IllegalArgumentException("One or more of the DataSet Entry arrays are longer than the x-values array of this ChartData object.");
    }
  }

  public final void calcMinMax(int start, int end)
  {
    if (dataSets == null || dataSets.size() <= 0)
    {
      // Only minY and maxY are reset here. Axis bounds and the stored range keep earlier values.
      maxY = 0f;
      minY = 0f;
    }
    else
    {

      rangeStart = start;
      rangeEnd = end;

      minY = Float.MAX_VALUE;
      maxY = -Float.MAX_VALUE;


      for (int i = 0; i < dataSets.size(); i++)
      {

        T set = dataSets.get(i);

        set.calcMinMax(start, end);

        if (set.getYMin() < minY)
          minY = set.getYMin();

        if (set.getYMax() > maxY)
          maxY = set.getYMax();
      }

      // If no set lowered minY, both bounds fall back to 0.
      if (minY == Float.MAX_VALUE)
      {
        minY = 0.f;
        maxY = 0.f;
      }

      // left axis
      T firstLeft = null;

      for (T dataSet : dataSets)
      {
        if (dataSet.axisDependency == AxisDescriptor.AxisPosition.LEFT)
        {
          firstLeft = dataSet;
          break;
        }
      }

      if (firstLeft != null)
      {
        maxLeftY = firstLeft.getYMax();
        minLeftY = firstLeft.getYMin();

        for (T dataSet : dataSets)
        {
          if (dataSet.axisDependency == AxisDescriptor.AxisPosition.LEFT)
          {
            if (dataSet.getYMin() < minLeftY)
              minLeftY = dataSet.getYMin();

            if (dataSet.getYMax() > maxLeftY)
              maxLeftY = dataSet.getYMax();
          }
        }
      }


      // right axis
      T firstRight = null;

      for (T dataSet : dataSets)
      {
        if (dataSet.axisDependency == AxisDescriptor.AxisPosition.RIGHT)
        {
          firstRight = dataSet;
          break;
        }
      }

      if (firstRight != null)
      {
        maxRightY = firstRight.getYMax();
        minRightY = firstRight.getYMin();

        for (
            T dataSet : dataSets
            )
        {
          if (dataSet.axisDependency == AxisDescriptor.AxisPosition.RIGHT)
          {
            if (dataSet.getYMin() < minRightY)
              minRightY = dataSet.getYMin();

            if (dataSet.getYMax() > maxRightY)
              maxRightY = dataSet.getYMax();
          }
        }
      }

      // in case there is only one axis, adjust the second axis
      if (firstLeft == null)
      {

        // With sets on one axis only, the other axis copies its bounds. For example, right 2..9
        // also sets left to 2..9.
        maxLeftY = maxRightY;
        minLeftY = minRightY;

      }
      else if (firstRight == null)
      {

        maxRightY = maxLeftY;
        minRightY = minLeftY;
      }
    }
  }

  private void calcYValueSum()
  {

    yValueSum = 0;

    if (dataSets == null)
      return;

    for (int i = 0; i < dataSets.size(); i++)
      yValueSum += Math.abs(dataSets.get(i).yValueSum);
  }

  //Counts the entries of all DataSets
  private void calcEntryCount()
  {

    entryCount = 0;

    if (dataSets == null)
      return;

    int count = 0;

    for (int i = 0; i < dataSets.size(); i++)
    {
      count += dataSets.get(i).getEntryCount();
    }

    entryCount = count;
  }

  //Returns the number of DataSets this object contains
  public final int getDataSetCount()
  {
    if (dataSets == null)
      return 0;
    return dataSets.size();
  }

  public final ArrayList<T> getDataSets()
  {
    return dataSets;
  }

  //Returns the DataSet object at the given index.
  //@param index
  //@return
  public final T getDataSetByIndex(int index)
  {

    if (dataSets == null || index < 0 || index >= dataSets.size())
      return null;

    return dataSets.get(index);
  }

  public final DataEntry getEntryForHighlight(Highlight highlight)
  {
    // Only the upper bound of dataSetIndex is checked.
    if (highlight.dataSetIndex >= dataSets.size())
      return null;
    else
    {
      return dataSets.get(highlight.dataSetIndex).getEntryForXIndex(highlight.xIndex);
    }
  }

  //Set this to true to enable highlighting of the contained values, false to disable highlighting.
  //@param enabled
  public final void setHighlightEnabled(boolean enabled)
  {
    // dataSets must not be null here.
    for (T dataset : dataSets)
      dataset.highlightEnabled = enabled;
  }
}
