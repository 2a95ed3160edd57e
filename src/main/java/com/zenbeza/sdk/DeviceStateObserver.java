/*
 * Callback contract of four no-argument methods; no data reaches the implementer.
 */
package com.zenbeza.sdk;

public interface DeviceStateObserver {
	void connecting();
	void connected();
	void disConnected();
	void blueToothClose();
}
