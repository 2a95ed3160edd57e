/*
 * Callbacks from a chart view to its screen: item selection, scroll offset, scroll direction and
 * indicator taps.
 */
package com.quavolix.chartview;

public interface OnChartViewChangeListener {

	/** item is the selected PointValue */
	void onItemSelected(int index, Object item);

	void onChartViewScrolled(int offset);

	void onChartViewScrollDirection(ScrollDirection direction);

	void onIndicatorClick(int index);
}
