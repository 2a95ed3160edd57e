/*
 * Callback contract of two no-argument methods and one that receives a BluetoothDeviceBean.
 */
package com.zenbeza.sdk;

import com.zenbeza.bracelet.bean.BluetoothDeviceBean;

public interface ScanDeviceListener {
	void startScan();
	void scanFinish();
	void scanFindOneDevice(BluetoothDeviceBean deviceBean);
}
