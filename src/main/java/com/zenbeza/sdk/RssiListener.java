/*
 * Single-method callback that receives one int named rssi per call.
 */
package com.zenbeza.sdk;

public interface RssiListener {
	void rssiChange(int rssi);
}
