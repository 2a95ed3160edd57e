/*
 * Holds chart drawing options as plain fields with chaining setters and matching getters; it does
 * no validation or drawing of its own. Values are stored as given and read back by the chart
 * views. Fields never set keep Java defaults, so ints read 0, flags false, and the texts, lists
 * and interval array null. Two setters derive fields: a value-type code sets a pair of integer and
 * float flags, and the horizontal-scale setter also parses interval strings into floats. A group
 * of getters at the end returns fixed values with no field behind them.
 */
package com.quavolix.chartview;

import java.util.List;

/**
 * 图表参数. Colours are resource ids (0 = not set) except fill_color, an ARGB value. Every setter
 * returns this so a screen can chain them.
 */
public class ChartViewConfig {

	// 0 = 整数, 1 = 小数
	public boolean verical_lable_use_integer, verical_lable_use_float, horizontal_lable_use_integer, horizontal_lable_use_float;
	/**
	 * Filled by setListHorizontalKeduAndValueType. Null until that runs, and empty if it is called
	 * with no interval strings.
	 */
	public float[] horizontal_kedu_interval;

	/**
	 * No range checks: zero or negative sizes, counts and selection indexes are stored as given.
	 */
	private int cloumn, row, item_height, item_width, verical_kedu_leftmargin, itemSelection;
	private int grid_line_color, grid_line_kedu_color, verical_unit_color, verical_unit_lable_color, verical_unit_lable_sub_color, seclect_unit_lable_sub_color;
	private int region_connect_color, path_line_color, point_circle_color_interval, point_circle_color_outside, fill_color;
	private int secPath_line_color, secPoint_circle_color_interval, secPoint_circle_color_outside;
	/**
	 * All start false, so every grid line, fill, smoothing and gradient option is off until its
	 * setter is called.
	 */
	private boolean showGridLine, showGridHorizontalLine, showGridVericalLine, gridLinePathEffect, verical_need_to_fragment, verical_kedu_line_show,
			verical_line_show, unit_show, horizontal_line_show, lableLine, horizontal_kedu_line_show, drawCenterLine, smoothPoint, fillPointRegion,
			fill, pointCircleIntervalStoke, showGridViewGradient;
	/**
	 * Start, end and step of the vertical scale, all 0 until set.
	 */
	private float verical_unit_start, verical_unit_end, verical_unit_incremetal;
	private String verical_unit_text, horizontal_unit_text;
	/**
	 * Both lists are kept by reference, so later changes to the caller's list show up here.
	 */
	private List<KeduValue> listHorizontalKedu;
	private List<PointValue> listPoint;
	// 边缘渐变: opaque white at the edge fading into the chart
	private int[] gridViewGradientColor = { 0xFFFFFFFF, 0x00FFFFFF };

	/**
	 * new ChartViewConfig().setCloumn(7).setRow(5) sets both fields and ends with the same object.
	 */
	public ChartViewConfig setCloumn(int cloumn) { this.cloumn = cloumn; return this; }
	public ChartViewConfig setRow(int row) { this.row = row; return this; }
	public ChartViewConfig setItem_height(int item_height) { this.item_height = item_height; return this; }
	public ChartViewConfig setItem_width(int item_width) { this.item_width = item_width; return this; }
	public ChartViewConfig setVerical_kedu_leftmargin(int v) { verical_kedu_leftmargin = v; return this; }
	public ChartViewConfig setItemSelection(int itemSelection) { this.itemSelection = itemSelection; return this; }
	public ChartViewConfig setGrid_line_color(int v) { grid_line_color = v; return this; }
	public ChartViewConfig setGrid_line_kedu_color(int v) { grid_line_kedu_color = v; return this; }
	public ChartViewConfig setVerical_unit_color(int v) { verical_unit_color = v; return this; }
	public ChartViewConfig setVerical_unit_lable_color(int v) { verical_unit_lable_color = v; return this; }
	public ChartViewConfig setVerical_unit_lable_sub_color(int v) { verical_unit_lable_sub_color = v; return this; }
	public ChartViewConfig setSeclect_unit_lable_sub_color(int v) { seclect_unit_lable_sub_color = v; return this; }
	public ChartViewConfig setRegion_connect_color(int v) { region_connect_color = v; return this; }
	public ChartViewConfig setPath_line_color(int v) { path_line_color = v; return this; }
	public ChartViewConfig setPoint_circle_color_interval(int v) { point_circle_color_interval = v; return this; }
	public ChartViewConfig setPoint_circle_color_outside(int v) { point_circle_color_outside = v; return this; }
	/**
	 * Unlike the colour setters around it, this takes an ARGB value, for example 0x80FF0000 for
	 * half-transparent red.
	 */
	public ChartViewConfig setFill_color(int v) { fill_color = v; return this; }
	public ChartViewConfig setSecPath_line_color(int v) { secPath_line_color = v; return this; }
	public ChartViewConfig setSecPoint_circle_color_interval(int v) { secPoint_circle_color_interval = v; return this; }
	public ChartViewConfig setSecPoint_circle_color_outside(int v) { secPoint_circle_color_outside = v; return this; }
	/**
	 * The flag setters use a setIs prefix, while their getters keep is or get names; each only
	 * stores the boolean.
	 */
	public ChartViewConfig setIsShowGridLine(boolean b) { showGridLine = b; return this; }
	public ChartViewConfig setIsShowGridHorizontalLine(boolean b) { showGridHorizontalLine = b; return this; }
	public ChartViewConfig setIsShowGridVericalLine(boolean b) { showGridVericalLine = b; return this; }
	public ChartViewConfig setIsGridLinePathEffect(boolean b) { gridLinePathEffect = b; return this; }
	public ChartViewConfig setVerical_need_to_fragment(boolean b) { verical_need_to_fragment = b; return this; }
	public ChartViewConfig setVerical_kedu_line_show(boolean b) { verical_kedu_line_show = b; return this; }
	public ChartViewConfig setVerical_line_show(boolean b) { verical_line_show = b; return this; }
	public ChartViewConfig setUnit_show(boolean b) { unit_show = b; return this; }
	public ChartViewConfig setHorizontal_line_show(boolean b) { horizontal_line_show = b; return this; }
	public ChartViewConfig setLableLine(boolean b) { lableLine = b; return this; }
	public ChartViewConfig setHorizontal_kedu_line_show(boolean b) { horizontal_kedu_line_show = b; return this; }
	public ChartViewConfig setDrawCenterLine(boolean b) { drawCenterLine = b; return this; }
	public ChartViewConfig setIsSmoothPoint(boolean b) { smoothPoint = b; return this; }
	public ChartViewConfig setIsFillPointRegion(boolean b) { fillPointRegion = b; return this; }
	public ChartViewConfig setIsFill(boolean b) { fill = b; return this; }
	public ChartViewConfig setIsPointCircleIntervalStoke(boolean b) { pointCircleIntervalStoke = b; return this; }
	public ChartViewConfig setIsShowGridViewGradient(boolean b) { showGridViewGradient = b; return this; }
	/**
	 * The three scale values are not checked against each other; an end below the start or a zero
	 * step is kept as given.
	 */
	public ChartViewConfig setVerical_unit_start(float v) { verical_unit_start = v; return this; }
	public ChartViewConfig setVerical_unit_end(float v) { verical_unit_end = v; return this; }
	public ChartViewConfig setVerical_unit_incremetal(float v) { verical_unit_incremetal = v; return this; }
	public ChartViewConfig setVerical_unit_text(String s) { verical_unit_text = s; return this; }
	public ChartViewConfig setHorizontal_unit_text(String s) { horizontal_unit_text = s; return this; }
	/**
	 * Stored without a copy.
	 */
	public ChartViewConfig setListPoint(List<PointValue> list) { listPoint = list; return this; }

	/**
	 * 0 turns on integer labels and 1 float labels; any other code, such as 2, leaves both flags
	 * false.
	 */
	public ChartViewConfig setVerical_lable_value_type(int type) {
		verical_lable_use_integer = type == 0;
		verical_lable_use_float = type == 1;
		return this;
	}

	/** interval: 相邻刻度间的数值差, e.g. "1" */
	public ChartViewConfig setListHorizontalKeduAndValueType(List<KeduValue> list, int type, String... interval) {
		// The list is replaced first, and the horizontal flags follow the same 0/1 rule as
		// setVerical_lable_value_type.
		listHorizontalKedu = list;
		horizontal_lable_use_integer = type == 0;
		horizontal_lable_use_float = type == 1;
		// A new array replaces any earlier one, sized to the number of strings passed.
		horizontal_kedu_interval = new float[interval.length];
		for (int i = 0; i < interval.length; i++) {
			// Text such as "abc" throws NumberFormatException, and a null string throws
			// NullPointerException, after the list and flags have already been replaced.
			horizontal_kedu_interval[i] = Float.parseFloat(interval[i]);
		}
		return this;
	}

	/**
	 * Each getter returns the stored value unchanged, or the Java default if its setter was never
	 * called.
	 */
	public int getCloumn() { return cloumn; }
	public int getRow() { return row; }
	public int getItem_height() { return item_height; }
	public int getItem_width() { return item_width; }
	public int getVerical_kedu_leftmargin() { return verical_kedu_leftmargin; }
	public int getItemSelection() { return itemSelection; }
	public int getGrid_line_color() { return grid_line_color; }
	public int getGrid_line_kedu_color() { return grid_line_kedu_color; }
	public int getVerical_unit_color() { return verical_unit_color; }
	public int getVerical_unit_lable_color() { return verical_unit_lable_color; }
	public int getVerical_unit_lable_sub_color() { return verical_unit_lable_sub_color; }
	public int getSeclect_unit_lable_sub_color() { return seclect_unit_lable_sub_color; }
	public int getRegion_connect_color() { return region_connect_color; }
	public int getPath_line_color() { return path_line_color; }
	public int getPoint_circle_color_interval() { return point_circle_color_interval; }
	public int getPoint_circle_color_outside() { return point_circle_color_outside; }
	public int getFill_color() { return fill_color; }
	public int getSecPath_line_color() { return secPath_line_color; }
	public int getSecPoint_circle_color_interval() { return secPoint_circle_color_interval; }
	public int getSecPoint_circle_color_outside() { return secPoint_circle_color_outside; }
	public boolean isShowGridLine() { return showGridLine; }
	public boolean isShowGridHorizontalLine() { return showGridHorizontalLine; }
	public boolean isShowGridVericalLine() { return showGridVericalLine; }
	public boolean isGridLinePathEffect() { return gridLinePathEffect; }
	public boolean isVerical_need_to_fragment() { return verical_need_to_fragment; }
	public boolean isVerical_kedu_line_show() { return verical_kedu_line_show; }
	public boolean isVerical_line_show() { return verical_line_show; }
	public boolean isUnit_show() { return unit_show; }
	public boolean isHorizontal_line_show() { return horizontal_line_show; }
	/**
	 * getLableLine, getIsDrawCenterLine and getIsFill use get in place of is but only return the
	 * flag.
	 */
	public boolean getLableLine() { return lableLine; }
	public boolean isHorizontal_kedu_line_show() { return horizontal_kedu_line_show; }
	public boolean getIsDrawCenterLine() { return drawCenterLine; }
	public boolean isSmoothPoint() { return smoothPoint; }
	public boolean isFillPointRegion() { return fillPointRegion; }
	public boolean getIsFill() { return fill; }
	public boolean isPointCircleIntervalStoke() { return pointCircleIntervalStoke; }
	public boolean isShowGridViewGradient() { return showGridViewGradient; }
	public float getVerical_unit_start() { return verical_unit_start; }
	public float getVerical_unit_end() { return verical_unit_end; }
	public float getVerical_unit_incremetal() { return verical_unit_incremetal; }
	public String getVerical_unit_text() { return verical_unit_text; }
	public String getHorizontal_unit_text() { return horizontal_unit_text; }
	public List<KeduValue> getListHorizontalKedu() { return listHorizontalKedu; }
	public List<PointValue> getListPoint() { return listPoint; }

	// Nothing sets these: no indicator, no region list, no ℃ suffix.
	public boolean isShowIndicator() { return false; }
	/**
	 * Each of these returns a constant 0, false or null, whatever the setters did.
	 */
	public int getIndicator_radius() { return 0; }
	public int getIndicatorBgRes() { return 0; }
	public int getRegion_color() { return 0; }
	/**
	 * Always null, so a caller that iterates the result needs a null check.
	 */
	public List<PointValue> getListPointRegion() { return null; }
	public boolean isVerical_unit_show() { return false; }
	/**
	 * Left and right return the same array instance, so writing into one changes the other and the
	 * field.
	 */
	public int[] getGridViewGradientColorLeft() { return gridViewGradientColor; }
	public int[] getGridViewGradientColorRight() { return gridViewGradientColor; }
}
