/*
 * Wheel adapter that computes each item from its index and holds no list.
 */
package com.zenbeza.microcomm.healthy.view.pickerview.adapter;

/**
 * Numeric Wheel adapter: the numbers minValue..maxValue, index 0 holding minValue.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public Integer getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// For example, minValue 1900 and index 124 give 2024.
			return minValue + index;
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive: 1..12 gives 12.
		return maxValue - minValue + 1;
	}

	@Override
	public int indexOf(Integer o) {
		// There is no range check here, so a value outside the range yields an index outside it.
		return o - minValue;
	}
}
