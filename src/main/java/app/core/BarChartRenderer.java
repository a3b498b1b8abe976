package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

public final class BarChartRenderer extends BaseRenderer
{

	public BarChartRenderer(ChartRenderer renderer,ZoomState zoomstate, ViewPortHandler viewport)
	{
		super(renderer,zoomstate, viewport);
		// Labels are left-aligned because drawValues shifts them by their measured width itself.
		textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
	}

	@Override
	public final void initBuffers()
	{
		BarSpacing barchartdata = chart.getData();
		buffers = new BarBufferSet[barchartdata.getDataSetCount()];
		for(int i = 0; i < buffers.length; i++)
		{
			DataSet datadaset = barchartdata.getDataSetByIndex(i);
			// Four floats per bar (left, top, right, bottom) for each stack segment: 10 values
			// with stackSize 3 need 120 floats.
			buffers[i] = new BarBufferSet(datadaset.getValueCount() * 4 * datadaset.stackSize, barchartdata.getGroupSpace(), barchartdata.getDataSetCount(), datadaset.stackSize > 1);
		}
	}

	@Override
	protected final void drawDataSet(Canvas canvas, DataSet dataset, int i)
	{
		ValueTransformer transformer = chart.getTransformer(dataset.axisDependency);
		highlightPaint.setColor(dataset.color);
		float f = zoom.scaleY;
		float f1 = zoom.scaleX;
		List entry = dataset.getEntries();
		BarBuffer barbuffer = buffers[i];
		barbuffer.setScale(f, f1);
		barbuffer.setBarWidth(dataset.barWidth);
		barbuffer.setDataSet(i);
		barbuffer.setBarSpacing(chart.getSpacing());
		barbuffer.setEntries(entry);
		transformer.pointValuesToPixel(barbuffer.values);
		for(int l = 0; l < barbuffer.values.length; l+=4)
		{
			// Bars are scanned in buffer order; the first bar whose bottom is above the content
			// top ends the whole loop.
			if(!(viewPort.contentRect.top <= barbuffer.values[l + 3]))
			{
				break;
			}
			// compare against the position rounded to two decimals
			if(!(viewPort.contentRect.bottom >= (int)(100F * barbuffer.values[l + 1]) / 100F))
			{
				continue;
			}
			if(chart.isDrawShadow())
			{
				float f4 = barbuffer.values[l + 1];
				canvas.drawRect(viewPort.contentRect.left, f4, viewPort.contentRect.right, barbuffer.values[l + 3], highlightPaint);
			}
			Paint paint = fillPaint;
			int j = l / 4;
			List list = dataset.colors;
			// colors must not be empty, or the modulo throws ArithmeticException. Colors cycle per
			// bar: with 3 colors, bar index 3 reuses the first.
			paint.setColor(((Integer)list.get(j % list.size())).intValue());
			canvas.drawRect(barbuffer.values[l], barbuffer.values[l + 1], barbuffer.values[l + 2], barbuffer.values[l + 3], fillPaint);
		}
	}

	@Override
	public final void drawValues(Canvas canvas)
	{
		if(!isDataReady())
			return;

		List datasets = chart.getData().getDataSets();
		float f = TextUtil.convertDpToPixel(5F);
		boolean flag = chart.isInverted();
		for(int i = 0; i < chart.getData().getDataSetCount(); i++)
		{
			DataSet dataset = (DataSet)datasets.get(i);
			if(!dataset.drawValues || dataset.getEntryCount() == 0)
			{
				continue;
			}
			chart.getSpacing();
			prepareDataSet(dataset);
			// Half the height of a sample digit string, added to y so the label sits centred on
			// the bar.
			float f1 = TextUtil.calcTextHeight(textPaint, "10") / 2F;
			FloatFormatter valueformatter1;
			if(dataset.valueFormatter == null)
			{
				valueformatter1 = new ZeroPaddedFormatter(1);
			}
			else
			{
				valueformatter1 = dataset.valueFormatter;
			}
			ValueTransformer transformer = chart.getTransformer(dataset.axisDependency);
			List entry = dataset.getEntries();
			// af holds one x,y pair per entry, so pair start l maps to entry l/2.
			float af[] = transformer.transformValues(entry, i, chart.getData(), zoom.scaleX);
			int j = 0;
			if(dataset.stackSize > 1)
			{
				j = 1;
			}
			if(j == 0)
			{
				// Only the first scaleY share of the points is labelled: 20 floats with scaleY 0.5
				// stop before l reaches 10.
				for(int l = 0; l < af.length * zoom.scaleY; l+=2)
				{
					if(!(viewPort.contentRect.top <= af[l + 1]))
					{
						break;
					}
					int i1;
					// The right-edge test uses x truncated to two decimals, 123.456 becoming
					// 123.45; the left-edge test uses it unchanged.
					if(viewPort.contentRect.right >= (int)(100F * af[l]) / 100F)
					{
						i1 = 1;
					}
					else
					{
						i1 = 0;
					}
					if(i1 == 0)
					{
						continue;
					}
					if(viewPort.contentRect.left <= af[l])
					{
						i1 = 1;
					}
					else
					{
						i1 = 0;
					}
					if(i1 == 0)
					{
						continue;
					}
					if(viewPort.contentRect.bottom >= (int)(100F * af[l + 1]) / 100F)
					{
						float value = ((DataEntry)entry.get(l / 2)).getValue();
						String s = valueformatter1.format(value);
						float f3 = TextUtil.calcTextWidth(textPaint, s);
						float f5;
						float f7;
						// When not inverted, positive labels end 5 dp left of x and negative ones
						// start 5 dp right of it; inverted swaps the sides.
						if(flag)
							f5 = f;
						else
							f5 = -(f3 + f);
						if(flag)
							f7 = -(f3 + f);
						else
							f7 = f;
						float f4;
						if(value >= 0F)
							f4 = f5;
						else
							f4 = f7;
						canvas.drawText(s, af[l] + f4, af[l + 1] + f1, textPaint);
					}
					
				}

			} else
			{
				// Stacked sets bound the loop by length minus one; the entry is read before the
				// bounds checks.
				for(int k = 0; k < (af.length - 1) * zoom.scaleY; k+=2)
				{
					DataEntry barentry1 = (DataEntry)entry.get(k / 2);
					if(!(viewPort.contentRect.top <= af[k + 1]))
					{
						break;
					}
					int j1;
					if(viewPort.contentRect.right >= (int)(100F * af[k]) / 100F)
					{
						j1 = 1;
					}
					else
					{
						j1 = 0;
					}
					if(j1 == 0)
					{
						continue;
					}
					if(viewPort.contentRect.left <= af[k])
					{
						j1 = 1;
					}
					else
					{
						j1 = 0;
					}
					if(j1 == 0)
					{
						continue;
					}
					if(viewPort.contentRect.bottom >= (int)(100F * af[k + 1]) / 100F)
					{
						String s1 = valueformatter1.format(barentry1.getValue());
						float f6 = TextUtil.calcTextWidth(textPaint, s1);
						float f8;
						float f10;
						if(flag)
							f8 = f;
						else
							f8 = -(f6 + f);
						
						if(flag)
							f10 = -(f6 + f);
						else
							f10 = f;
						canvas.drawText(s1, af[k] + (barentry1.getValue() >= 0F ? f8 : f10), af[k + 1] + f1, textPaint);
					}
				}

			}
		}

	}

	@Override
	protected final void prepareBarRect(float f, float f1, float f2, float f3, ValueTransformer transformer)
	{
		// Horizontal bar: x runs from f1 to f2, and y is centred on f with half-height 0.5 minus
		// f3. For example, f=2 and f3=0.1 give 1.6 to 2.4.
		bounds.set(f1, (f - 0.5F) + f3, f2, (0.5F + f) - f3);
		transformer.rectValueToPixel(bounds, zoom.scaleX);
	}

	@Override
	public final float[] transformValues(ValueTransformer transformer, List<DataEntry> paramList, int paramInt)
	{
		return transformer.transformValues(paramList, paramInt, chart.getData(), zoom.scaleX);
	}

	@Override
	protected final boolean isDataReady()
	{
		// Labels are drawn only while the visible count is below maxVisible times density, e.g.
		// 100 and 0.5 allow fewer than 50.
		return chart.getData().visibleCount < chart.getMaxVisible() * viewPort.density;
	}

}
