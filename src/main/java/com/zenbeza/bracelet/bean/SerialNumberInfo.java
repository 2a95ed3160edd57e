/*
 * Plain holder for a product name, a brand, and the production year and week.
 */
package com.zenbeza.bracelet.bean;

/**
 * 设备序列号信息
 */
public class SerialNumberInfo {

	public String productName;
	public String brand;
	public int year;
	public int week_of_year;
}
