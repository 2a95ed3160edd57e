package com.quavolix.chartview;

/**
 * 图上的一个点。The strings are the data the screens give; x, y and y1 (second line) are the
 * pixel positions the views work out from them.
 */
public class PointValue {

	public float x, y, y1;
	public String horizontal_value, verical_value, second_value, date;

	public PointValue() {
	}

	public PointValue(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
