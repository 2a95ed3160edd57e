/*
 * Wheel adapter over a caller's list. The reference is kept, not copied, so later edits to the
 * list show up in the wheel.
 */
package com.zenbeza.microcomm.healthy.view.pickerview.adapter;

import java.util.ArrayList;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

	// items
	private ArrayList<T> items;

	public ArrayWheelAdapter(ArrayList<T> items) {
		this.items = items;
	}

	@Override
	public T getItem(int index) {
		// An out-of-range index returns null instead of throwing.
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int indexOf(T o) {
		return items.indexOf(o);
	}
}
