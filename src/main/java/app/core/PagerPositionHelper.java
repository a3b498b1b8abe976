/*
 * Converts touch positions on the pager chart into entry indices, reading pixels back into chart
 * values through the LEFT axis transformer. getIndexAt either rounds that value directly or, for
 * horizontal data, divides the group-adjusted offset from getOffsetAt by the data's count and
 * clamps the result to the range of x-values.
 */
package app.core;

import app.core.AxisDescriptor.AxisPosition;

/**
 * This is horizontal pager position helper.
 *
 */
public final class PagerPositionHelper extends ChartHighlighter {

	/**
	 * Constructs position helper.
	 * 
	 * @param pagerView
	 *            - pager chart's renderer.
	 */
	public PagerPositionHelper(ChartRenderer pagerView) {
		super(pagerView);
	}

	@Override
	public final Highlight getHighlightByTouchPoint(float x, float y) {
		final Highlight result = super.getHighlightByTouchPoint(x, y);

		// A touch with no highlight is passed through as null.
		if (result == null) {
			return result;
		}

		final DataSet ds = chart.getData().getDataSetByIndex(result.dataSetIndex);
		final boolean pageContains = ds.entryCount > 1;

		if(pageContains) {
			float[] pts = new float[2];
            pts[0] = y;
			chart.getTransformer(ds.axisDependency).pixelsToValues(pts);
			ds.getEntryForXIndex(result.xIndex);
		}

		return result;
	}

	@Override
	protected final int getIndexAt(float pointerAt) {
		int result;

		if (!chart.getData().isHorizontal()) {

			float[] pts = new float[2];
			pts[1] = pointerAt;

			chart.getTransformer(AxisPosition.LEFT).pixelsToValues(pts);
			float val = pts[1];

			// Rounds to the nearest index, e.g. 2.6 becomes 3.
			result = Math.round(val);

		} else {
			// The offset is cast to int before dividing, e.g. offset 7.4 with count 3 gives 7 / 3
			// = 2.
			final int pageAt = (int) getOffsetAt(pointerAt) / chart.getData().getCount();
			final int totalPages = chart.getXValues().values.size();

			// Clamps to 0 through totalPages - 1.
			if (pageAt < 0) {
				result = 0;
			} else if (pageAt >= totalPages) {
				result = totalPages - 1;
			} else {
				result = pageAt;
			}
		}

		return result;
	}

	@Override
	protected final float getOffsetAt(float pointerAt) {
		float[] pts = new float[2];
		pts[1] = pointerAt;
		chart.getTransformer(AxisPosition.LEFT).pixelsToValues(pts);
		float x = pts[1];
		// Removes the group spacing before each page, e.g. x = 10, count 3, group space 2 gives
		// page 2 and offset 10 - 4 = 6.
		int page = (int) (x / (chart.getData().getCount() + chart.getData().getGroupSpace()));
		float offsetX = x - chart.getData().getGroupSpace() * page;

		return offsetX;
	}
}
