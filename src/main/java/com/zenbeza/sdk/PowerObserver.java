/*
 * Single-method callback that receives one int named power per call.
 */
package com.zenbeza.sdk;

public interface PowerObserver {
	void powerChange(int power);
}
