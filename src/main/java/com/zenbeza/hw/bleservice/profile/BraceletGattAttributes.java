/*
 * Holds the service, write, notify and descriptor UUIDs as static, non-final strings, so a
 * reassignment anywhere is seen by every reader, including through the instance
 * VLBleServiceManager keeps.
 */
package com.zenbeza.hw.bleservice.profile;

/**
 * 手环的GATT服务与特征UUID（主服务、"SIX"服务、写/通知特征）
 */
public class BraceletGattAttributes {

	/** 主通信服务 */
	public static String BLE_SHIELD_SERVICE = "0000ff00-0000-1000-8000-00805f9b34fb";
	/** 另一款（SIX）主通信服务，特征与主服务相同 */
	public static String SIX_BLE_SHIELD_SERVICE = "0000ff06-0000-1000-8000-00805f9b34fb";
	/** 写特征（APP -> 手环） */
	public static String BLE_SHIELD_TX = "0000ff01-0000-1000-8000-00805f9b34fb";
	/** 通知特征（手环 -> APP） */
	public static String BLE_SHIELD_RX = "0000ff02-0000-1000-8000-00805f9b34fb";
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
