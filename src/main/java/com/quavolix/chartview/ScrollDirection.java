package com.quavolix.chartview;

/**
 * The two horizontal directions passed to onChartViewScrollDirection.
 */
public enum ScrollDirection {
	LEFT, RIGHT
}
