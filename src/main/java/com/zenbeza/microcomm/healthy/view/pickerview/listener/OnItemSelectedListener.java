/*
 * Callback with one method; WeightPickerView uses it for unit-wheel index changes.
 */
package com.zenbeza.microcomm.healthy.view.pickerview.listener;

public interface OnItemSelectedListener {

	public void onItemSelected(int index);
}
