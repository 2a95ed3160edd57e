/*
 * Supplies a wheel with items by index, their count, and an item's index.
 */
package com.zenbeza.microcomm.healthy.view.pickerview.adapter;

/**
 * Wheel adapter.
 */
public interface WheelAdapter<T> {

	/**
	 * 获取指定位置的数据Item
	 */
	public T getItem(int index);

	/**
	 * 获取数据Item的个数
	 */
	public int getItemsCount();
	
	public int indexOf(T type);
}
